/*
 * Turns each NewsItem into a timeline row showing an HH:mm:ss time badge, the content, a marker
 * dot and an image grid. The important flag switches the colours and the marker between a red and
 * a grey style. Grid cells come from the inner TelegraphImageGridAdapter, made anew on each bind.
 * Taps go to the shared itemClickListener, which opens ImagePreviewActivity with all URLs of that
 * grid and the tapped position.
 */
package com.ralrenex.mobile.adapter.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.vipulasri.timelineview.TimelineView;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.ImagePreviewActivity;
import com.ralrenex.mobile.adapter.ContextListAdapter;
import com.ralrenex.mobile.entitys.NewsItem;
import com.ralrenex.mobile.view.MaterialImageView;
import com.ralrenex.mobile.view.WrapGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TelegraphAdapter extends BaseQuickAdapter {
    /**
     * Includes seconds, unlike the HH:mm formatter of the calendar adapters.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * A single instance serves every row's grid; it reads the tapped grid's adapter from parent
     * and acts only for a TelegraphImageGridAdapter.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getAdapter() instanceof TelegraphImageGridAdapter) {
                TelegraphImageGridAdapter gridAdapter = (TelegraphImageGridAdapter) parent.getAdapter();

                ArrayList<String> imageUrls = new ArrayList<>(gridAdapter.getObjs());

                Intent intent = new Intent(mContext, ImagePreviewActivity.class);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", imageUrls);
                intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_POSITION", position);
                mContext.startActivity(intent);
            }
        }
    };

    public TelegraphAdapter() {
        // Starts with an empty list, so data can be supplied later.
        this(new ArrayList<>());
    }

    public TelegraphAdapter(List newsItems) {
        super(R.layout.activity_telegraph_item, newsItems);
    }

    protected void bindNews(BaseViewHolder holder, NewsItem newsItem) {
        Resources resources = mContext.getResources();
        // important selects red resources for the time text, time background, content colour and
        // marker; otherwise grey ones are used.
        int timeTextColor = resources.getColor(newsItem.important ? R.color.red_style7 : R.color.gray_style1);
        int btnBgColor = resources.getColor(newsItem.important ? R.color.red_style6 : R.color.gray_style2);
        int contentColor = resources.getColor(newsItem.important ? R.color.red_style5 : R.color.gray_style3);

        holder.setText(R.id.text_telegraph_time, timeFormat.format(newsItem.time))
                .setTextColor(R.id.text_telegraph_time, timeTextColor)
                .setBackgroundColor(R.id.text_telegraph_time, btnBgColor)
                .setText(R.id.text_telegraph_content, newsItem.content)
                .setTextColor(R.id.text_telegraph_content, contentColor);

        TimelineView timelineView = holder.getView(R.id.view_telegraph_timeline);
        timelineView.setMarker(resources.getDrawable(newsItem.important ? R.drawable.abs_ic_telegraph_dot_r
                : R.drawable.abs_ic_telegraph_dot_b));

        // A null image list is replaced in the entity by an empty one, so the grid gets a list and
        // shows no cells.
        if (newsItem.images == null) {
            newsItem.images = new ArrayList<>();
        }
        WrapGridView imageContainer = holder.getView(R.id.content_image_container);
        // A fresh adapter on every bind replaces whatever grid the recycled row showed before.
        TelegraphImageGridAdapter gridAdapter = new TelegraphImageGridAdapter(mContext, newsItem.images);
        imageContainer.setAdapter(gridAdapter);
        imageContainer.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be a NewsItem, or the cast throws ClassCastException.
        bindNews(helper, (NewsItem) item);
    }

    /**
     * Not static, so it can use the outer adapter's mContext for resources and Glide.
     */
    private class TelegraphImageGridAdapter extends ContextListAdapter<String> {
        public TelegraphImageGridAdapter(Context context, List<String> gallery) {
            super(context, gallery);
        }

        @Override
        public View getView(Context context, View convertView, int position, final List<String> objs) {
            MaterialImageView zoomImageView;
            // The image view is stored as the cell's tag, so reused cells skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_telegraph_item_image, null);
                zoomImageView = (MaterialImageView) convertView.findViewById(R.id.image_content_card);
                convertView.setTag(zoomImageView);
            } else {
                zoomImageView = (MaterialImageView) convertView.getTag();
            }

            Resources resources = TelegraphAdapter.this.mContext.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            int marginSpace = resources.getDimensionPixelSize(R.dimen.dp_8);
            // Uses the same sizing as the home grid: on a 1080 px screen with dp_8 = 24 px, the
            // width is (1080−144)/3 = 312 and the height 312/5*4 = 248.
            int width = (dm.widthPixels - (marginSpace * 6)) / 3;
            ViewGroup.LayoutParams params = zoomImageView.getLayoutParams();
            params.width = width;
            params.height = width / 5 * 4;
            zoomImageView.setLayoutParams(params);

            // The image is centre-cropped, with the app_background colour shown while loading and
            // on error.
            Glide.with(TelegraphAdapter.this.mContext).load(objs.get(position))
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.color.app_background)
                            .error(R.color.app_background)).into(zoomImageView);
            return convertView;
        }
    }
}
