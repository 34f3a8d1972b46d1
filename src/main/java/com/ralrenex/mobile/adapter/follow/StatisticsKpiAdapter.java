/*
 * Shows each String[] of KPI texts in three text views. Before binding, each text is passed
 * through FormatUtils.arrangeContentStyle with a grey11, sp_11 style over the part before its
 * first line break.
 */
package com.ralrenex.mobile.adapter.follow;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.util.FormatUtils;

import java.util.List;

public class StatisticsKpiAdapter extends BaseQuickAdapter<String[], BaseViewHolder> {
    public StatisticsKpiAdapter(List<String[]> kpiArrays) {
        super(R.layout.fragment_data_statistics_kpi_item, kpiArrays);
    }

    /**
     * Indexes 0 to 2 are always read, so each array needs at least three entries; any extra
     * entries are styled but never shown.
     */
    protected void bindKpi(BaseViewHolder helper, String[] kpis) {
        Resources resources = mContext.getResources();
        int length = kpis.length;
        int fontSize = resources.getDimensionPixelSize(R.dimen.sp_11);
        SpannableString[] mKpis = new SpannableString[length];
        String kpi;

        for (int i = 0; i < length; i++) {
            kpi = kpis[i];
            // The styled range ends at the first newline, so "12.5%\nWin rate" styles "12.5%".
            // Without a newline the range is 0 to 0.
            mKpis[i] = FormatUtils.arrangeContentStyle(kpi, 0
                    , kpi.contains("\n") ? kpi.indexOf("\n") : 0
                    , resources.getColor(R.color.grey11), fontSize, Typeface.NORMAL);
        }

        helper.setText(R.id.text_show_one, mKpis[0])
                .setText(R.id.text_show_two, mKpis[1])
                .setText(R.id.text_show_three, mKpis[2]);
    }

    @Override
    protected void convert(BaseViewHolder helper, String[] item) {
        bindKpi(helper, item);
    }
}
