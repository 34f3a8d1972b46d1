/*
 * Binds each topic of a circle's post list to one row: author, text, time, like and comment
 * counts, a like toggle and, for non-link posts, a grid of image thumbnails. convert delegates to
 * bindTopic, which decides between link and plain posts from the content text and sets the row
 * both ways, since rows are recycled. Image grids get a fresh inner ImageAdapter on every bind and
 * share one click listener that opens ImagePreviewActivity with the full image list and the tapped
 * index. Taps on the like count go out through the base adapter's child click mechanism.
 */
package com.ralrenex.mobile.adapter.square;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.ralrenex.mobile.view.MaterialImageView;
import com.ralrenex.mobile.view.WrapGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子展示-发表
 */

public class CircleShowAdapter extends BaseQuickAdapter<TopicEntity, BaseViewHolder> {
    public CircleShowAdapter(List<TopicEntity> data) {
        super(R.layout.activity_circle_show_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicEntity item) {
        bindTopic(helper, item);
    }

    protected void bindTopic(BaseViewHolder holder, TopicEntity entity) {
        String content = entity.content;
        // A link post is one whose content contains both '<' and '>' anywhere; its title is shown
        // instead of the content. content must be non-null.
        boolean haveUrl = content.contains("<") && content.contains(">");
        String topicContent = haveUrl ? entity.title : content;
        TextView textView = holder.getView(R.id.text_content_desc);
        textView.setCompoundDrawablesWithIntrinsicBounds(haveUrl ? R.drawable.abs_ic_action_link : 0, 0, 0, 0);
        // entity.member must be non-null here, as its nickname and, below, its portrait are read
        // without a check.
        holder.setText(R.id.text_user_name, entity.member.nickname)
                .setText(R.id.text_content_desc, topicContent)
                .setBackgroundRes(R.id.text_content_desc, haveUrl ? R.color.color_grayf6_text : R.color.white)
                .setText(R.id.text_content_createAt, entity.createAt)
                .setText(R.id.text_thumbsup_count, String.valueOf(entity.agreedCount))
                .setText(R.id.text_comment_count, String.valueOf(entity.commentCount))
                .setChecked(R.id.text_thumbsup_count, entity.isAgree)
                .addOnClickListener(R.id.text_thumbsup_count);
        CircleImageView portrait = holder.getView(R.id.image_user_portrait);
        Resources resources = mContext.getResources();
        // The placeholder's intrinsic size is used as the portrait's decode size, so loaded
        // portraits come out at the placeholder's dimensions.
        Drawable placeHolder = resources.getDrawable(R.drawable.ic_occupy_medium_portrait);
        Glide.with(mContext).load(entity.member.portrait)
                .apply(new RequestOptions().placeholder(R.drawable.ic_occupy_medium_portrait)
                        .error(R.drawable.ic_occupy_medium_portrait)
                        .override(placeHolder.getIntrinsicWidth(), placeHolder.getIntrinsicHeight()))
                .into(portrait);
        // Plain posts get a new ImageAdapter over entity.thumbnails; link posts get a null adapter
        // so a recycled row stops showing an earlier post's images.
        if (!haveUrl) {
            WrapGridView gridView = holder.getView(R.id.content_image_container);
            gridView.setAdapter(new ImageAdapter(mContext, entity.thumbnails));
            gridView.setOnItemClickListener(itemClickListener);
        } else {
            ((WrapGridView) holder.getView(R.id.content_image_container)).setAdapter(null);
        }
    }

    /**
     * One listener serves every row's grid: it reaches the tapped row's images through the grid's
     * own adapter, so it holds no per-row state, and taps on a grid with any other adapter do
     * nothing.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() instanceof ImageAdapter) {
                ImageAdapter adapter = (ImageAdapter) parent.getAdapter();
                // Copying into an ArrayList gives the extra a concrete, serializable list whatever
                // type getObjs returns.
                ArrayList<String> datas = new ArrayList<>(adapter.getObjs());
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", datas);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_POSITION", position);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Grid adapter showing one image URL per cell; a new cell inflates the layout and keeps its
     * image view in the tag, so reused cells skip findViewById.
     */
    private class ImageAdapter extends ContextListAdapter<String> {

        public ImageAdapter(Context context, List<String> data) {
            super(context, data);
        }

        @Override
        public View getView(Context context, View convertView, int position, List<String> data) {
            MaterialImageView imageView;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_my_post_item_image, null);
                imageView = convertView.findViewById(R.id.image_content_card);
                convertView.setTag(imageView);
            } else {
                imageView = (MaterialImageView) convertView.getTag();
            }
            Resources resources = CircleShowAdapter.this.mContext.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int padding = resources.getDimensionPixelSize(R.dimen.dp_8);
            // Three tiles per row after six dp_8 paddings, with a 5:4 width to height ratio. At
            // 1080 px wide and dp_8 = 24 px, width is (1080 - 144) / 3 = 312 and height 312 / 5 *
            // 4 = 248; dividing first truncates, giving 248 rather than 249.
            int width = (metrics.widthPixels - padding * 6) / 3;
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width / 5 * 4;
            imageView.setLayoutParams(layoutParams);
            Glide.with(CircleShowAdapter.this.mContext).load(data.get(position))
                    .apply(new RequestOptions().centerCrop()
                            .placeholder(R.color.app_background).error(R.color.app_background))
                    .into(imageView);
            return convertView;
        }
    }
}
