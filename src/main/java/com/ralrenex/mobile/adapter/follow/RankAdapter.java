/*
 * Turns each SignalEntity in the list into a ranking card showing a price badge, order number,
 * style, three styled statistic labels and a small income-trend line chart. convert casts each
 * item and passes it to bindEntity. bindEntity fills the texts, then calls initChart to reset the
 * row's chart and drawTrend to add one line to it. priceVisible is fixed when the adapter is built
 * and applies to every row; decimalFormat is shared by all rows for the percentage texts.
 */
package com.ralrenex.mobile.adapter.follow;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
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

public class RankAdapter extends BaseQuickAdapter {
    /**
     * Gives percentages exactly two decimals: a win probability of 0.5234 becomes 52.34 after the
     * ×100 in bindEntity.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("###,###,###0.00");
    /**
     * When false, every row hides its price view and fills it with placeholder values.
     */
    private boolean priceVisible;

    public RankAdapter(List<SignalEntity> rankingEntities, boolean priceVisible) {
        super(R.layout.fragment_signal_rank_item, rankingEntities);
        this.priceVisible = priceVisible;
    }

    /**
     * Makes the chart a static sparkline with no description, legend, axes, touch, drag or zoom,
     * and grey label_not_data text when it is empty. It then installs a fresh empty LineData,
     * which drawTrend requires. Because this runs on every bind, a recycled row's chart drops its
     * previous line instead of stacking a second one.
     */
    private void initChart(LineChart lineChart) {
        lineChart.setDescription(null);
        lineChart.setNoDataText(mContext.getResources().getString(R.string.label_not_data));
        lineChart.setNoDataTextColor(mContext.getResources().getColor(R.color.color_gray_text));
        lineChart.setEnabled(false);
        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.getLegend().setEnabled(false);

        lineChart.getXAxis().setEnabled(false);
        lineChart.getAxisLeft().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);

        LineData chartData = new LineData();
        lineChart.setData(chartData);
    }

    /**
     * Adds a line only when initChart has already set data and the entry list is non-empty;
     * otherwise the chart is left unchanged. The line is a smooth horizontal-bezier curve of width
     * 2.5 with no points or value labels, drawn in linechart_color at alpha 200.
     */
    private void drawTrend(LineChart lineChart, List<Entry> rateList) {
        LineData data = lineChart.getData();
        if (data != null && !rateList.isEmpty()) {
            LineDataSet set = new LineDataSet(rateList, "");
            set.setDrawValues(false);
            set.setDrawCircles(false);
            set.setLineWidth(2.5F);
            set.setColor(mContext.getResources().getColor(R.color.linechart_color), 200);
            set.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            data.addDataSet(set);

            // The LineData is notified first so the chart's own notifyDataSetChanged works from
            // the new bounds; postInvalidate then schedules the redraw.
            data.notifyDataChanged();
            lineChart.notifyDataSetChanged();
            lineChart.postInvalidate();
        }
    }

    protected void bindEntity(BaseViewHolder helper, SignalEntity signalEntity) {
        int priceTextColor;
        int priceBg;
        String priceDesc;
        Resources resources = mContext.getResources();

        if (priceVisible) {
            // The free test uses the price rounded by FormatUtils.formatDecimal to two places and
            // parsed back, not the raw signalPrice.
            double priceValue = Double.parseDouble(FormatUtils.formatDecimal(signalEntity.signalPrice, 2));
            boolean isFree = priceValue == 0;
            // A free price gets white label_free text on bg_signal_cost_free. A paid price gets
            // toll colours, with the raw signalPrice put into format_label_signal_price.
            priceTextColor = isFree ? R.color.white : R.color.color_toll_signal_font;
            priceBg = isFree ? R.drawable.bg_signal_cost_free : R.drawable.bg_signal_toll_free;
            priceDesc = isFree ? resources.getString(R.string.label_free)
                    : resources.getString(R.string.format_label_signal_price, signalEntity.signalPrice);
        } else {
            // Values are still assigned here because the chained setters below always run; the
            // view is hidden by setVisible(priceVisible).
            priceTextColor = R.color.white;
            priceBg = R.drawable.transparent;
            priceDesc = "0";
        }

        // set card view data
        helper.setText(R.id.text_show_order_number, signalEntity.mSimpleNumber)
                .setText(R.id.text_signal_price, priceDesc)
                .setTextColor(R.id.text_signal_price, resources.getColor(priceTextColor))
                .setBackgroundRes(R.id.text_signal_price, priceBg)
                .setVisible(R.id.text_signal_price, priceVisible)
                .setText(R.id.action_item_topic, signalEntity.style);

        TextView showWinProbabilityView = helper.getView(R.id.text_show_win_probability);
        // The styled range runs from 0 to the label's length minus what
        // FormatUtils.getStringLength gives for the same format resource. The two labels below use
        // the same scheme.
        String label = resources.getString(R.string.format_label_win_probability_f, decimalFormat.format(signalEntity.mWinProbability * 100d));
        int contentLength = label.length() - FormatUtils.getStringLength(R.string.format_label_win_probability_f);
        // The sp_9 size is used for all three statistic labels.
        int fontSize = resources.getDimensionPixelSize(R.dimen.sp_9);
        SpannableString showWinProbability = FormatUtils.arrangeContentStyle(label, 0, contentLength
                , resources.getColor(R.color.currency_percentage_text), fontSize, Typeface.NORMAL);
        showWinProbabilityView.setText(showWinProbability);

        TextView showProfitLoss = helper.getView(R.id.text_show_profit_loss);
        // Profit/loss goes into its format string as is, without decimalFormat or the ×100 used
        // for the two rates.
        label = resources.getString(R.string.format_label_profit_loss_f, signalEntity.mProfitLoss);
        contentLength = label.length() - FormatUtils.getStringLength(R.string.format_label_profit_loss_f);
        SpannableString mProfitLossSpan = FormatUtils.arrangeContentStyle(
                label, 0, contentLength, resources.getColor(R.color.grey31), fontSize, Typeface.NORMAL);
        showProfitLoss.setText(mProfitLossSpan);

        TextView showIncomeRate = helper.getView(R.id.text_show_incomerate);
        // A null incomeRate is shown as 0.00.
        double income = signalEntity.incomeRate == null ? 0 : signalEntity.incomeRate;
        String rateLabel = resources.getString(R.string.format_label_rate_probability_p, decimalFormat.format(income * 100d));
        contentLength = rateLabel.length() - FormatUtils.getStringLength(R.string.format_label_rate_probability_p);
        SpannableString rateSpan = FormatUtils.arrangeContentStyle(
                rateLabel, 0, contentLength, resources.getColor(R.color.grey31), fontSize, Typeface.NORMAL);
        showIncomeRate.setText(rateSpan);

        LineChart incomeTrend = helper.getView(R.id.action_item_trend);
        initChart(incomeTrend);
        List<Entry> trendEntries = new ArrayList<>();
        int dataLength;
        // A trend with 0 or 1 points is replaced in place by ten zeros, so the chart draws a flat
        // line. The entity itself is changed, so later binds of the same item see ten points.
        if (signalEntity.mTrends.size() <= 1) {
            signalEntity.mTrends.clear();
            for (int i = 0; i < 10; i++) {
                signalEntity.mTrends.add(0f);
            }
        }

        dataLength = signalEntity.mTrends.size();
        // Each entry's x is the index and its y the trend value.
        for (int i = 0; i < dataLength; i++) {
            trendEntries.add(new Entry(i, signalEntity.mTrends.get(i)));
        }
        drawTrend(incomeTrend, trendEntries);

    }

    /**
     * Every item must be a SignalEntity, or the cast throws ClassCastException.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindEntity(helper, (SignalEntity) item);
    }
}
