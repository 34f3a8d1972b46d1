/*
 * Binds each TimeZoneEntity to one view_quotes_timezone_item row, where a single action_time_zone
 * view shows the name and reflects the selected flag.
 */
package com.ralrenex.mobile.adapter.quotes;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.TimeZoneEntity;

import java.util.List;

public class QuotesTimezoneAdapter extends BaseQuickAdapter<TimeZoneEntity, BaseViewHolder> {

    public QuotesTimezoneAdapter(List<TimeZoneEntity> timezones) {
        super(R.layout.view_quotes_timezone_item, timezones);
    }

    @Override
    protected void convert(BaseViewHolder helper, TimeZoneEntity item) {
        bindTimeZone(helper, item);
    }

    /**
     * showing time zone item
     */
    protected void bindTimeZone(BaseViewHolder helper, TimeZoneEntity timezone) {
        // selected drives both the checked state and the text color, colorAccent when true and
        // color_gray9_text otherwise, so the two always agree after a bind.
        int color = mContext.getResources().getColor(timezone.selected?
                R.color.colorAccent : R.color.color_gray9_text);
        helper.setText(R.id.action_time_zone, timezone.name)
                .setChecked(R.id.action_time_zone, timezone.selected)
                .setTextColor(R.id.action_time_zone, color);
    }
}
