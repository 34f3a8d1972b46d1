/*
 * Binds the user's own posts into list rows: author, text, creation time, thumbs-up and comment
 * counts, and an avatar loaded with Glide. A post is treated as HTML when its content holds both
 * '<' and '>'. Such a post shows its title with a link icon on a grey background and no image
 * grid. Any other post gets a grid of thumbnails backed by PostImageAdapter. All grids share one
 * click listener, which opens ImagePreviewActivity with the grid's URL list.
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
 * <p>
 * 社区-我的帖子-帖子列表适配器
 * </p>
 */
public class MyPostAdapter extends BaseQuickAdapter {

    /**
     * Shared by every image grid in the list. Taps from a grid not backed by PostImageAdapter are
     * ignored. The preview starts at the tapped position.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() instanceof PostImageAdapter) {
                PostImageAdapter adapter = (PostImageAdapter) parent.getAdapter();
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                // The URLs are copied into an ArrayList, a Serializable type that putExtra
                // accepts. The copy is made at tap time, so it holds the grid's current list.
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", new ArrayList<String>(adapter.getObjs()));
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_POSITION", position);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Every row inflates R.layout.fragment_my_post_item. Items must be TopicEntity, or the cast in
     * convert fails.
     */
    public MyPostAdapter(List data) {
        super(R.layout.fragment_my_post_item, data);
    }

    protected void bindTopic(BaseViewHolder helper, TopicEntity item) {
        String content = item.content;
        // The check only needs both characters somewhere in the text. "a<b>c" counts as HTML. "a <
        // b" has no '>' and stays plain text.
        boolean isHtml = content.contains("<") && content.contains(">");
        // HTML content is never rendered here. The title stands in for it.
        content = isHtml ? item.title : content;

        TextView tvDesc = helper.getView(R.id.text_content_desc);
        // A resource id of 0 removes any left drawable, so a recycled plain row loses the link
        // icon.
        tvDesc.setCompoundDrawablesWithIntrinsicBounds(isHtml ? R.drawable.abs_ic_action_link : 0, 0, 0, 0);

        helper.setText(R.id.text_user_name, item.member.nickname)
                .setText(R.id.text_content_desc, content)
                .setBackgroundRes(R.id.text_content_desc, isHtml ? R.color.color_grayf6_text :R.color.white)
                .setText(R.id.text_content_createAt, item.createAt)
                .setText(R.id.text_thumbsup_count, String.valueOf(item.agreedCount))
                .setText(R.id.text_comment_count, String.valueOf(item.commentCount))
                .setChecked(R.id.text_thumbsup_count, item.isAgree);
        CircleImageView circleImageView = helper.getView(R.id.image_user_portrait);

        Resources resources = mContext.getResources();
        // This placeholder's intrinsic size becomes Glide's override size, so avatars decode at
        // the placeholder's dimensions.
        Drawable drawable = resources.getDrawable(R.drawable.ic_occupy_medium_portrait);
        RequestOptions options = new  RequestOptions()
                .placeholder(R.drawable.ic_occupy_medium_portrait)
                .error(R.drawable.ic_occupy_medium_portrait)
                .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Glide.with(mContext)
                .load(item.member.portrait)
                .apply(options)
                .into(circleImageView);

        // A new PostImageAdapter is created on every bind, so a recycled grid never keeps the
        // previous post's thumbnails.
        if (!isHtml) {
            WrapGridView wgvPost = helper.getView(R.id.content_image_container);
            wgvPost.setAdapter(new PostImageAdapter(mContext, item.thumbnails));
            wgvPost.setOnItemClickListener(itemClickListener);
        } else {
            ((WrapGridView) helper.getView(R.id.content_image_container)).setAdapter(null);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindTopic(helper, (TopicEntity) item);
    }

    /**
     * Builds one cell per thumbnail URL. The cells have a fixed size so that three fit side by
     * side across the screen.
     */
    private class PostImageAdapter extends ContextListAdapter<String> {

        public PostImageAdapter(Context context, List<String> objs) {
            super(context, objs);
        }

        @Override
        public View getView(Context context, View convertView, int position, List<String> objs) {
            MaterialImageView imageView = null;
            if (convertView == null) {
                // The MaterialImageView is kept as the tag and reused by recycled cells.
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_my_post_item_image, null);
                imageView = convertView.findViewById(R.id.image_content_card);
                convertView.setTag(imageView);
            } else {
                imageView = (MaterialImageView) convertView.getTag();
            }

            Resources resources = MyPostAdapter.this.mContext.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            int padding = resources.getDimensionPixelSize(R.dimen.dp_8);
            // Six padding widths are taken off the screen width before it is split into three.
            // With widthPixels 1080 and a dp_8 of 24 px: (1080 - 144) / 3 = 312.
            int imageWidth = (displayMetrics.widthPixels - padding * 6) / 3;

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = imageWidth;
            // Integer division runs first. 312 / 5 = 62, times 4 gives 248 rather than 249.6.
            params.height = imageWidth / 5 * 4;
            imageView.setLayoutParams(params);

            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.app_background)
                    .error(R.color.app_background);
            // centerCrop fills the fixed 5:4 box. The app background colour shows while the image
            // loads and if loading fails.
            Glide.with(MyPostAdapter.this.mContext)
                    .load(objs.get(position))
                    .apply(options)
                    .into(imageView);

            return convertView;
        }
    }
}
