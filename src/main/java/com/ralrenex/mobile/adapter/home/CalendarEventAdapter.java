/*
 * Turns each CalendarEvent item into a calendar row showing importance stars, a time, an event
 * name, the content and a round flag image loaded by Glide. convert casts each item and passes it
 * to bindCalendarEvent.
 */
package com.ralrenex.mobile.adapter.home;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.CalendarEvent;
import com.ralrenex.mobile.view.MustRatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CalendarEventAdapter extends CalendarAbsAdapter {
    public CalendarEventAdapter(List events) {
        super(R.layout.fragment_calendar_event_item, events);
    }

    protected void bindCalendarEvent(BaseViewHolder holder, CalendarEvent calendarEvent) {
        Resources resources = mContext.getResources();
        MustRatingBar ratingBar = holder.getView(R.id.star_important);
        ratingBar.setRating(calendarEvent.importance);

        // The time is the entity's own value as given, not formatted with the inherited
        // timeFormat.
        holder.setText(R.id.text_updated_time, calendarEvent.time)
                .setText(R.id.text_event_name, calendarEvent.eventName)
                .setText(R.id.text_calendar_content, calendarEvent.content);

        CircleImageView imageView = holder.getView(R.id.image_national_flag);
        // The placeholder is read only for its intrinsic size; the flag is resized to match it,
        // and the same drawable covers loading and failure.
        Drawable placeHolder = resources.getDrawable(R.drawable.abs_ic_national_flag);
        Glide.with(mContext).load(calendarEvent.flagUrl)
                .apply(new RequestOptions().placeholder(R.drawable.abs_ic_national_flag)
                        .error(R.drawable.abs_ic_national_flag)
                        .override(placeHolder.getIntrinsicWidth(), placeHolder.getIntrinsicHeight()))
                .into(imageView);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be a CalendarEvent, or the cast throws ClassCastException.
        bindCalendarEvent(helper, (CalendarEvent) item);
    }
}
