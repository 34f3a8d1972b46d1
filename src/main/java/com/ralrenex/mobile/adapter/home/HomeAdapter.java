/*
 * Turns each TopicEntity into a feed row showing either the content text or a shared link's title,
 * the creation time, like and comment counts, the author's name and portrait, and an image grid.
 * Grid cells come from the inner HomeImageGridAdapter, built for each bind from the topic's
 * thumbnails. Taps on any grid go to the single itemClickListener, which opens
 * ImagePreviewActivity with all URLs of the tapped grid and the tapped position. The like count is
 * registered as a child click, so the adapter's child click listener receives it.
 */
package com.ralrenex.mobile.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.ImagePreviewActivity;
import com.ralrenex.mobile.adapter.BaseQuickGestureAdapter;
import com.ralrenex.mobile.adapter.ContextListAdapter;
import com.ralrenex.mobile.entitys.TopicEntity;
import com.ralrenex.mobile.view.MaterialImageView;
import com.ralrenex.mobile.view.WrapGridView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseQuickGestureAdapter {
    /**
     * One instance serves every row, because it reads the tapped grid's adapter from parent. It
     * acts only when that adapter is a HomeImageGridAdapter, copying its URLs into an ArrayList
     * for the intent extra.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() instanceof HomeImageGridAdapter) {
                HomeImageGridAdapter gridAdapter = (HomeImageGridAdapter) parent.getAdapter();

                ArrayList<String> imageUrls = new ArrayList<>(gridAdapter.getObjs());

                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", imageUrls);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_POSITION", position);
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * The public constructor always passes fragment_home_item as the layout.
     */
    private HomeAdapter(int layoutResId, List<TopicEntity> data, RecyclerView recyclerView) {
        super(layoutResId, data, recyclerView);
    }

    public HomeAdapter(List<TopicEntity> data, RecyclerView recyclerView) {
        this(R.layout.fragment_home_item, data, recyclerView);
    }

    /**
     * Binds one topic; the gallery and the link styling depend on isShare.
     */
    protected void bindTopic(BaseViewHolder helper, TopicEntity item) {
        String topicDesc = item.content;
        // Content holding both '<' and '>' is treated as a shared link. Its title is shown with a
        // link icon on grey, and the gallery is left empty.
        boolean isShare = topicDesc.contains("<") && topicDesc.contains(">");
        topicDesc = isShare ? item.title : topicDesc;
        TextView contentDescView = helper.getView(R.id.text_content_desc);
        // Passing 0 clears the left icon for normal topics, so a recycled row does not keep the
        // link icon.
        contentDescView.setCompoundDrawablesWithIntrinsicBounds(isShare ? R.drawable.abs_ic_action_link : 0, 0, 0, 0);

        // common content, or the title of a shared topic
        helper.setText(R.id.text_content_desc, topicDesc)
                .setBackgroundRes(R.id.text_content_desc, isShare ? R.color.color_grayf6_text : R.color.white)
                .setText(R.id.text_content_createAt, item.createAt)
                .setText(R.id.text_thumbsup_count, String.valueOf(item.agreedCount))
                .setText(R.id.text_comment_count, String.valueOf(item.commentCount))
                .setChecked(R.id.text_thumbsup_count, item.isAgree)
                .addOnClickListener(R.id.text_thumbsup_count);

        // user info
        if (item.member != null) {
            helper.setText(R.id.text_user_name, item.member.nickname);

            CircleImageView portraitView = helper.getView(R.id.image_user_portrait);
            // The placeholder is read only for its size; the portrait is resized to it, and the
            // same drawable covers loading and failure.
            Drawable placeHolder = mContext.getResources().getDrawable(R.drawable.ic_occupy_medium_portrait);
            Glide.with(mContext).load(item.member.portrait)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_occupy_medium_portrait)
                            .error(R.drawable.ic_occupy_medium_portrait)
                            .override(placeHolder.getIntrinsicWidth(), placeHolder.getIntrinsicHeight()))
                    .into(portraitView);
        }

        // Topic gallery
        if (!isShare) {
            WrapGridView imageContainer = helper.getView(R.id.content_image_container);
            // A new grid adapter is made on every bind, so a recycled row shows only this topic's
            // thumbnails.
            HomeImageGridAdapter gridAdapter = new HomeImageGridAdapter(mContext, item.thumbnails);
            imageContainer.setAdapter(gridAdapter);
            imageContainer.setOnItemClickListener(itemClickListener);
        } else {
            // A recycled row drops the grid of the topic it showed before.
            ((WrapGridView) helper.getView(R.id.content_image_container)).setAdapter(null);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindTopic(helper, (TopicEntity) item);
    }

    /**
     * Not static, so it can reach the outer adapter's mContext for resources and Glide.
     */
    private class HomeImageGridAdapter extends ContextListAdapter<String> {
        public HomeImageGridAdapter(Context context, List<String> gallery) {
            super(context, gallery);
        }

        @Override
        public View getView(Context context, View convertView, int position, final List<String> objs) {
            MaterialImageView zoomImageView;
            // The image view is stored as the cell's tag, so reused cells skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_my_post_item_image, null);
                zoomImageView = (MaterialImageView) convertView.findViewById(R.id.image_content_card);
                convertView.setTag(zoomImageView);
            } else {
                zoomImageView = (MaterialImageView) convertView.getTag();
            }

            Resources resources = HomeAdapter.this.mContext.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            int marginSpace = resources.getDimensionPixelSize(R.dimen.dp_8);
            // Three columns fit the screen width minus six dp_8 margins. For example, on a 1080 px
            // screen with dp_8 = 24 px, (1080−144)/3 = 312, and the height is 312/5*4 = 248, since
            // integer division happens before the ×4.
            int width = (dm.widthPixels - (marginSpace * 6)) / 3;
            ViewGroup.LayoutParams params = zoomImageView.getLayoutParams();
            params.width = width;
            params.height = width / 5 * 4;
            zoomImageView.setLayoutParams(params);

            // The image is centre-cropped into the fixed cell, and the app_background colour is
            // shown while loading and on error.
            Glide.with(HomeAdapter.this.mContext).load(objs.get(position))
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.color.app_background)
                            .error(R.color.app_background)).into(zoomImageView);
            return convertView;
        }
    }
}
