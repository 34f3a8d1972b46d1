/*
 * Turns each CalendarVacation item into a calendar row with content, event name and a round flag
 * image loaded by Glide. These rows have no rating bar or time. convert casts each item and passes
 * it to bindCalendarVacation.
 */
package com.ralrenex.mobile.adapter.home;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.CalendarVacation;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CalendarVacationAdapter extends CalendarAbsAdapter {
    public CalendarVacationAdapter(List vacations) {
        super(R.layout.fragment_calendar_vacation_item, vacations);
    }

    protected void bindCalendarVacation(BaseViewHolder holder, CalendarVacation vacation) {
        // Resources are needed here only to size the flag image.
        Resources resources = mContext.getResources();

        holder.setText(R.id.text_calendar_content, vacation.content)
                .setText(R.id.text_event_name, vacation.eventName);

        CircleImageView imageView = holder.getView(R.id.image_national_flag);
        // The flag is resized to the placeholder's intrinsic size. The same drawable is shown
        // while loading and when flagUrl fails.
        Drawable placeHolder = resources.getDrawable(R.drawable.abs_ic_national_flag);
        Glide.with(mContext).load(vacation.flagUrl)
                .apply(new RequestOptions().placeholder(R.drawable.abs_ic_national_flag)
                        .error(R.drawable.abs_ic_national_flag)
                        .override(placeHolder.getIntrinsicWidth(), placeHolder.getIntrinsicHeight()))
                .into(imageView);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every item must be a CalendarVacation, or the cast throws ClassCastException.
        bindCalendarVacation(helper, (CalendarVacation) item);
    }
}
