/*
 * Shows the statistics tab of a follow detail: KPI rows in a list, an income-trend line chart
 * switched by date tabs, a product-share pie chart and a strategy text. onViewReady finds the
 * views, styles both charts and builds the KPI adapter on kpiRows. onActivityCreated then unwraps
 * the SignalDetailEntity parcel from the arguments and fills each part, so it depends on every
 * view being found first. The trend chart is drawn only through dateCheckedListener, which reads
 * the same parcel again on each tab change and redraws from the three-month or half-year series.
 * Tapping a pie slice writes its label and value into the pie centre.
 */
package com.ralrenex.mobile.action.follow;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.adapter.follow.StatisticsKpiAdapter;
import com.ralrenex.mobile.entitys.IncomeTrendsEntity;
import com.ralrenex.mobile.entitys.SignalDetailEntity;
import com.ralrenex.mobile.entitys.SignalEntity;
import com.ralrenex.mobile.entitys.SignalProductEntity;
import com.ralrenex.mobile.entitys.SignalProfitLossEntity;
import com.ralrenex.mobile.entitys.SignalRecentlyEntity;
import com.ralrenex.mobile.entitys.SignalReserveEntity;
import com.ralrenex.mobile.entitys.TreanEntity;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.view.ChartMarkerView;

import org.parceler.Parcels;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 跟单详情的数据统计
 *
 * @ClassName: {@link DataStatisticsFragment}
 * @PackageName: com.ralrenex.mobile.action.follow
 */
public class DataStatisticsFragment extends BaseFragment {

    /**
     * Assigned in onViewReady; the listeners and onActivityCreated use them, so they are null
     * until that has run.
     */
    private RadioGroup dateRadioGroup;
    private LineChart incomeTrendChart;
    private PieChart productPieChart;
    private TextView strategyText;

    private StatisticsKpiAdapter kpiAdapter;
    /**
     * Each element is one KPI row of three formatted cells. The adapter is built on this list
     * object, and fillKpiRows refills it in place rather than replacing it.
     */
    private ArrayList<String[]> kpiRows = new ArrayList<>();

    /**
     * Runs on every date tab change. It unwraps the detail from the arguments again each time, so
     * it needs the same "com.ralrenex.mobile.KEY_EXTRA_DATA" parcel that onActivityCreated
     * reads.
     */
    private RadioGroup.OnCheckedChangeListener dateCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            SignalDetailEntity detailEntity = Parcels.unwrap(getArguments()
                    .getParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA"));
            IncomeTrendsEntity trends = detailEntity.mIncomeTrends;
            // Clearing first means that a tab id other than the two below, or an empty series
            // (bindIncomeTrend returns early), leaves the chart with no data, so it shows its
            // no-data text.
            incomeTrendChart.clear();
            switch (checkedId) {
                case R.id.radio_three_month:
                    bindIncomeTrend(incomeTrendChart, trends.mMonths);
                    break;
                case R.id.radio_half_year:
                    bindIncomeTrend(incomeTrendChart, trends.mYears);
                    break;
            }

            // notifyDataSetChanged recomputes the axis ranges from the new data before the redraw
            // is posted, and resetZoom drops any zoom or drag offset left from the previous
            // series.
            incomeTrendChart.notifyDataSetChanged();
            incomeTrendChart.postInvalidate();
            // 重置缩放
            incomeTrendChart.resetZoom();
        }
    };

    // 跟如折线图样式
    private void styleLineChart(LineChart chart) {
        // 不显示描述信息
        chart.setDescription(null);
        // 没有数据的显示
        chart.setNoDataText(getResources().getString(R.string.label_not_data));
        chart.setNoDataTextColor(getResources().getColor(R.color.color_gray_text));

        chart.setExtraLeftOffset(33f);
        chart.setExtraRightOffset(33f);

        // 是否可以触摸
        chart.setTouchEnabled(true);
        // 缩放
        chart.setPinchZoom(true);
        // 拖拽
        chart.setDragEnabled(true);
        // 缩放
        chart.setScaleEnabled(false);
        // Scaling is off on both axes and for double tap, so a touch drags the line and shows the
        // marker but does not zoom it.
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        // 不显示右下角的label
        Legend lineChartLegend = chart.getLegend();
        lineChartLegend.setEnabled(false);

        // 左边的数据不显示
        YAxis lAxis = chart.getAxisLeft();
        // Both Y axes are hidden and values are not drawn on the line, so a point's profit is only
        // seen through the marker.
        lAxis.setEnabled(false);

        // 右边的数据不显示
        YAxis rAxis = chart.getAxisRight();
        rAxis.setEnabled(false);

        // 动画
        chart.animateX(100);

        // 启用Marker
        chart.setDrawMarkers(true);
        // The marker formats the touched entry with the profit/loss format string; setChartView
        // ties it to this chart, which it is then set on.
        ChartMarkerView markerView = new ChartMarkerView(context, R.string.format_label_profit_loss_f);
        markerView.setChartView(chart);
        chart.setMarker(markerView);

        // View.setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            markerView.setElevation(getResources().getDimension(R.dimen.shadow_radius));
        }
    }

    /**
     * Sets only the X axis and the data of the chart, from a sample of trends: labels are the
     * sampled points' time strings and the line is their profit values. The caller clears,
     * notifies and redraws around it.
     */
    private void bindIncomeTrend(LineChart chart, ArrayList<TreanEntity> trends) {
        List<TreanEntity> sampledTrends = new ArrayList<>();
        int size = trends.size();
        // An empty series returns before the X axis or data are touched, so the chart keeps
        // whatever state the caller left, which is cleared in dateCheckedListener.
        if (size == 0) {
            return;
        }

        if (size <= 4) {
            sampledTrends.addAll(trends);
        } else {
            // Longer lists are sampled with a stride of size / 4, and the last point is always
            // included. For 10 points: stride 2, start 1, picks 1, 3, 5, 7, 9. For 8 points: start
            // 0, picks 0, 2, 4, 6, then 7. For 5 points: picks 0, 1, 2, 4.
            int stride = size / 4;
            int remainder = size % 4;
            int start = remainder == 0 ? 0 : remainder - 1;

            while (start < size) {
                sampledTrends.add(trends.get(start));
                if (start == size - 1) {
                    break;
                }
                // Once fewer than four points remain after start, the loop jumps to the last
                // index, and the check above then ends the loop after adding it.
                if (size - start < 4) {
                    start = size - 1;
                } else {
                    start += stride;
                }
            }
        }

        List<String> labels = new ArrayList<>();
        for (TreanEntity en : sampledTrends) {
            labels.add(en.time);
        }
        // X轴配置
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置轴最小值
        xAxis.setAxisMinimum(0f);
        //让X轴的间距和标签个数一致
        xAxis.setGranularityEnabled(true);
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labels));
        //x轴标签文字数量
        xAxis.setLabelCount(labels.size());
        xAxis.setTextColor(getResources().getColor(R.color.color_gray9_text));
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(9f);

        // y轴数据
        List<Entry> yValues = new ArrayList<>();
        for (int i = 0; i < sampledTrends.size(); i++) {
            TreanEntity entity = sampledTrends.get(i);
            // Float.valueOf throws NumberFormatException when profit is not numeric text, which
            // ends the bind after the X axis has already been changed.
            float profit = Float.valueOf(entity.profit);
            // x is the position in the sampled list, not in trends, so it lines up with the
            // label list.
            Entry entry = new Entry(i, profit);
            yValues.add(entry);
        }

        // 定义一个折线集
        LineDataSet dataSet = new LineDataSet(yValues, "");
        dataSet.setDrawValues(false);
        dataSet.setDrawCircles(false);

        int color = context.getResources().getColor(R.color.colorAccentGradual);

        dataSet.setLineWidth(1.5f);
        dataSet.setColor(color);
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        // 封装数据源
        LineData lineData = new LineData(dataSet);
        chart.setData(lineData);
    }

    /**
     * Sets the look and touch behaviour of the pie. The legend is read from the productPieChart
     * field rather than from the parameter, so that field must be assigned before this call, as
     * onViewReady does.
     */
    private void stylePieChart(PieChart chart) {
        chart.setDescription(null);
        // 没有数据的显示
        chart.setNoDataText(getResources().getString(R.string.label_not_data));
        chart.setNoDataTextColor(getResources().getColor(R.color.color_gray_text));

        chart.setCenterTextColor(Color.BLACK);
        chart.setCenterTextSize(16f);
        chart.setDrawCenterText(true);
        //饼状图偏移量（左上右下）
        chart.setExtraOffsets(5f, 10f, 5f, 5f);

        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        chart.setHoleRadius(68f); //半径
        chart.setTransparentCircleRadius(118f);

        chart.setTouchEnabled(true);

        chart.setDrawEntryLabels(false);// 饼状图item文字不显示

        chart.setRotationAngle(0);
        // 允许旋转
        chart.setRotationEnabled(true);

        // 点击饼状图时高亮某一项
        chart.setHighlightPerTapEnabled(true);
        // With markers off, a selected slice is described by the centre text that
        // pieSelectionListener sets instead.
        chart.setDrawMarkers(false);

        // 图形显示动画
        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        // 触摸饼状图某一项时的监听器
        chart.setOnChartValueSelectedListener(pieSelectionListener);

        Legend l = productPieChart.getLegend(); // 获得图例
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setTextSize(9f);
        l.setFormSize(9f); // 设置图例的大小
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setXEntrySpace(10f); // 图例间的X轴距离
        l.setWordWrapEnabled(true);// 文字允许换行
        l.setDrawInside(false);
        l.setEnabled(true); // 是否绘制Legend图例
    }

    /**
     * Puts the tapped slice's label and value into the pie centre, the value cast to int so any
     * fraction is dropped (12.7 shows as 12); clearing the selection empties the centre.
     */
    private OnChartValueSelectedListener pieSelectionListener = new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            if (e instanceof PieEntry) {
                PieEntry pieEntry = (PieEntry) e;
                productPieChart.setCenterText(
                        getResources().getString(R.string.format_label_pie_center_text,
                                pieEntry.getLabel(),
                                (int) pieEntry.getValue()));
            }
        }

        @Override
        public void onNothingSelected() {
            productPieChart.setCenterText("");
        }
    };

    /**
     * Fills kpiRows again with four rows of three cells each, so a view made again on the same
     * fragment lists them once.
     */
    private void fillKpiRows(SignalEntity signalData, SignalRecentlyEntity recentlyData,
                             SignalProfitLossEntity profitLossData, SignalReserveEntity reserveData) {
        // Groups thousands and always shows two decimals, e.g. 1234567.891 becomes "1,234,567.89"
        // and 0 becomes "0.00".
        DecimalFormat df = new DecimalFormat("###,###,###,##0.00");

        Resources resources = getResources();
        kpiRows.clear();
        // 总笔数
        kpiRows.add(new String[]{resources.getString(R.string.format_label_total_pens, String.valueOf(signalData.mOrderNumber)),
                resources.getString(R.string.format_label_profit_trading, profitLossData.profitDeal),
                resources.getString(R.string.format_label_loss_trading, profitLossData.lossDeal)});

        kpiRows.add(new String[]{resources.getString(R.string.format_label_total_vom, signalData.volume),
                resources.getString(R.string.format_label_maximum_profit, df.format(reserveData.maxProfitPoints)),
                resources.getString(R.string.format_label_average_profit, df.format(reserveData.avgProfitMoney))});

        // parseDouble throws on text that is not a number. A volume of 0 gives an average P/L
        // of 0.
        double profitLoss = Double.parseDouble(signalData.mProfitLoss);
        double totalVom = Double.parseDouble(signalData.volume);
        // averagePosition is divided by 1000 before it is formatted. The average P/L is
        // mProfitLoss over volume, e.g. a profit/loss of 150 over a volume of 3 gives "50.00".
        kpiRows.add(new String[]{resources.getString(R.string.format_label_order_frequency, df.format(reserveData.avgTradeDayCount)),
                resources.getString(R.string.format_label_average_position, FormatUtils.formatCycleForSeconds(context, recentlyData.averagePosition / 1000L)),
                resources.getString(R.string.format_label_average_pl, df.format(totalVom == 0 ? 0 : profitLoss / totalVom))});

        kpiRows.add(new String[]{resources.getString(R.string.format_label_average_loss, df.format(reserveData.avgLossMoney)),
                resources.getString(R.string.format_label_profit_points, df.format(reserveData.profitPoints)),
                resources.getString(R.string.format_label_loss_points, FormatUtils.formatDecimal(profitLossData.lossOfPoints, 2))});

        // kpiAdapter is created in onViewReady, so this must run after it.
        kpiAdapter.notifyDataSetChanged();
    }

    /**
     * 按占比排序后取前五项绘制产品分布
     */
    private void bindProductDistribution(ArrayList<SignalProductEntity> productDatas) {
        //根据占比进行排序
        Collections.sort(productDatas, new Comparator<SignalProductEntity>() {
            @Override
            public int compare(SignalProductEntity o1, SignalProductEntity o2) {
                Integer value2 = Integer.valueOf(o2.value);
                Integer value1 = Integer.valueOf(o1.value);
                return value2.compareTo(value1);
            }
        }); //通过自定制Collections.sort实现排序

        ArrayList<PieEntry> yValues = new ArrayList<>();
        // At most five slices are built, one for each colour below; with fewer products only the
        // first colours are used.
        int max = productDatas.size();
        if (max > 5) {
            max = 5;
        }
        for (int i = 0; i < max; i++) {
            SignalProductEntity entity = productDatas.get(i);
            PieEntry pEntry = new PieEntry(entity.value, entity.name);
            yValues.add(pEntry);
        }
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#FF9900"));
        colors.add(Color.parseColor("#3399CC"));
        colors.add(Color.parseColor("#CCCCFF"));
        colors.add(Color.parseColor("#66CCCC"));
        colors.add(Color.parseColor("#FF6666"));

        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setSliceSpace(3f);// 距离
        dataSet.setSelectionShift(5f);// 选中时沿中心偏移的距离
        dataSet.setColors(colors);

        dataSet.setValueLinePart1OffsetPercentage(80.f);  //线开始于饼状图的位置
        dataSet.setValueLinePart1Length(0.2f);  //第一段线长
        dataSet.setValueLinePart2Length(0.4f);  //第二段线长
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);  //数值显示在饼外

        PieData pieData = new PieData(dataSet);
        // Values are not drawn on the slices, so a slice's value is seen only through the centre
        // text after a tap.
        pieData.setDrawValues(false);

        productPieChart.setData(pieData);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_data_statistics_layout;
    }

    /**
     * Adds 5dp above and below every KPI row, so two neighbouring rows end up 10dp apart; the size
     * is read from resources on each call.
     */
    private RecyclerView.ItemDecoration itemSpacingDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int paddingSize = getResources().getDimensionPixelSize(R.dimen.dp_5);
            outRect.top = outRect.bottom = paddingSize;
        }
    };

    @Override
    protected void onViewReady(View root) {
        // 日期
        dateRadioGroup = (RadioGroup) root.findViewById(R.id.radio_date_group);
        // The listener is set before any tab is checked, so the check in onActivityCreated reaches
        // it.
        dateRadioGroup.setOnCheckedChangeListener(dateCheckedListener);

        // 收益走势
        incomeTrendChart = (LineChart) root.findViewById(R.id.recycler_income_trend);
        styleLineChart(incomeTrendChart);

        // 产品分布
        productPieChart = (PieChart) root.findViewById(R.id.chart_product_distribute);
        stylePieChart(productPieChart);

        // 策略
        strategyText = (TextView) root.findViewById(R.id.text_trade_strategy_desc);

        // kpi
        RecyclerView container = (RecyclerView) root.findViewById(R.id.recycler_kpi_container);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.setSmoothScrollbarEnabled(true);
        // Auto-measure lets the list take the height of all its rows, and with nested scrolling
        // off it does not start its own scroll inside its parent.
        llm.setAutoMeasureEnabled(true);

        container.setLayoutManager(llm);
        container.setHasFixedSize(true);
        container.setNestedScrollingEnabled(false);

        container.addItemDecoration(itemSpacingDecoration);

        // The adapter starts on the still-empty kpiRows; fillKpiRows fills that same list later
        // and notifies.
        kpiAdapter = new StatisticsKpiAdapter(kpiRows);

        container.setAdapter(kpiAdapter);

    }

    /**
     * Every step here uses views and the adapter from onViewReady, and all of them read from the
     * one parcel unwrapped below.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SignalDetailEntity entity = Parcels.unwrap(getArguments()
                .getParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA"));

        // KPI
        fillKpiRows(entity.mSignalData, entity.mRecentlyData, entity.mProfitLossData, entity.mReserve);

        // 收益走势
        dateRadioGroup.check(R.id.radio_three_month);

        // 产品分布
        bindProductDistribution(entity.mProductDatas);

        // 交易策略
        if (entity.mStrategyEntity != null) {
            strategyText.setText(entity.mStrategyEntity.remark);
        }
    }
}
