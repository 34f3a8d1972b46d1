/*
 * Binds the square feed, which mixes subtitle header rows with topic rows. convert hands each row
 * to bindTopic, which switches on the view type: headers show a title and icon plus a clickable
 * "more" view, and topic rows show content, time, counts, a styled source label naming the circle,
 * the author when one is attached, and an image grid for non-link posts. Taps on the more view,
 * the source label and the like count go out through the base adapter's child click mechanism. One
 * shared listener opens ImagePreviewActivity for any tapped grid image, passing the row's full
 * image list and the tapped index.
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
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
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
 * Circle square adapter
 */

public class CircleSquareAdapter extends BaseMultiItemQuickAdapter<TopicEntity, BaseViewHolder> {

    public CircleSquareAdapter(List<TopicEntity> data) {
        super(data);
        addItemType(1113, R.layout.fragment_square_subtitle);
        addItemType(118, R.layout.fragment_square_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicEntity item) {
        bindTopic(helper, item);
    }

    protected void bindTopic(BaseViewHolder holder, TopicEntity entity) {
        switch (holder.getItemViewType()) {
            case 1113: {
                TextView textView = holder.getView(R.id.text_square_subtitle);
                holder.setText(R.id.text_square_subtitle, entity.subTitle)
                        .addOnClickListener(R.id.text_square_more);
                // subIcon is used as a drawable resource id for the left icon; a value of 0 shows
                // no icon.
                textView.setCompoundDrawablesWithIntrinsicBounds(entity.subIcon, 0, 0, 0);
                break;
            }
            case 118: {
                String content = entity.content;
                // A link post has both '<' and '>' somewhere in its content, in either order; it
                // shows its title instead of the content. content must be non-null.
                boolean haveUrl = content.contains("<") && content.contains(">");
                String topicContent = haveUrl ? entity.title : content;
                TextView textView = holder.getView(R.id.text_content_desc);
                Resources resources = mContext.getResources();
                // Passing 0 clears the link icon that a recycled row may still carry from an
                // earlier link post.
                textView.setCompoundDrawablesWithIntrinsicBounds(haveUrl ? R.drawable.abs_ic_action_link : 0, 0, 0, 0);
                // The label is format_label_source filled in with the circle name, so its length
                // grows with that name while the styled range below does not.
                String labelSource = resources.getString(R.string.format_label_source, entity.circleName);
                int grayColor = resources.getColor(R.color.color_gray9_text);
                int textSize = resources.getDimensionPixelSize(R.dimen.sp_8);
                // The styled range runs from 0 to endIndex - 2 of the formatted label. It is tied
                // to format_label_source, so rewording that string moves the gray, small-text
                // part.
                int endIndex = FormatUtils.getStringLength(R.string.format_label_source);
                SpannableString sourceSpans = FormatUtils.arrangeContentStyle(labelSource, 0,
                        endIndex - 2, grayColor, textSize, 0);
                holder.setText(R.id.text_content_desc, topicContent)
                        .setBackgroundRes(R.id.text_content_desc, haveUrl ? R.color.color_grayf6_text : R.color.white)
                        .setText(R.id.text_content_createAt, entity.createAt)
                        .setText(R.id.text_thumbsup_count, String.valueOf(entity.agreedCount))
                        .setText(R.id.text_comment_count, String.valueOf(entity.commentCount))
                        .setText(R.id.text_topic_source, sourceSpans)
                        .setChecked(R.id.text_thumbsup_count, entity.isAgree)
                        .addOnClickListener(R.id.text_topic_source)
                        .addOnClickListener(R.id.text_thumbsup_count);
                // Author name and portrait are bound only when member is non-null; topics without
                // one skip both the name and the portrait load.
                if (entity.member != null) {
                    holder.setText(R.id.text_user_name, entity.member.nickname);
                    CircleImageView portrait = holder.getView(R.id.image_user_portrait);
                    // The placeholder's intrinsic size doubles as the portrait's decode size.
                    Drawable placeHolder = resources.getDrawable(R.drawable.ic_occupy_medium_portrait);
                    Glide.with(mContext).load(entity.member.portrait)
                            .apply(new RequestOptions().placeholder(R.drawable.ic_occupy_medium_portrait)
                                    .error(R.drawable.ic_occupy_medium_portrait)
                                    .override(placeHolder.getIntrinsicWidth(), placeHolder.getIntrinsicHeight()))
                            .into(portrait);
                }
                // Plain posts get a fresh ImageAdapter over entity.thumbnails; link posts get a
                // null adapter so a recycled row drops images from an earlier post.
                if (!haveUrl) {
                    WrapGridView gridView = holder.getView(R.id.content_image_container);
                    gridView.setAdapter(new ImageAdapter(mContext, entity.thumbnails));
                    gridView.setOnItemClickListener(itemClickListener);
                } else {
                    ((WrapGridView) holder.getView(R.id.content_image_container)).setAdapter(null);
                }
                break;
            }
        }
    }

    /**
     * Shared by every topic row's grid; the tapped grid's own adapter supplies the image list, and
     * grids with any other adapter are ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() instanceof ImageAdapter) {
                ImageAdapter adapter = (ImageAdapter) parent.getAdapter();
                // The copy gives the extra a concrete, serializable ArrayList whatever list type
                // getObjs returns.
                ArrayList<String> datas = new ArrayList<>(adapter.getObjs());
                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", datas);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_POSITION", position);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Grid adapter showing one image URL per cell, reusing convertView and keeping its image view
     * in the tag to skip findViewById on reuse.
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
            Resources resources = CircleSquareAdapter.this.mContext.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int padding = resources.getDimensionPixelSize(R.dimen.dp_8);
            // Three tiles per row after six dp_8 paddings, at a 5:4 width to height ratio. With
            // 1080 px and dp_8 = 24 px, width is (1080 - 144) / 3 = 312 and height 312 / 5 * 4 =
            // 248, not 249, because the division truncates first.
            int width = (metrics.widthPixels - padding * 6) / 3;
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width / 5 * 4;
            imageView.setLayoutParams(layoutParams);
            Glide.with(CircleSquareAdapter.this.mContext).load(data.get(position))
                    .apply(new RequestOptions().centerCrop()
                            .placeholder(R.color.app_background).error(R.color.app_background))
                    .into(imageView);
            return convertView;
        }
    }
}
