/*
 * Binds followed signal entries: name, style, three styled value labels and a small trend line
 * chart. Each bind first resets the recycled chart to an empty, non-interactive state. It then
 * builds a single line data set from the entity's trend values. Fractions are multiplied by 100
 * and formatted with the shared DecimalFormat.
 */
package com.ralrenex.mobile.adapter.follow;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.SignalEntity;
import com.ralrenex.mobile.util.FormatUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Signal Adapter
 */
public class MyAttentionAdapter extends BaseQuickAdapter<SignalEntity, BaseViewHolder> {

    public MyAttentionAdapter(List data) {
        super(R.layout.activity_myattention_item, data);
    }

    /**
     * Runs on every bind. setData with a fresh, empty LineData drops any data set a recycled chart
     * still held, so lines from earlier items never stack up.
     */
    private void styleChart(LineChart lineChart) {

        lineChart.setDescription(null);
        lineChart.setEnabled(false);
        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.getLegend().setEnabled(false);

        lineChart.getXAxis().setEnabled(false);

        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);

        LineData data = new LineData();
        lineChart.setData(data);
    }

    private void setChartData(LineChart lineChart, List<Entry> values) {
        LineData data = lineChart.getData();

        // With an empty value list, the chart keeps no data set. bindSignal pads short trends, so
        // it never passes an empty list.
        if (data != null &&  ! values.isEmpty()) {
            LineDataSet set = new LineDataSet(values, "");
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setLineWidth(2.5f);
            // The second argument sets the alpha to 200 out of 255, giving a slightly translucent
            // line.
            set.setColor(mContext.getResources().getColor(R.color.colorAccentGradual), 200);
            set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            data.addDataSet(set);
            data.notifyDataChanged();
            lineChart.notifyDataSetChanged();
            lineChart.postInvalidate();
        }
    }

    protected void bindSignal(BaseViewHolder holder, SignalEntity item) {
        Resources resources = mContext.getResources();
        holder
                .setText(R.id.text_show_order_number, item.nickname)
                .setText(R.id.action_item_topic, item.style);

        final TextView mTxtWinProbability = holder.getView(R.id.text_show_win_probability);
        // The win probability is stored as a fraction: 0.1234 becomes 12.34 and is written with
        // two decimal places into the label.
        String label = resources.getString(R.string.format_label_win_probability_f, amountFormat.format(item.mWinProbability * 100.0));
        int textSize = resources.getDimensionPixelSize(R.dimen.sp_10);

        mTxtWinProbability.setText(FormatUtils.arrangeContentStyle(label, 0, label.length() - FormatUtils.getStringLength(R.string.format_label_win_probability_f),
                resources.getColor(R.color.currency_percentage_text), textSize, Typeface.NORMAL));

        TextView mTxtProfitLoss =  holder.getView(R.id.text_show_profit_loss);
        String mProfitLossLabel = resources.getString(R.string.format_label_profit_loss_f, item.mProfitLoss);
        mTxtProfitLoss.setText(FormatUtils.arrangeContentStyle(mProfitLossLabel, 0, mProfitLossLabel.length() - FormatUtils.getStringLength(R.string.format_label_profit_loss_f),
                    resources.getColor(R.color.grey31), textSize, Typeface.NORMAL));

        TextView mTxtIncomeRate =  holder.getView(R.id.text_show_incomerate);
        // A null income rate is shown as 0.00 instead of failing on unboxing.
        double rate = item.incomeRate == null ? 0.D : item.incomeRate;
        String rateLabel = resources.getString(R.string.format_label_rate_probability_p, amountFormat.format(rate * 100));

        mTxtIncomeRate.setText(FormatUtils.arrangeContentStyle(rateLabel, 0, rateLabel.length() - FormatUtils.getStringLength(R.string.format_label_rate_probability_p),
                     resources.getColor(R.color.grey31), textSize, Typeface.NORMAL));

        LineChart lineChart = holder.getView(R.id.action_item_trend);
        styleChart(lineChart);

        List<Entry> values = new ArrayList<>();
        // too few points for a line: show a flat trend instead
        if (item.mTrends.size() <= 1) {
            item.mTrends.clear();
            for (int i = 0; i < 10; i ++) {
                item.mTrends.add(0.0f);
            }
        }
        // Each value's list index becomes its x coordinate, so the points are evenly spaced in
        // list order.
        for (int i = 0, size = item.mTrends.size(); i < size; i ++) {
            float val = item.mTrends.get(i);
            values.add(new Entry(i, val));
        }
        setChartData(lineChart, values);
    }
    
    @Override
    protected void convert(BaseViewHolder helper, SignalEntity item) {
        bindSignal(helper, item);
    }
    /**
     * Shared by every bind in this adapter, and always shows two fraction digits; for example,
     * 12.3 is shown as 12.30.
     */
    private final DecimalFormat amountFormat = new DecimalFormat("###,###,###0.00");
}
