/*
 * Shows the signed-in user's sharing profile: total profit, win rate and follow volume, the
 * nickname, signature and portrait, plus a line chart of income by year. onCreate registers the
 * activity and app id, then loadShareData posts the user's phone number; the ShareEntity that
 * comes back feeds both showShareInfo and bindChart. setupViews looks up the views and styles the
 * empty chart before any data arrives, so the later callback only fills them in. The share button
 * builds a web-page payload around the user's unique code and opens a SharePopup.
 */
package com.ralrenex.mobile.action.my;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.BaseApplication;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.entitys.ShareEntity;
import com.ralrenex.mobile.entitys.TreanEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.util.ActivityStack;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.view.ChartMarkerView;
import com.ralrenex.mobile.view.SharePopup;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 社区分享页面
 */
public class ShareActivity extends BaseImmersiveActivity{

    /**
     * View references found in setupViews and written by showShareInfo and bindChart when the
     * profile request succeeds.
     */
    private TextView profitText,winProbabilityText,followCountText;
    private TextView nicknameText,signatureText;
    private CircleImageView portraitImage;
    private LineChart profitChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_shared_layout);
        // Puts this screen on the app's activity stack so ActivityStack can reach it.
        ActivityStack.addActivity(this);
        // Registers the fixed app id with the Wx API object that BaseApplication holds, before the
        // user can press share.
        BaseApplication.getInstance().getWxApi().registerApp("WX_APP_ID_PLACEHOLDER");
        loadShareData();
    }

    /**
     * Posts the stored user's mobile number to main/data.do and shows a progress dialog while it
     * runs. With no stored user it returns at once, leaving the labels as laid out and the chart
     * showing its no-data text.
     */
    private void loadShareData(){
        UserEntity userEntity = UserEntity.getUserData();
        if (userEntity == null) return;
        NetworkService.newInstance(this).onPost("main/data.do")
                .addParams("phone",userEntity.mobile)
                .onPostRequest(new ObjectCallback<ShareEntity>(ShareEntity.class) {

                    @Override
                    public void onSuccess(Response<ShareEntity> response) {
                        ShareEntity entity = response.body();
                        showShareInfo(entity);
                        // The same response entity feeds both the text fields and the chart.
                        bindChart(profitChart,entity);
                    }
                }.showProgressDialog(this,R.string.message_progress_common));
    }

    @Override
    protected void setupViews() {
        profitText = findViewById(R.id.text_show_profit);
        winProbabilityText = findViewById(R.id.text_show_win_probability);
        followCountText = findViewById(R.id.text_show_follow_sell);
        portraitImage = findViewById(R.id.image_show_portrait);
        nicknameText = findViewById(R.id.text_show_screenname);
        signatureText = findViewById(R.id.text_show_signature);
        profitChart = findViewById(R.id.chart_profit_history);

        // Styles the chart once here, so bindChart only has to supply the axis labels and the line
        // data.
        setupChart(profitChart);

        FancyButton shareButton = findViewById(R.id.action_powerful_signal);
        shareButton.setOnClickListener(shareClickListener);
    }

    private void setupChart(LineChart chart){
        chart.setDescription(null);
        chart.setNoDataText(getResources().getString(R.string.label_not_data));
        chart.setNoDataTextColor(getResources().getColor(R.color.color_gray_text));
        chart.setExtraLeftOffset(33f);
        chart.setExtraRightOffset(33f);
        // Dragging, pinch scaling and double-tap zoom are all off, so the chart stays a fixed
        // overview that only shows values through the marker.
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setDoubleTapToZoomEnabled(false);

        chart.getLegend().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.animateX(100);
        // The marker pops up over a touched point and formats its value with format_label_income.
        ChartMarkerView markerView = new ChartMarkerView(this, R.string.format_label_income);
        // 设置chart view
        markerView.setChartView(chart);
        // 添加markerView
        chart.setDrawMarkers(true);
        chart.setMarker(markerView);

        // View.setElevation exists only from API 21 (Lollipop), so older devices get a marker
        // without a shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置高度阴影
            float elevation = getResources().getDimension(R.dimen.shadow_radius);
            markerView.setElevation(elevation);
        }
    }

    /**
     * Turns the yearly income trend into at most about five evenly spaced points, using each
     * point's time as its x label and its profit as its y value. A null year list is treated as
     * empty. An empty list returns before setData, so the chart keeps its no-data text.
     */
    private void bindChart(LineChart chart,ShareEntity entity){
        List<TreanEntity> yearList = entity.mIncomeTrends.mYears;
        if (yearList == null) yearList = new ArrayList<>();

        List<TreanEntity> drawList = new ArrayList<>();
        int yearCount = yearList.size();
        if (yearCount == 0) return;
        // With more than four years, the code takes every (count / 4)th entry. The start offset is
        // the remainder minus one, so the last entry is always reached. Example with 10 entries:
        // step 2, remainder 2, start 1, giving indices 1, 3, 5, 7 and 9. With 8 entries: step 2,
        // start 0, giving 0, 2, 4, 6, and then 7, because fewer than four entries remain after 6.
        if (yearCount > 4){
            int splitSectionCount = yearCount / 4;
            int remainderCount = yearCount % 4;
            int position = remainderCount == 0 ? 0 : remainderCount - 1;
            // 按间隔取点，最后一个点总是保留
            for (int index = position ; index < yearCount ; ){
                drawList.add(yearList.get(index));
                if (index == yearCount - 1){
                    break;
                }else if ((yearCount - index) < 4){
                    index = yearCount - 1;
                }else {
                    index += splitSectionCount;
                }
            }
        }else {
            drawList.addAll(yearList);
        }

        // 写入x轴月份
        List<String> xAxisDates = new ArrayList<>();
        // Labels are collected in the same order as drawList, so label i belongs to the entry at x
        // = i.
        for (TreanEntity treanEntity : drawList){
            xAxisDates.add(treanEntity.time);
        }
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // IndexAxisValueFormatter picks a label by x index, so the axis starts at 0 and uses one
        // label per point to match the entries built below.
        xAxis.setAxisMinimum(0);
        xAxis.setGranularityEnabled(true);
        // 写入x轴日期
        IndexAxisValueFormatter xAxisFormatter = new IndexAxisValueFormatter(xAxisDates);
        xAxis.setValueFormatter(xAxisFormatter);
        xAxis.setLabelCount(xAxisDates.size());
        xAxis.setTextColor(Color.parseColor("#8facca"));
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(12);

        List<Entry> values = new ArrayList<>();
        for (int index = 0; index < xAxisDates.size() ; index++){
            TreanEntity treanEntity = drawList.get(index);
            // The x value is the point's position in drawList, not its position in the full year
            // list, and the y value is its profit converted to float.
            Entry entry = new Entry(index,Float.valueOf(treanEntity.profit));
            values.add(entry);
        }

        LineDataSet lineDataSet = new LineDataSet(values,"");
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircles(false);
        int lineColor = getResources().getColor(R.color.colorAccentGradual);
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setColor(lineColor);
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);


        LineData lineData = new LineData(lineDataSet);
        chart.setData(lineData);
        // After replacing the data, the chart recalculates its ranges, is redrawn from any thread
        // through postInvalidate, and any zoom state is cleared.
        chart.notifyDataSetChanged();
        // 刷新绘制图表
        chart.postInvalidate();
        chart.resetZoom();
    }

    private void showShareInfo(ShareEntity entity){
        // Profit, win rate and volume are all formatted to two decimals before they are put into
        // their format strings.
        profitText.setText(getResources().getString(R.string.format_label_price, FormatUtils.formatDecimal(entity.profit,2)));
        String content = getResources().getString(R.string.format_label_win_probability_f, FormatUtils.formatDecimal(entity.winRate,2));
        Resources res = getResources();
        int largeSize = res.getDimensionPixelSize(R.dimen.sp_14);
        int length = FormatUtils.getStringLength(R.string.format_label_win_probability_f);
        // Bolds and enlarges the text from index 0 up to the content length minus the value that
        // FormatUtils.getStringLength returns for the format resource.
        SpannableString winsSpan = FormatUtils.arrangeContentStyle(content,0,(content.length() - length),-1,largeSize,Typeface.BOLD);
        winProbabilityText.setText(winsSpan);
        String followHands = res.getString(R.string.format_label_follow_hand_count, FormatUtils.formatDecimal(entity.volume,2));
        // length is reused for the follow-volume string, which gets the same styling.
        length = FormatUtils.getStringLength(R.string.format_label_follow_hand_count);
        SpannableString followSpan = FormatUtils.arrangeContentStyle(followHands,0,(followHands.length() - length),-1,largeSize,Typeface.BOLD);
        followCountText.setText(followSpan);
        nicknameText.setText(entity.nickname);
        signatureText.setText(entity.summary);

        Drawable error = res.getDrawable(R.drawable.ic_occupy_large_portrait);
        // The portrait URL is BASE_PORTRAIT_URL joined directly to the portrait path from the
        // response.
        String imageUrl = NetworkService.BASE_PORTRAIT_URL.concat(entity.portrait);
        // Glide decodes the image at the placeholder drawable's intrinsic size and uses that
        // drawable both while loading and on error.
        Glide.with(this).asBitmap().load(imageUrl)
                .apply(new RequestOptions().placeholder(R.drawable.ic_occupy_large_portrait)
                        .error(R.drawable.ic_occupy_large_portrait)
                        .override(error.getIntrinsicWidth(),error.getIntrinsicHeight()))
                .into(portraitImage);
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Sharing needs a stored user; without one the tap does nothing.
            UserEntity userEntity = UserEntity.getUserData();
            if (userEntity == null) return;
            // The shared link carries the user's unquineCode as the uniqueCode query parameter.
            String url = "http://m.host.example/".concat("setting-share.html?uniqueCode=" + userEntity.unquineCode);
            Bundle bundle = new Bundle();
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_TYPE", "webpage");
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", url);
            String title = "马特跟单-全球领先的外汇跟单社区丨云跟单平台";
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_TITLE", title);
            String label = "轻松配置策略，一秒跟随下单。";
            bundle.putString("com.ralrenex.mobile.KEY_EXTRA_CONTENT", label);
            // The bundle keys tell SharePopup to share a web page with this URL, title and
            // summary; the popup is anchored at the root layout.
            SharePopup sharePopup = SharePopup.newInstance(ShareActivity.this,bundle);
            sharePopup.show(findViewById(R.id.rootview_layout));
        }
    };

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_share;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
