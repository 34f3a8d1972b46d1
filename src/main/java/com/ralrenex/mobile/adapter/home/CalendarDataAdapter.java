/*
 * Turns each CalendarData item into a calendar row showing importance stars, the publish time as
 * HH:mm, the content, one overall line and an effect label. A round flag image is loaded by Glide.
 * convert casts each item and passes it to bindCalendarData.
 */
package com.ralrenex.mobile.adapter.home;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.CalendarData;
import com.ralrenex.mobile.view.MustRatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CalendarDataAdapter extends CalendarAbsAdapter {
    public CalendarDataAdapter(List calendarDataList) {
        super(R.layout.fragment_calendar_data_item, calendarDataList);
    }

    protected void bindCalendarData(BaseViewHolder helper, CalendarData calendarData) {
        Resources resources = mContext.getResources();
        MustRatingBar ratingBar = helper.getView(R.id.star_important);
        // The importance value goes straight to the rating bar as its star count.
        ratingBar.setRating(calendarData.importance);

        // format_calendar_data_overall receives three arguments in this order: previous, forecast,
        // actual.
        String overall = resources.getString(R.string.format_calendar_data_overall
                , calendarData.previousValue, calendarData.forecastValue, calendarData.actualValue);

        // Formats publishTime with the inherited HH:mm formatter.
        helper.setText(R.id.text_updated_time, timeFormat.format(calendarData.publishTime))
                .setText(R.id.text_calendar_content, calendarData.content)
                .setText(R.id.text_overall_data, overall)
                .setText(R.id.text_data_effect, calendarData.effect)
                .setVisible(R.id.text_data_effect, !TextUtils.isEmpty(calendarData.effect)
                        && !TextUtils.equals(calendarData.effect, "未公布"));

        CircleImageView imageView = helper.getView(R.id.image_national_flag);
        // The placeholder drawable is fetched here only for its intrinsic size. The loaded flag is
        // resized to that size, and the same drawable is shown while loading and when flagUrl
        // fails.
        Drawable placeHolder = resources.getDrawable(R.drawable.abs_ic_national_flag);
        Glide.with(mContext).load(calendarData.flagUrl)
                .apply(new RequestOptions().placeholder(R.drawable.abs_ic_national_flag)
                        .error(R.drawable.abs_ic_national_flag)
                        .override(placeHolder.getIntrinsicWidth(), placeHolder.getIntrinsicHeight()))
                .into(imageView);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be a CalendarData, or the cast throws ClassCastException.
        bindCalendarData(helper, (CalendarData) item);
    }
}
