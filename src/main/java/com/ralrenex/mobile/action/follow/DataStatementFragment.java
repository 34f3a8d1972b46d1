/*
 * Shows trading statistics for one trade id, read from the fragment arguments, in three views:
 * rows of KPI text built from a parcelled entity, a line chart of profit over 90 or 180 days, and
 * a pie chart of the five symbols with the highest command count. onViewReady finds the views,
 * styles both charts and attaches the adapter to the shared kpiRows list. onActivityCreated then
 * needs those fields: it fills the rows, checks the three-month button so the radio listener asks
 * for trend data, and asks for symbol data. Each network callback passes its response body to a
 * bind method that builds chart data.
 */
package com.ralrenex.mobile.action.follow;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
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
import com.google.gson.annotations.SerializedName;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseFragment;
import com.ralrenex.mobile.adapter.follow.StatisticsKpiAdapter;
import com.ralrenex.mobile.entitys.SignalProductEntity;
import com.ralrenex.mobile.entitys.SocietyDetailEntity;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.view.ChartMarkerView;

import org.parceler.Parcels;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 数据报表
 */

public class DataStatementFragment extends BaseFragment {

    private RadioGroup dateGroup;
    private LineChart incomeChart;
    private PieChart productChart;

    private StatisticsKpiAdapter kpiAdapter;
    /**
     * The adapter holds this same list instance, given at construction in onViewReady, so
     * bindKpiRows changes it in place rather than replacing it.
     */
    private ArrayList<String[]> kpiRows = new ArrayList<>();


    /**
     * Picks the trend period from the checked radio button: three months asks for 90 days and half
     * a year for 180. Any other id leaves the chart cleared and sends no request.
     */
    private RadioGroup.OnCheckedChangeListener dateChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Clearing first drops the old line, so the no-data text shows until the new response
            // is bound; it stays if that response is empty, since bindIncomeTrend returns early
            // then.
            incomeChart.clear();
            switch (checkedId) {
                case R.id.radio_three_month: {
                    requestTrends(90);
                    break;
                }
                case R.id.radio_half_year: {
                    requestTrends(180);
                    break;
                }
            }
        }
    };

    /**
     * Puts dp_5 above and below every KPI row, so two neighbouring rows sit twice that distance
     * apart.
     */
    private RecyclerView.ItemDecoration spacingDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = outRect.top = getResources().getDimensionPixelSize(R.dimen.dp_5);
        }
    };





    /**
     * Attached only to the pie chart; the check on PieEntry keeps other entry types from being
     * cast.
     */
    private OnChartValueSelectedListener valueSelectedListener= new OnChartValueSelectedListener() {
        @Override
        public void onValueSelected(Entry e, Highlight h) {
            if (e instanceof PieEntry) {
                PieEntry entry= (PieEntry) e;
                // Writes the slice label and its count into the centre text; the float value is
                // cut to an int, so 12.0 shows as 12.
                productChart.setCenterText(getResources().getString(R.string.format_label_pie_center_text,entry.getLabel(),(int)entry.getValue()));
            }
        }

        @Override
        public void onNothingSelected() {
            // Tapping off a slice empties the centre text again.
            productChart.setCenterText("");
        }
    };



    /**
     * 初始化收益率走势图表
     */
    private void styleIncomeChart(LineChart chart) {
        chart.setDescription(null);
        chart.setNoDataText(getResources().getString(R.string.label_not_data));
        chart.setNoDataTextColor(getResources().getColor(R.color.color_gray_text));
        chart.setExtraLeftOffset(33f);
        chart.setExtraRightOffset(33f);
        chart.setTouchEnabled(true);
        chart.setPinchZoom(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);
        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        // Both Y axes are hidden, so a profit value can only be read from the marker set up below.
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        chart.setDrawMarkers(true);
        // The marker shows a tapped point's value through the given format string resource.
        ChartMarkerView marker = new ChartMarkerView(context, R.string.format_label_profit_loss_f);
        marker.setChartView(chart);
        chart.setMarker(marker);
        // View elevation exists only from API 21, so older devices get the marker without a
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            marker.setElevation(getResources().getDimension(R.dimen.shadow_radius));
        }

    }

    /**
     * 绑定收益率走势数据
     */
    private void bindIncomeTrend(final LineChart chart, List<SignalProductEntity> list) {
        List<SignalProductEntity> dataList = new ArrayList<>();
        //数据集合
        final int size = list.size();
        // An empty list leaves the chart as the radio listener left it, cleared and showing the
        // no-data text.
        if (size == 0) return;
        // Longer lists are thinned to about five points: it starts at remainder minus one, or
        // zero, and moves forward by size / 4. For size 10, step is 2 and remainder 2, so indexes
        // 1, 3, 5, 7 are taken, then 9, because only three items remain. For size 8, it takes 0,
        // 2, 4, 6, then 7.
        if (size > 4) {
            int step = size / 4;
            int remainder = size % 4;
            for (int index = remainder == 0 ? 0 : remainder - 1; index < size; ) {
                dataList.add(list.get(index));
                if (index == size - 1) {
                    break;
                }
                // Once fewer than four items remain, or the step would pass the end, jump to the
                // last index so the loop always ends on the newest point.
                if (size - index < 4) {
                    index = size - 1;
                } else {
                    index = Math.min(index + step, size - 1);
                }
            }
        } else {
            dataList.addAll(list);
        }
        //X坐标轴显示数据集合
        List<String> labelsX = new ArrayList<>();
        for (SignalProductEntity entity : dataList) {
            // Labels are added in the same order as the points, so label i belongs to the point at
            // x = i.
            labelsX.add(entity.closeTime);
        }
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularityEnabled(true);
        // The formatter turns each integer x position back into its closeTime text; the
        // granularity set above keeps the axis on whole positions, so no label falls between
        // points.
        xAxis.setValueFormatter(new IndexAxisValueFormatter(labelsX));
        // One label per sampled point, so every kept closeTime is shown.
        xAxis.setLabelCount(labelsX.size());
        xAxis.setTextColor(getResources().getColor(R.color.color_gray9_text));
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(9);

        //实例化LineDataSet
        List<Entry> entries = new ArrayList<>();
        for (int index = 0; index < dataList.size(); index++) {
            double profitTotal = dataList.get(index).currentProfitTotal;
            // X is the position in the sampled list, not a time value, so the points are evenly
            // spaced whatever gaps the close times have; Y is currentProfitTotal narrowed to
            // float.
            Entry entry = new Entry(index, (float) (profitTotal));
            entries.add(entry);
        }
        LineDataSet lineDataSet = new LineDataSet(entries, "");
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        //设置折线
        int color = context.getResources().getColor(R.color.colorAccentGradual);
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setColor(color);
        // Horizontal Bezier draws a smooth curve through the few sampled points instead of
        // straight segments.
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        //设置数据
        LineData chartData = new LineData(lineDataSet);
        chart.setData(chartData);
        // Animates, tells the chart its data changed, asks for a redraw and resets any zoom, so a
        // period switch starts unzoomed.
        chart.animateX(200);
        chart.notifyDataSetChanged();
        chart.postInvalidate();
        chart.resetZoom();
    }


    /**
     * 初始化饼状图
     */
    private void stylePieChart(PieChart chart) {
        chart.setDescription(null);
        chart.setNoDataText(getResources().getString(R.string.label_not_data));
        chart.setNoDataTextColor(getResources().getColor(R.color.color_gray_text));
        //中间字颜色
        chart.setCenterTextColor(Color.BLACK);
        //中间字大小
        chart.setCenterTextSize(16f);
        chart.setDrawCenterText(true);
        chart.setExtraOffsets(5, 10, 5, 5);
        chart.setDragDecelerationFrictionCoef(0.95f);
        //饼状图
        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);
        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);
        chart.setHoleRadius(68f);
        chart.setTransparentCircleRadius(118f);
        chart.setTouchEnabled(true);
        // Slice names are hidden on the pie; they appear only in the legend and in the centre text
        // when a slice is selected.
        chart.setDrawEntryLabels(false);

        chart.setRotationAngle(0);
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);
        // No marker on the pie; valueSelectedListener shows the selection in the centre text
        // instead.
        chart.setDrawMarkers(false);

        chart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        chart.setOnChartValueSelectedListener(valueSelectedListener);
        //图例
        Legend legend = productChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(9f);
        legend.setFormSize(9f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setXEntrySpace(10f);
        legend.setWordWrapEnabled(true);
        legend.setDrawInside(false);
        legend.setEnabled(true);
    }

    /**
     * 绑定经营数据
     */
    private void bindKpiRows(SocietyDetailEntity entity) {
        // Groups thousands and always keeps two decimals, so 1234567.891 is shown as 1,234,567.89.
        DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
        Resources resources = getResources();
        // The list the adapter holds is filled again with four rows of three cells, so a view made
        // again on the same fragment shows them once. The adapter is then notified.
        kpiRows.clear();
        kpiRows.add(new String[]{
                resources.getString(R.string.format_label_total_pens_d, entity.tranNumber),
                resources.getString(R.string.format_label_profit_trading_d, entity.profitCount),
                resources.getString(R.string.format_label_loss_trading_d, entity.lossCount)
        });
        kpiRows.add(new String[]{
                resources.getString(R.string.format_label_total_vom, df.format(entity.totalVolume)),
                resources.getString(R.string.format_label_maximum_profit, df.format(entity.maxProfitPoints)),
                resources.getString(R.string.format_label_average_profit, df.format(entity.avgProfitMoney))
        });
        kpiRows.add(new String[]{
                resources.getString(R.string.format_label_order_frequency, df.format(entity.avgTradeDayCount)),
                resources.getString(R.string.format_label_average_position, FormatUtils.formatCycleForSeconds(context, entity.avgTranTime)),
                resources.getString(R.string.format_label_average_pl, df.format(entity.totalVolume == 0 ? 0 : (entity.incomeRateAll) / (entity.totalVolume)))
        });
        kpiRows.add(new String[]{
                resources.getString(R.string.format_label_average_loss, df.format(entity.avgLossMoney)),
                resources.getString(R.string.format_label_profit_points, df.format(entity.profitPoints)),
                resources.getString(R.string.format_label_loss_points, df.format(entity.lossPoints))
        });
        // The adapter must be notified because the rows were changed in place.
        kpiAdapter.notifyDataSetChanged();
    }


    /**
     * 绑定饼状图
     */
    private void bindProductPie(List<SignalProductEntity> list) {
        // Sorts the caller's list in place from highest to lowest cmdCount; comparing after
        // against pre gives the descending order.
        Collections.sort(list, new Comparator<SignalProductEntity>() {
            @Override
            public int compare(SignalProductEntity pre, SignalProductEntity after) {
                //按照次数排序
                return Integer.valueOf(after.cmdCount)
                        .compareTo(Integer.valueOf(pre.cmdCount));
            }
        });
        ArrayList<PieEntry> contentList = new ArrayList<>();
        int size = list.size();
        //保留前五条记录
        size = size > 5 ? 5 : size;
        for (int index = 0; index < size; index++) {
            SignalProductEntity productEntity = list.get(index);
            PieEntry pieEntry = new PieEntry(productEntity.cmdCount, productEntity.symbolname);
            contentList.add(pieEntry);
        }
        List<Integer> colorList = new ArrayList<Integer>();
        colorList.add(Color.parseColor("#FF9900"));
        colorList.add(Color.parseColor("#3399CC"));
        colorList.add(Color.parseColor("#CCCCFF"));
        colorList.add(Color.parseColor("#66CCCC"));
        colorList.add(Color.parseColor("#FF6666"));
        PieDataSet pieDataSet = new PieDataSet(contentList, "");
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setSelectionShift(5f);
        pieDataSet.setColors(colorList);
        pieDataSet.setValueLinePart1OffsetPercentage(80.f);
        pieDataSet.setValueLinePart1Length(0.2f);
        pieDataSet.setValueLinePart2Length(0.4f);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        PieData pieData=new PieData(pieDataSet);
        // Slice values are not drawn, so counts appear only through the centre text on selection.
        pieData.setDrawValues(false);
        productChart.setData(pieData);
    }

    /**
     * 拉取近期收益
     */
    private void requestTrends(int days) {
        // The same argument key is read by requestSymbols, so both charts describe the same trade
        // id.
        String tradeId = getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
        NetworkService.newInstance(context)
                .onGet("bind/trends")
                .addParams("tradeId", tradeId)
                .addParams("days", days)
                .onGetRequest(new ArrayCallback<SignalProductEntity>(SignalProductEntity.class) {
                    @Override
                    public void onSuccess(Response<List<SignalProductEntity>> response) {
                        List<SignalProductEntity> list = response.body();
                        // Draws on incomeChart, the line chart assigned in onViewReady.
                        bindIncomeTrend(incomeChart, list);
                    }
                }, NetworkService.NetworkDomType.SECIETY);
    }

    /**
     * Gson target for the symbol response: the JSON array under "list" becomes the symbols field.
     */
    private class SymbolListResponse {
        @SerializedName("list")
        List<SignalProductEntity> symbols;
    }

    /**
     * 拉取品种
     */
    private void requestSymbols() {
        String tradeId = getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");
        NetworkService.newInstance(context)
                .onGet("bind/symbol")
                .addParams("tradeId", tradeId)
                .onGetRequest(new ObjectCallback<SymbolListResponse>(SymbolListResponse.class) {
                    @Override
                    public void onSuccess(Response<SymbolListResponse> response) {
                        SymbolListResponse data = response.body();
                        // The pie gets the inner list, which bindProductPie sorts and then cuts to
                        // five entries.
                        bindProductPie(data.symbols);
                    }
                }, NetworkService.NetworkDomType.SECIETY);
    }


    @Override
    protected void onViewReady(View rootView) {
        dateGroup = (RadioGroup) rootView.findViewById(R.id.radio_date_group);
        dateGroup.setOnCheckedChangeListener(dateChangeListener);

        incomeChart = (LineChart) rootView.findViewById(R.id.recycler_income_trend);
        styleIncomeChart(incomeChart);

        productChart = (PieChart) rootView.findViewById(R.id.chart_product_distribute);
        stylePieChart(productChart);

        RecyclerView kpiRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_kpi_container);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        // Auto-measure with nested scrolling off lets the KPI list take its full height and scroll
        // with its parent instead of by itself.
        layoutManager.setAutoMeasureEnabled(true);
        kpiRecycler.setLayoutManager(layoutManager);
        kpiRecycler.setHasFixedSize(true);
        kpiRecycler.setNestedScrollingEnabled(false);
        kpiRecycler.addItemDecoration(spacingDecoration);
        // The adapter is built on kpiRows, so rows added later by bindKpiRows show after it is
        // notified.
        kpiAdapter = new StatisticsKpiAdapter(kpiRows);
        kpiRecycler.setAdapter(kpiAdapter);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The KPI entity comes from a Parceler-wrapped argument and is unwrapped into
        // SocietyDetailEntity for bindKpiRows.
        Parcelable parcelable=getArguments().getParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA");
        bindKpiRows(Parcels.unwrap(parcelable));
        // Checking this button fires dateChangeListener, which sends the first 90-day trend
        // request; if it is already checked, no change fires and nothing is requested.
        RadioButton defaultButton = (RadioButton) dateGroup.findViewById(R.id.radio_three_month);
        defaultButton.setChecked(true);
        requestSymbols();
    }


    @Override
    protected int getLayoutResId() {
        // The layout must contain the radio group, both charts and the KPI RecyclerView that
        // onViewReady looks up.
        return R.layout.fragment_data_statement_layout;
    }
}
