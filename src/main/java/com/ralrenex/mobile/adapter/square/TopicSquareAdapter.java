/*
 * Binds circle posts into list rows: author, text, time, counts, a source label naming the circle,
 * an avatar, and a thumbnail grid. A post whose content holds both '<' and '>' shows its title
 * with a link icon on a grey background. Unlike the text, the grid is filled from the post's
 * thumbnails in every case. Taps on the source label go to the adapter's child-click listener.
 * Taps on a thumbnail open ImagePreviewActivity with all of that post's image URLs through a
 * listener that every grid shares.
 */
package com.ralrenex.mobile.adapter.square;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.ImagePreviewActivity;
import com.ralrenex.mobile.adapter.ContextListAdapter;
import com.ralrenex.mobile.entitys.TopicEntity;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.view.MaterialImageView;
import com.ralrenex.mobile.view.WrapGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 圈子-帖子列表适配器
 * </p>
 */
public class TopicSquareAdapter extends BaseQuickAdapter {

    /**
     * Shared by every image grid in the list. Only grids backed by TopicImageAdapter open the
     * preview, starting at the tapped position.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() instanceof TopicImageAdapter) {
                TopicImageAdapter adapter = (TopicImageAdapter) parent.getAdapter();
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                // The URLs are copied at tap time into an ArrayList, which putExtra takes as a
                // Serializable.
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", new ArrayList<String>(adapter.getObjs()));
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_POSITION", position);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Items must be TopicEntity, or the cast in convert fails.
     */
    public TopicSquareAdapter(List data) {
        super(R.layout.activity_topic_square_item, data);
    }

    protected void bindTopic(BaseViewHolder helper, TopicEntity item) {
        String content = item.content;
        // The check only needs both characters somewhere in the text. "<p>hi</p>" is HTML. "x > y"
        // is plain text.
        boolean isHtml = content.contains("<") && content.contains(">");
        content = isHtml ? item.title : content;

        Resources resources = mContext.getResources();

        TextView tvDesc = helper.getView(R.id.text_content_desc);
        // A resource id of 0 clears the icon on a recycled plain row.
        tvDesc.setCompoundDrawablesWithIntrinsicBounds(isHtml ? R.drawable.abs_ic_action_link : 0, 0, 0, 0);
        // The circle name fills the placeholder in the source format string.
        String source = resources.getString(R.string.format_label_source, item.circleName);
        int color = resources.getColor(R.color.color_gray9_text);
        int textSize = resources.getDimensionPixelSize(R.dimen.sp_8);
        int endIndex = FormatUtils.getStringLength(R.string.format_label_source);
        // Grey at sp_8 is applied from index 0 up to two characters short of the value
        // getStringLength returns for the format resource. The part of source after that range
        // keeps its default style.
        SpannableString sourceSpans = FormatUtils.arrangeContentStyle(source, 0, endIndex - 2, color, textSize, 0);
        helper.setText(R.id.text_user_name, item.member.nickname)
                .setText(R.id.text_content_desc, content)
                .setBackgroundRes(R.id.text_content_desc, isHtml  ? R.color.color_grayf6_text : R.color.white)
                .setText(R.id.text_content_createAt, item.createAt)
                .setText(R.id.text_thumbsup_count, String.valueOf(item.agreedCount))
                .setText(R.id.text_comment_count, String.valueOf(item.commentCount))
                .setText(R.id.text_topic_source, sourceSpans)
                .setChecked(R.id.text_thumbsup_count, item.isAgree)
                .addOnClickListener(R.id.text_topic_source);

        CircleImageView circleImageView = helper.getView(R.id.image_user_portrait);

        // The avatar decodes at the placeholder drawable's intrinsic size.
        Drawable drawable = resources.getDrawable(R.drawable.ic_occupy_medium_portrait);
        RequestOptions options = new  RequestOptions()
                .placeholder(R.drawable.ic_occupy_medium_portrait)
                .error(R.drawable.ic_occupy_medium_portrait)
                .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Glide.with(mContext)
                .load(item.member.portrait)
                .apply(options)
                .into(circleImageView);

        WrapGridView wgvPost = helper.getView(R.id.content_image_container);
        // A fresh TopicImageAdapter is built on every bind, so a recycled grid never shows another
        // post's images.
        wgvPost.setAdapter(new TopicImageAdapter(mContext, item.thumbnails));
        wgvPost.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindTopic(helper, (TopicEntity) item);
    }

    /**
     * Each cell gets a fixed width, so that three cells plus padding span the screen width.
     */
    private class TopicImageAdapter extends ContextListAdapter<String> {

        public TopicImageAdapter(Context context, List<String> objs) {
            super(context, objs);
        }

        @Override
        public View getView(Context context, View convertView, int position, List<String> objs) {
            MaterialImageView imageView = null;
            if (convertView == null){
                // The image view is kept as the tag and reused by recycled cells.
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_my_post_item_image, null);
                imageView = convertView.findViewById(R.id.image_content_card);
                convertView.setTag(imageView);
            } else {
                imageView = (MaterialImageView) convertView.getTag();
            }
            Resources resources = TopicSquareAdapter.this.mContext.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            int padding = resources.getDimensionPixelSize(R.dimen.dp_8);
            // Example: widthPixels 720 and dp_8 of 16 px give (720 - 96) / 3 = 208.
            int imageWidth = (displayMetrics.widthPixels - padding * 6) / 3;

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = imageWidth;
            // Integer division runs first. 208 / 5 = 41, times 4 gives 164, a little under the
            // exact 166.4.
            params.height = imageWidth / 5 * 4;
            imageView.setLayoutParams(params);

            RequestOptions options = new  RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.app_background)
                    .error(R.color.app_background);
            // centerCrop fills the fixed box. The app background colour covers loading and failed
            // loads.
            Glide.with(TopicSquareAdapter.this.mContext)
                    .load(objs.get(position))
                    .apply(options)
                    .into(imageView);

            return convertView;
        }
    }
}
