/*
 * Shows one quote's live detail screen: a candlestick main chart with three overlay lines, a
 * switchable MACD, KDJ or RSI sub chart, price panels, and daily change labels. The quote arrives
 * as a parcel in the intent, and loadTimezoneQuotes opens a web socket whose listener steps
 * through a fixed sequence: it fetches history for the chosen period, then two days of ticks for
 * the change labels, then handles pushed prices. History lands in the shared quotes list, which
 * every indicator method reads by index. After each data change the two charts have their offsets
 * equalised so their plot areas line up, and selecting a value on either chart mirrors the
 * highlight on the other.
 */
package com.ralrenex.mobile.action.quotes;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.type.TypeToken;
import com.evleto.okhttp.view.MaterialProgressDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.gson.Gson;
import com.gyf.barlibrary.BarHide;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.adapter.quotes.QuotesTimezoneAdapter;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.QuotesEntity;
import com.ralrenex.mobile.entitys.QuoteTick;
import com.ralrenex.mobile.entitys.TimeZoneEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.quotes.QuotesDao;
import com.ralrenex.mobile.text.ChartGestureListener;
import com.ralrenex.mobile.util.AnimHelper;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.util.SocketManager;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.view.SharePopup;
import com.ralrenex.mobile.view.chart.AppCombinedChart;
import com.ralrenex.mobile.view.chart.LineMarkerView;
import com.ralrenex.mobile.view.chart.ValueMarkerView;
import com.ralrenex.mobile.view.chart.XAxisMarkerView;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import okhttp3.WebSocket;
import okhttp3.Request;

public class QuotesActivity extends BaseImmersiveActivity {

	/**
	 * Running day extremes shown in the labels; 0 means not yet seeded, and updateChangeLabels
	 * then seeds them from the day's open. They are kept across calls for the activity's lifetime.
	 */
	private double lowestPrice;
	private double highestPrice;
	private QuotesDao quotesDao;
	/**
	 * Always three decimals with grouping, e.g. 1234.5 formats as "1,234.500"; used for the right
	 * axis and the MA labels.
	 */
	private DecimalFormat priceFormat = new DecimalFormat("###,###,###,##0.000");
	private PopupWindow timezonePopup;
	private AppCombinedChart mainChart;
	private AppCombinedChart subChart;
	private ImageButton zoomButton;
	private TextView buyDirectionView;
	private TextView buyPriceView;
	private TextView sellPriceView;
	private TextView sellDirectionView;
	private TextView priceLimitView;
	private TextView absolutePriceView;
	private TextView highestPriceView;
	private TextView minimumPriceView;
	private TextView ma5View;
	private TextView ma10View;
	private TextView ma20View;
	private TextView timezoneButton;
	private RadioGroup chartSwitchGroup;
	private LinearLayout buyPanel;
	private LinearLayout sellPanel;
	private LinearLayout tradeDataPanel;
	private LinearLayout actionPanel;
	private FancyButton optionalButton;
	private SocketManager socketManager;
	private final int axisLabelCount = 8;
	/**
	 * Holds the candle and overlay line data of the main chart only; the sub chart gets a fresh
	 * CombinedData on each indicator switch.
	 */
	private CombinedData combinedData = new CombinedData();
	/**
	 * History bars of the current period, replaced on each history message; every indicator and
	 * label reads it by bar index, so the x value of an entry is its position here.
	 */
	private ArrayList<QuoteTick> quotes = new ArrayList<>();
	/**
	 * Maps a period type (the 1-based timezone item position) to the span of history requested, in
	 * milliseconds; only types 1 to 9 have entries.
	 */
	private SparseArray<Long> periodMillis = new SparseArray<>();
	private MaterialProgressDialog progressDialog;
	/**
	 * Bar times kept in the same order as quotes, so index i here labels bar i on the x axis
	 * marker.
	 */
	private final ArrayList<String> tickTimes = new ArrayList<>();
	private RadioGroup.OnCheckedChangeListener switchListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// With no history yet there is nothing to compute, so a switch before the first load
			// only records the checked button.
			if (quotes.isEmpty()) return;
			switch (checkedId) {
				case R.id.action_chart_macd:
					updateMacdData();
					break;
				case R.id.action_chart_kdj:
					showKdjChart();
					break;
				case R.id.action_chart_rsi:
					showRsiChart();
					break;
				default:
					break;
			}
			// Each case above only replaces the sub chart data; the axis range, markers, scroll
			// position and offset alignment are redone here for every choice.
			updateSubChart();
			syncChartOffsets();
		}
	};
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			switch (v.getId()) {
				case R.id.action_screen_zoom:
					// Toggles the requested orientation; onConfigurationChanged then adjusts bars,
					// labels and panels for the new one.
					if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					break;
				case R.id.action_time_zone:
					// The popup is built on first use and reused afterwards, keeping its adapter
					// and the selected item.
					if (timezonePopup == null) {
						timezonePopup = new PopupWindow();
						View popupView = getLayoutInflater().inflate(R.layout
								.view_quotes_timezone_layout, null);
						timezonePopup.setContentView(popupView);
						setupTimezonePopup(popupView);
						timezonePopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
						timezonePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
						timezonePopup.setFocusable(true);
						timezonePopup.setTouchable(true);
						timezonePopup.setOutsideTouchable(true);
						timezonePopup.setClippingEnabled(true);
						// On dismiss the system bars are restored to match the orientation, shown
						// in portrait and hidden in landscape.
						timezonePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override public void onDismiss() {
								boolean isLandscape = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
								setImmersiveBarVisible(!isLandscape);
							}
						});
						timezonePopup.setAnimationStyle(R.style.TimezoneSelectorAnimation);
						timezonePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
						timezonePopup.setSoftInputMode(WindowManager.LayoutParams
								.SOFT_INPUT_ADJUST_RESIZE);
					}
					// Offsets of the button's width and minus its height place the popup to the
					// right of the button, level with its top.
					timezonePopup.showAsDropDown(v, v.getWidth(), -v.getHeight());
					break;
				case R.id.action_add_optional:
					// 判断是有可操作此功能
					if (!UserEntity.checkLoginState()) {
						Toasts.showAlertToast(QuotesActivity.this, R.string
								.label_not_login);
						break;
					}
					QuotesEntity quotesEntity = Parcels.unwrap(getIntent()
							.getParcelableExtra("com.ralrenex.mobile.KEY_EXTRA_DATA"));
					// Looks for this code in the optional category; a null result means the quote
					// is not yet in the list, so the click adds it, otherwise the stored row is
					// deleted.
					QuotesEntity optional = quotesDao.queryBySymbolName
							(QuotesAbsFragment.QuotesType.OPTIONAL.getName(), quotesEntity.code);
					// 是否添加自选
					boolean isAdded = optional == null;
					if (isAdded) {
						// The copy stored in the optional list gets the optional category and is
						// marked neither hot nor original.
						quotesEntity.category = QuotesAbsFragment.QuotesType.OPTIONAL.getName();
						quotesEntity.isHot = false;
						quotesEntity.isOriginal = 0;
						quotesDao.insert(quotesEntity);
					} else {
						quotesDao.delete(optional);
					}
					Toasts.showAlertToast(QuotesActivity.this, isAdded ? R.string
							.label_added_optional_success : R.string
							.label_del_optional_success);
					// Passes true after an insert and false after a delete, so the button switches
					// between its added and add states.
					updateOptionalButton(isAdded);
					// Posts a change event so other screens that keep the optional list can react.
					EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions
							.ACTION_QUOTES_CHANGE_OPTIONAL, true));
					break;
				case R.id.action_share_product:
					shareScreenshot();
					break;
			}
		}
	};

	@Override protected boolean isDisplayHomeAsUpEnabled() {
		return true;
	}

	@Override public void onBackPressed() {
		// In landscape, back returns to portrait rather than leaving the screen.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.onBackPressed();
		}
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
		setActionBarVisible(!isLandscape);
		setImmersiveBarVisible(!isLandscape);
		YAxis yAxis = mainChart.getAxisRight();
		// Landscape uses 4 right axis labels; portrait goes back to axisLabelCount, which is 8.
		if (isLandscape) {
			yAxis.setLabelCount(4, true);
		} else {
			yAxis.setLabelCount(axisLabelCount, true);
		}
		zoomButton.setImageResource(isLandscape ? R.drawable.ic_action_holo_zoomout_drak : R
				.drawable.ic_action_holo_zoomin_drak);
		tradeDataPanel.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
		actionPanel.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_quotes_layout);
		// The quote parcel is read from the intent here and again in the click handler and in
		// loadTimezoneQuotes.
		QuotesEntity quotesEntity = Parcels.unwrap(getIntent()
				.getParcelableExtra("com.ralrenex.mobile.KEY_EXTRA_DATA"));
		setToolbarTitle(quotesEntity.name);
		// The DAO must exist before refreshOptionalState queries it.
		quotesDao = new QuotesDao(this);
		socketManager = SocketManager.newInstance();
		refreshOptionalState(quotesEntity.code);
		updatePriceViews(quotesEntity);
		initPeriodMillis();
		((RadioButton) chartSwitchGroup.findViewById(R.id.action_chart_macd)).setChecked(true);
		progressDialog = MaterialProgressDialog.getInstance(this);
		progressDialog.setProgressStyle(true);
		progressDialog.setProgressMessage(R.string
						.message_progress_common)
				.setProgressDialogCancelable(true);
		progressDialog.show();
		// Type 5 is the same period buildTimezoneItems marks selected (position 4), so the popup
		// and the first load agree; periodMillis gives it a 10 day span.
		loadTimezoneQuotes(new TimeZoneEntity("1H", 5));
	}

	@Override protected void onStart() {
		super.onStart();
		// Forwards the start to the socket manager; paired with the socketManager.onStop call in
		// onStop.
		socketManager.onResume();
	}

	@Override protected void onStop() {
		super.onStop();
		socketManager.onStop();
	}

	@Override protected void setupViews() {
		buyDirectionView = (TextView) findViewById(R.id.text_buy_direction);
		buyPriceView = (TextView) findViewById(R.id.text_buy_price);
		buyPanel = (LinearLayout) findViewById(R.id.text_buy_panel);
		sellPanel = (LinearLayout) findViewById(R.id.text_sel_panel);
		sellDirectionView = (TextView) findViewById(R.id.text_sell_direction);
		sellPriceView = (TextView) findViewById(R.id.text_sell_price);
		priceLimitView = (TextView) findViewById(R.id.text_price_limit);
		absolutePriceView = (TextView) findViewById(R.id.text_absolute_price);
		highestPriceView = (TextView) findViewById(R.id.text_current_highest);
		minimumPriceView = (TextView) findViewById(R.id.text_current_minimum);
		ma5View = (TextView) findViewById(R.id.text_ma_5);
		ma10View = (TextView) findViewById(R.id.text_ma_10);
		ma20View = (TextView) findViewById(R.id.text_ma_20);
		zoomButton = (ImageButton) findViewById(R.id.action_screen_zoom);
		zoomButton.setOnClickListener(buttonClickListener);
		timezoneButton = (TextView) findViewById(R.id.action_time_zone);
		timezoneButton.setOnClickListener(buttonClickListener);
		mainChart = (AppCombinedChart) findViewById(R.id.chart_combined);
		subChart = (AppCombinedChart) findViewById(R.id.chart_combined_counterpart);
		// The sub chart gets two fewer right axis labels, 6 against the main chart's 8.
		setupChart(mainChart, axisLabelCount);
		setupChart(subChart, axisLabelCount - 2);
		chartSwitchGroup = (RadioGroup) findViewById(R.id.action_chart_switchs);
		chartSwitchGroup.setOnCheckedChangeListener(switchListener);
		tradeDataPanel = (LinearLayout) findViewById(R.id.trade_data_panel);
		actionPanel = (LinearLayout) findViewById(R.id.action_panel);
		optionalButton = (FancyButton) findViewById(R.id.action_add_optional);
		optionalButton.setOnClickListener(buttonClickListener);
		((FancyButton) findViewById(R.id.action_share_product)).setOnClickListener
				(buttonClickListener);
	}

	/**
	 * Builds three line sets from the series type: overlay values for K, K/D/J for KDJ and RSI
	 * 6/12/24 for RSI. Colours go by line position, and only the first line can be highlighted, so
	 * a touch selects one line value rather than three.
	 */
	private LineData buildChartSeries(ChartType type) {
		ArrayList<ArrayList<Entry>> lines = new ArrayList<>();
		for (int i = 0; i < 3; i++) lines.add(new ArrayList<Entry>());
		switch (type) {
			case K:
				fillPriceSeries(lines);
				break;
			case KDJ:
				fillKdjSeries(lines);
				break;
			case RSI:
				fillRsiSeries(lines);
				break;
		}
		int[] colors = new int[]{
				Color.rgb(255, 40, 137),
				Color.rgb(254, 157, 14),
				Color.rgb(37, 134, 215),
		};
		List<ILineDataSet> dataSets = new ArrayList<>();
		for (int i = 0, size = lines.size(); i < size; i++) {
			LineDataSet dataSet = new LineDataSet(lines.get(i), "");
			dataSet.setColor(colors[i]);
			dataSet.setHighlightEnabled(i == 0);
			dataSet.setDrawHorizontalHighlightIndicator(false);
			dataSet.setHighlightLineWidth(0.6f);
			dataSet.setHighLightColor(getResources().getColor(R.color.color_gray_light_content_text));
			dataSet.setLineWidth(1.1f);
			dataSet.setFillAlpha(65);
			dataSet.setDrawCircleHole(false);
			dataSet.setDrawValues(false);
			dataSet.setDrawCircles(false);
			dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
			dataSets.add(dataSet);
		}
		return new LineData(dataSets);
	}

	private void initPeriodMillis() {
		// oneDay is 86,400,000 and fits an int, but it is stored as long so the longer spans do
		// not overflow: type 9 is 3600 days, 311,040,000,000 ms, far above the int maximum.
		long oneDay = 1000 * 60 * 60 * 24;
		// Types 1 to 3 span 3 days, 4 spans 5, 5 spans 10, 6 spans 30, 7 spans 360, 8 spans 1800
		// and 9 spans 3600 days.
		periodMillis.put(1, oneDay * 3l);
		periodMillis.put(2, oneDay * 3l);
		periodMillis.put(3, oneDay * 3l);
		periodMillis.put(4, oneDay * 5l);
		periodMillis.put(5, oneDay * 10l);
		periodMillis.put(6, oneDay * 30l);
		periodMillis.put(7, oneDay * 30l * 12);
		periodMillis.put(8, 5L * oneDay * 30 * 12);
		periodMillis.put(9, 10L * oneDay * 30 * 12);
	}

	/**
	 * Fills the three MA labels for bar index using formatMovingAverage; called with the last bar
	 * after a load and with the touched bar on selection.
	 */
	private void updateMaLabels(int index) {
		Resources resource = getResources();
		ma5View.setText(resource.getString(R.string.format_label_ma5, formatMovingAverage(index, 5)));
		ma10View.setText(resource.getString(R.string.format_label_ma10, formatMovingAverage
				(index, 10)));
		ma20View.setText(resource.getString(R.string.format_label_ma20, formatMovingAverage
				(index, 20)));
	}

	private void setupTimezonePopup(View popupView) {
		RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayout.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		final List<TimeZoneEntity> dataList = buildTimezoneItems();
		final QuotesTimezoneAdapter timezoneAdapter = new QuotesTimezoneAdapter(dataList);
		timezoneAdapter.openLoadAnimation(4);
		timezoneAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Dismissing first fires the dismiss listener, which restores the system bars
				// before the new load starts.
				if (timezonePopup.isShowing()) {
					timezonePopup.dismiss();
				}
				TimeZoneEntity timeZoneEntity = timezoneAdapter.getItem(position);
				loadTimezoneQuotes(timeZoneEntity);
				// 更新数据
				for (int i = 0, count = timezoneAdapter.getItemCount(); i < count; i++) {
					timezoneAdapter.getItem(i).selected = i == position;
				}
				timezoneAdapter.notifyDataSetChanged();
			}
		});
		recyclerView.setAdapter(timezoneAdapter);
	}

	private void setupChart(CombinedChart chart, int yAxisRightCount) {
		chart.setBackgroundColor(Color.WHITE);
		chart.setDescription(null);
		chart.setNoDataText(getResources().getString(R.string.label_not_data));
		chart.setNoDataTextColor(getResources().getColor(R.color.color_gray_text));
		chart.setDrawBorders(false);
		ViewPortHandler viewPortHandler = chart.getViewPortHandler();
		// Horizontal zoom stays between 5x and 15x, and vertical scaling is turned off below, so
		// only the time axis zooms.
		viewPortHandler.setMaximumScaleX(15f);
		viewPortHandler.setMinimumScaleX(5f);
		chart.setScaleEnabled(true);
		chart.setDragEnabled(true);
		chart.setScaleYEnabled(false);
		chart.getLegend().setEnabled(false);
		chart.setDoubleTapToZoomEnabled(false);
		chart.animateX(1500);
		// Auto min/max rescales the Y axis to the bars in view as the user pans.
		chart.setAutoScaleMinMaxEnabled(true);
		chart.setDragDecelerationEnabled(false);
		// Each chart gets its own selection listener, which uses the chart id to decide which
		// chart to mirror onto.
		chart.setOnChartValueSelectedListener(new ChartSelectionListener(chart));
		chart.setOnChartGestureListener(new ChartGestureListener(chart,
				new CombinedChart[]{mainChart, subChart}));
		XAxis xAxis = chart.getXAxis();
		// Grid lines are drawn only on the main chart, checked by its view id.
		xAxis.setDrawGridLines(chart.getId() == R.id.chart_combined);
		xAxis.setGridColor(getResources().getColor(R.color.color_divider_line_gray));
		xAxis.enableGridDashedLine(10f, 10f, 0f);
		xAxis.setAxisLineColor(getResources().getColor(R.color.color_divider_line_gray));
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextColor(getResources().getColor(R.color.color_black_bottom_text));
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setLabelCount(5, true);
		// X labels are hidden on both charts; bar times appear only through the XAxisMarkerView on
		// the main chart.
		xAxis.setDrawLabels(false);
		YAxis yAxis = chart.getAxisLeft();
		yAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
		yAxis.setDrawLabels(false);
		yAxis.setDrawAxisLine(false);
		yAxis.setDrawGridLines(false);
		YAxis yAxis2 = chart.getAxisRight();
		yAxis2.setLabelCount(yAxisRightCount, true);
		yAxis2.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		yAxis2.setDrawGridLines(false);
		yAxis2.setAxisLineColor(getResources().getColor(R.color.color_divider_line_gray));
		yAxis2.setTextColor(getResources().getColor(R.color.color_black_bottom_text));
		yAxis2.setValueFormatter(new PriceAxisFormatter());
	}

	private void updatePriceViews(QuotesEntity entity) {
		// 价格
		buyPriceView.setText(FormatUtils.trimPrice(entity.buyPrice, entity.digits));
		sellPriceView.setText(FormatUtils.trimPrice(entity.selPrice, entity.digits));
		// 方向
		boolean isRise = entity.isRise == 1;
		int directionResId = isRise ? R.drawable.ic_action_arrow_drop_down_while : R.drawable
				.ic_action_arrow_drop_up_while;
		buyDirectionView.setCompoundDrawablesWithIntrinsicBounds(directionResId, 0, 0, 0);
		sellDirectionView.setCompoundDrawablesWithIntrinsicBounds(directionResId, 0, 0, 0);
		// 背景
		int colorResId = isRise ? R.color.k_red : R.color.k_green;
		int color = getResources().getColor(colorResId);
		buyPanel.setBackgroundColor(color);
		sellPanel.setBackgroundColor(color);
	}

	private void loadTimezoneQuotes(final TimeZoneEntity item) {
		timezoneButton.setText(item.name);
		// The previous socket is closed first, so only the newest listener writes into quotes.
		socketManager.closeSocket();
		final QuotesEntity targetQuotes = Parcels.unwrap(getIntent()
				.getParcelableExtra("com.ralrenex.mobile.KEY_EXTRA_DATA"));
		// The request key is passed as a JSON fragment appended to the socket URL.
		final String url = NetworkService.QUOTES_SOCKET_URL + "{\"key\":" +
				"\"YOUR_SOCKET_KEY\"}";
		Request request = socketManager.createConnection(url);
		socketManager.newSocketConnection(request, new SocketManager.SocketListener() {

			// Progress of the request sequence: 0 before the connection asks for data, 1 waiting
			// for history, 2 history shown and day ticks due, 3 day ticks received and ping due, 4
			// handling pushed prices.
			private int step = 0;
			// The two most recent day ticks: index 0 is the previous day, whose close is the
			// change base, and index 1 is the current day, whose open seeds the day extremes.
			private ArrayList<QuoteTick> tickList = new ArrayList<>();
			private final Gson gson = new Gson();

			@Override public void onRequestNewDatas(WebSocket webSocket, String msg) {
				// 当前时间
				long currentTimeMillis = System.currentTimeMillis();
				long periodTime = periodMillis.get(item.type);
				long startSec = (currentTimeMillis - periodTime) / 1000;
				String quotesData = "{\"code\":\"033\",\"data\":{\"symbolId\":\"" + targetQuotes
						.symbolId + "\",\"symbol\":\"" + targetQuotes.code + "\",\"type\":\"" +
						item.type + "\",\"startDate\":\"" + startSec + "\",\"endDate\":\"" + currentTimeMillis / 1000 + "\"}}";
				webSocket.send(quotesData);
				// The next QUOTES_DETAIL message is then taken as the history reply.
				step = 1;
			}

			// 请求一天数据
			private void requestDayData(WebSocket webSocket) {
				// Subtracting the current hour and minute moves now back to the start of today,
				// keeping the seconds; going back one more day gives yesterday's start. At
				// 14:37:20 this gives 00:00:20 yesterday.
				long currentTimeMillis = System.currentTimeMillis();
				Calendar calendar = Calendar.getInstance();
				long dayHourMillis = calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
				long minuteMillis = calendar.get(Calendar.MINUTE) * 60 * 1000;
				calendar.setTimeInMillis(currentTimeMillis - (dayHourMillis + minuteMillis));
				calendar.add(Calendar.DATE, -1);
				long dayStartMillis = calendar.getTimeInMillis();
				String quotesData = "{\"code\":\"033\",\"data\":{\"symbolId\":\"" + targetQuotes
						.symbolId + "\",\"symbol\":\"" + targetQuotes.code + "\",\"type\":\"7\",\"startDate\":\"" + dayStartMillis / 1000 + "\",\"endDate\":\"" + currentTimeMillis / 1000 + "\"}}";
				webSocket.send(quotesData);
			}

			// 发送行情数据请求通知
			private void sendPing(WebSocket webSocket) {
				String quotesRequest = "{\"code\":\"002\"}";
				webSocket.send(quotesRequest);
			}

			@Override public void onHeartbeat(WebSocket webSocket) {
				// Heartbeats drive the later requests: step 2 asks for day ticks and step 3 sends
				// the ping; at other steps a heartbeat sends nothing.
				switch (step) {
					case 2:
						requestDayData(webSocket);
						break;
					case 3:
						sendPing(webSocket);
						break;
				}
			}

			@Override public void onHandleMessage(String msg, SocketManager.Behavior behavior, boolean
					isPush) {
				switch (step) {
					case 1:
						// Any message at step 1 closes the spinner, even one of another behaviour;
						// only QUOTES_DETAIL moves on.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// 行情数据
						if (behavior == SocketManager.Behavior.QUOTES_DETAIL) {
							quotes.clear();
							List<QuoteTick> dataList = gson.fromJson(msg, new TypeToken<List<QuoteTick>>() {
										}
											.getType());
							// main chart
							quotes.addAll(dataList);
							// tickTimes is rebuilt in step with quotes so the x marker labels
							// match the new bars.
							tickTimes.clear();
							for (QuoteTick quoteTick : quotes) {
								tickTimes.add(quoteTick.time);
							}
							updateCandleData();
							updateMainChart();
							// sub chart
							switchListener.onCheckedChanged(chartSwitchGroup, chartSwitchGroup
									.getCheckedRadioButtonId());
							updateSubChart();
							syncChartOffsets();
							step = 2;
						}
						break;
					case 2:
						// Any message at step 2 is parsed as day ticks; with fewer than two, the
						// labels stay as they were and step 4 ignores price pushes.
						tickList.clear();
						List<QuoteTick> datalist = gson.fromJson(msg, new
								TypeToken<List<QuoteTick>>() {
								}.getType());
						tickList.addAll(datalist);
						if (tickList.size() >= 2) {
							QuoteTick current = tickList.get(1);
							QuoteTick previous = tickList.get(0);
							// Before any push arrives, the intent's buy price is used as the
							// current price.
							updateChangeLabels(targetQuotes.buyPrice, previous.close, current.open,
									targetQuotes.digits);
						}
						step = 3;
						break;
					case 3:
						// One message after the ping is passed over without handling before pushes
						// are processed.
						step = 4;
						break;
					case 4:
						if (tickList.size() < 2) return;
						if (behavior == SocketManager.Behavior.QUOTES) {
							List<QuotesEntity> entities = gson.fromJson(msg, new
									TypeToken<List<QuotesEntity>>() {
									}.getType());
							for (QuotesEntity entity : entities) {
								// Pushes may carry many symbols; only entries whose code matches
								// this quote update the panels and labels.
								if (entity.code.equals(targetQuotes.code)) {
									updatePriceViews(entity);
									QuoteTick current = tickList.get(1);
									QuoteTick previous = tickList.get(0);
									updateChangeLabels(entity.buyPrice, previous.close, current.open,
											entity.digits);
								}
							}
						}
						break;
				}
			}

			// On failure only the spinner is closed; step stays where it was.
			@Override public void onHandleFailure(int code, String message) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		});
	}

	private void refreshOptionalState(String symbolName) {
		QuotesEntity results = quotesDao.queryBySymbolName(QuotesAbsFragment.QuotesType
				.OPTIONAL.getName(), symbolName);
		updateOptionalButton(results != null);
	}

	private void updateChangeLabels(String buyPrice, double currentZeroPrice, double dayOpen,
	                                int digits) {
		Resources resources = getResources();
		// A null buy price counts as 0.
		double currentPrice = Double.parseDouble(buyPrice != null ? buyPrice : "0");
		// The change is taken relative to the previous close: a buy price of 101.5 against a close
		// of 100 gives a ratio of 1.015, shown as "+1.50%", and an absolute change of "+1.50".
		double price = currentPrice / currentZeroPrice;
		double priceLimit = (price - 1) * 100;
		int priceLimitColor = priceLimit < 0 ? R.color.k_red : R.color.k_green;
		DecimalFormat decimalFormat = new DecimalFormat("###,###,##0.00");
		// The pattern keeps two minimum fraction digits; with digits 5, 1.23456 shows in full,
		// while a digits value under 2 also lowers the minimum, since DecimalFormat keeps min at
		// or below max.
		decimalFormat.setMaximumFractionDigits(digits);
		priceLimitView.setTextColor(resources.getColor(priceLimitColor));
		priceLimitView.setText(String.format("%1$s%2$s%%", priceLimit > 0 ? "+" : "",
				decimalFormat.format(priceLimit)));
		// 绝对变动
		double absolutePrice = currentPrice - currentZeroPrice;
		int absolutePriceColor = absolutePrice < 0 ? R.color.k_red : R.color.k_green;
		absolutePriceView.setTextColor(resources.getColor(absolutePriceColor));
		absolutePriceView.setText(String.format("%1$s%2$s", absolutePrice > 0 ? "+" : "",
				decimalFormat.format(absolutePrice)));
		// 本日最高
		highestPrice = highestPrice == 0 ? dayOpen : highestPrice;
		highestPrice = currentPrice > highestPrice ? currentPrice : highestPrice;
		highestPriceView.setText(resources.getString(R.string.format_current_highest_price, decimalFormat
				.format(highestPrice)));
		// 本日最低
		lowestPrice = lowestPrice == 0 ? dayOpen : lowestPrice;
		lowestPrice = currentPrice < lowestPrice ? currentPrice : lowestPrice;
		minimumPriceView.setText(resources.getString(R.string.format_current_minimum_price, decimalFormat
				.format(lowestPrice)));
	}

	/**
	 * Copies each bar's three overlay values into the three lines, with the bar index as x.
	 */
	private void fillPriceSeries(ArrayList<ArrayList<Entry>> lines) {
		for (int i = 0, size = quotes.size(); i < size; i++) {
			QuoteTick tick = quotes.get(i);
			lines.get(0).add(new Entry(i, tick.firstOverlay));
			lines.get(1).add(new Entry(i, tick.secondOverlay));
			lines.get(2).add(new Entry(i, tick.thirdOverlay));
		}
	}

	private void updateOptionalButton(boolean isAdded) {
		if (isAdded) {
			optionalButton.setIconResource(R.drawable.ic_action_holo_added_drak);
			optionalButton.setTextColor(getResources().getColor(R.color.color_gray_text));
			optionalButton.setText(getResources().getString(R.string.label_added));
		} else {
			optionalButton.setIconResource(R.drawable.ic_action_holo_add_drak);
			optionalButton.setTextColor(getResources().getColor(R.color.color_gray_light_content_text));
			optionalButton.setText(getResources().getString(R.string.label_add_optional));
		}
		optionalButton.invalidate();
	}

	// Returns the highest high and the lowest low in [start, end]
	private Float[] getPriceRange(int start, int end) {
		// A window reaching before the first bar is clipped to start at 0; end must be a valid
		// index into quotes.
		if (start < 0) start = 0;
		float highest = quotes.get(start).high;
		float lowest = quotes.get(start).low;
		for (int i = start; i <= end; i++) {
			QuoteTick quoteTick = quotes.get(i);
			highest = highest > quoteTick.high ? highest : quoteTick.high;
			lowest = lowest < quoteTick.low ? lowest : quoteTick.low;
		}
		return new Float[]{highest, lowest};
	}

	/**
	 * RSI over the last N bars ending at each index, windows clipped at the start. With gains of 3
	 * and losses of 1 the value is 75; with no losses, including bar 0 which has no moves, it is
	 * 100.
	 */
	private ArrayList<Entry> buildRatioSeries(int N) {
		ArrayList<Entry> dataList = new ArrayList<>();
		for (int i = 0, size = quotes.size(); i < size; i++) {
			Float[] values = sumPriceMoves(i - N + 1, i);
			float gains = values[0];
			float losses = values[1];
			float rsi = losses == 0 ? 100 : (gains / (gains + losses)) * 100;
			dataList.add(new Entry(i, rsi));
		}
		return dataList;
	}

	private void shareScreenshot() {
		// The action panel's height is passed along with the root view to build the screenshot.
		Bitmap bitmap = AnimHelper.getScreenshotBitmap(findViewById(R.id.rootview_layout),
				findViewById(R.id.action_panel).getHeight());
		Bitmap bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bottom_share);
		Drawable drawable = getResources().getDrawable(R.drawable
				.ic_action_navigation_arrow_back);
		Bitmap finalBitmap = AnimHelper.embellishSplit(this, bitmap, bottomBitmap, true,
				drawable.getIntrinsicWidth() * 2, drawable.getIntrinsicHeight(), 0, AnimHelper
						.getStatusbarHeight(this) - 5, Color.WHITE);
		// The stored image path is handed to SharePopup together with the type "img".
		String imagePath = new Utils().saveBitmapToDeviceCache(this, finalBitmap);
		Bundle extra = new Bundle();
		extra.putString("com.ralrenex.mobile.KEY_EXTRA_TYPE", "img");
		extra.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", imagePath);
		SharePopup.newInstance(this, extra).show(findViewById(R.id.rootview_layout));
	}

	private void fillKdjSeries(ArrayList<ArrayList<Entry>> lines) {
		int size = quotes.size();
		if (size == 0) return;
		// K and D start at 50 and are smoothed with weights 2/3 of the old value and 1/3 of the
		// new.
		float k = 50;
		float d = 50;
		float high = 0, low = 0;
		if (size > 0) {
			high = quotes.get(0).high;
			low = quotes.get(0).low;
		}
		for (int i = 0; i < size; i++) {
			QuoteTick tick = quotes.get(i);
			if (i > 0) {
				// From bar 1 on, the range is the high and low over the last 9 bars, clipped at
				// the first bar; bar 0 uses its own high and low.
				Float[] values = getPriceRange(i - 9 + 1, i);
				high = values[0];
				low = values[1];
			}
			// RSV places the close within the range from 0 to 100, and is 0 when high equals low
			// to avoid dividing by zero.
			float rsv = low != high ? (((tick.close - low) / (high - low)) * 100) : 0;
			// Example with k and d at 50 and RSV 80: k becomes 33.33 + 26.67 = 60, d becomes 33.33
			// + 20 = 53.33, and j is 3*60 - 2*53.33 = 73.33.
			k = (k * 2 / 3) + (rsv / 3);
			d = (d * 2 / 3) + (k / 3);
			float j = (3 * k) - (2 * d);
			// J alone is clamped to 0 through 100; K and D stay within that range because they are
			// weighted averages of values inside it.
			j = j < 0 ? 0 : j;
			j = j > 100 ? 100 : j;
			lines.get(0).add(new Entry(i, k));
			lines.get(1).add(new Entry(i, d));
			lines.get(2).add(new Entry(i, j));
		}
	}

	private void setImmersiveBarVisible(boolean visible) {
		// Visible shows all bars and fits the system windows; otherwise only the status bar is
		// hidden and the content no longer fits the system windows.
		mImmersionBar.hideBar(visible ? BarHide.FLAG_SHOW_BAR : BarHide
				.FLAG_HIDE_STATUS_BAR)
				.fitsSystemWindows(visible)
				.init();
	}

	/**
	 * The window is clamped to start at 0, and moves are counted from startIndex + 1 to
	 * currentIndex. A zero move goes into losses but adds nothing, and losses stays at or above 0.
	 */
	private Float[] sumPriceMoves(int startIndex, int currentIndex) {
		if (startIndex < 0) {
			startIndex = 0;
		}
		float gains = 0;
		float losses = 0;
		for (int i = startIndex; i <= currentIndex; i++) {
			if (i > startIndex) {
				float move = quotes.get(i).close - quotes.get(i - 1).close;
				if (move > 0) {
					gains = gains + move;
				} else {
					losses = losses - move;
				}
				losses = Math.abs(losses);
			}
		}
		return new Float[]{gains, losses};
	}

	/**
	 * Averages the closes of the barCount entries before index, not counting the entry at
	 * index. For index 7 and barCount 5 this takes entries 2 to 6, and for index 3 entries 0
	 * to 2. Index 0, with no entry before it, and an index outside quotes give "0.000".
	 */
	private String formatMovingAverage(int index, int barCount) {
		if (index >= 0 && index < quotes.size()) {
			// subList shares the quotes storage, so this reads the bars directly without copying
			// them.
			List<QuoteTick> dataList = index < barCount ? quotes.subList(0, index) : quotes
					.subList(index - barCount, index);
			float sum = 0;
			for (QuoteTick tick : dataList) {
				sum += tick.close;
			}
			return priceFormat.format(dataList.isEmpty() ? 0 : sum / dataList.size());
		}
		return "0.000";
	}

	private List<TimeZoneEntity> buildTimezoneItems() {
		List<TimeZoneEntity> dataList = new ArrayList<>();
		String[] items = getResources().getStringArray(R.array.quotes_timezone_items);
		for (int i = 0, size = items.length; i < size; i++) {
			String item = items[i];
			TimeZoneEntity timeZoneEntity = new TimeZoneEntity();
			timeZoneEntity.name = item;
			// type is the 1-based position, which is the key used to look up periodMillis, and
			// position 4 (type 5) starts out selected.
			timeZoneEntity.type = i + 1;
			timeZoneEntity.selected = i == 4;
			dataList.add(timeZoneEntity);
		}
		return dataList;
	}

	private void fillRsiSeries(ArrayList<ArrayList<Entry>> lines) {
		// Lines are RSI over 6, 12 and 24 bars, in the colour order of buildChartSeries.
		lines.get(0).addAll(buildRatioSeries(6));
		lines.get(1).addAll(buildRatioSeries(12));
		lines.get(2).addAll(buildRatioSeries(24));
	}

	@SuppressLint("RestrictedApi") private void setActionBarVisible(boolean visible) {
		android.support.v7.app.ActionBar action = getSupportActionBar();
		// Hiding and showing the action bar are animated.
		action.setShowHideAnimationEnabled(true);
		if (visible) {
			action.show();
		} else {
			action.hide();
		}
	}

	private void updateMainChart() {
		if (quotes.isEmpty()) return;
		updateMaLabels(quotes.size() - 1);
		// Candles are drawn first and lines after them, so the overlay lines sit on top.
		mainChart.setDrawOrder(new CombinedChart.DrawOrder[]{
				CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE
		});
		XAxisMarkerView xAxisMarker = new XAxisMarkerView(this, tickTimes);
		ValueMarkerView valueMarker = new ValueMarkerView(this);
		LineMarkerView lineMarker = new LineMarkerView(this);
		mainChart.setMarkers(xAxisMarker, valueMarker, lineMarker);
		XAxis axis = mainChart.getXAxis();
		// Starting the axis at -0.5 and ending it at size leaves room for half a candle at each
		// end of indices 0 to size-1.
		axis.setAxisMinimum(-0.5f);
		axis.setAxisMaximum(quotes.size());
		mainChart.setData(combinedData);
		mainChart.invalidate();
		if (!quotes.isEmpty()) {
			// Scrolls to the newest bar so the latest data is in view.
			mainChart.moveViewToX(quotes.size() - 1);
		}
	}

	/**
	 * Does not set data; it expects the sub chart data to have been replaced already by
	 * updateMacdData, showKdjChart or showRsiChart.
	 */
	private void updateSubChart() {
		ValueMarkerView valueMarker = new ValueMarkerView(this);
		LineMarkerView lineMarker = new LineMarkerView(this);
		XAxis axis = subChart.getXAxis();
		// Uses the same x range as the main chart, so a bar index sits at the same horizontal spot
		// on both charts.
		axis.setAxisMinimum(-0.5f);
		axis.setAxisMaximum(quotes.size());
		subChart.setMarkers(valueMarker, lineMarker);
		subChart.invalidate();
		if (!quotes.isEmpty()) {
			subChart.moveViewToX(quotes.size() - 1);
		}
	}

	/**
	 * Does nothing on empty data, so the previous candles stay in place. Otherwise it replaces the
	 * candle and MA line parts of the shared combinedData.
	 */
	private void updateCandleData() {
		ArrayList<CandleEntry> entries = new ArrayList<>();
		int size = quotes.size();
		if (size == 0) return;
		for (int i = 0; i < size; i++) {
			QuoteTick tick = quotes.get(i);
			entries.add(new CandleEntry(i, tick.high, tick.low, tick.open, tick.close));
		}
		CandleDataSet candleDataSet = new CandleDataSet(entries, "");
		candleDataSet.setDrawIcons(false);
		candleDataSet.setHighlightEnabled(true);
		candleDataSet.setDrawHorizontalHighlightIndicator(false);
		candleDataSet.setHighLightColor(getResources().getColor(R.color.color_gray_light_content_text));
		candleDataSet.setHighlightLineWidth(0.6f);
		candleDataSet.setBarSpace(0.2f);
		candleDataSet.setDrawValues(false);
		candleDataSet.setShadowColorSameAsCandle(true);
		candleDataSet.setDecreasingColor(Color.rgb(48, 193, 150));
		candleDataSet.setDecreasingPaintStyle(Paint.Style.FILL);
		candleDataSet.setIncreasingColor(Color.rgb(226, 76, 78));
		candleDataSet.setIncreasingPaintStyle(Paint.Style.FILL);
		CandleData candleData = new CandleData(candleDataSet);
		combinedData.setData(candleData);
		// setData replaces only the data of matching type, so the candle set and the overlay line
		// set coexist in the one combinedData.
		combinedData.setData(buildChartSeries(ChartType.K));
	}

	private void updateMacdData() {
		int size = quotes.size();
		if (size == 0) return;
		ArrayList<BarEntry> barEntries = new ArrayList<>();
		int green = Color.rgb(48, 193, 150);
		int red = Color.rgb(226, 76, 78);
		int[] colors = new int[size];
		// EMA12 and EMA26 start from the first close; DEA starts at 0.
		float ema12 = 0, ema26 = 0, dea = 0;
		for (int i = 0; i < size; i++) {
			QuoteTick tick = quotes.get(i);
			float close = tick.close;
			if (i == 0) {
				ema26 = ema12 = close;
			} else {
				// EMA smoothing factors are 2/13 for 12 bars, 2/27 for 26 bars and 2/10 for DEA.
				ema12 = (ema12 * 11 / 13) + close * 2 / 13;
				ema26 = (ema26 * 25 / 27) + close * 2 / 27;
			}
			float diff = ema12 - ema26;
			// macd dea
			dea = (dea * 8 / 10) + diff * 2 / 10;
			// On bar 0 both EMAs equal the close, so diff, DEA and the bar are all 0, and a zero
			// bar is coloured green.
			float macd = diff - dea;
			colors[i] = macd >= 0 ? green : red;
			barEntries.add(new BarEntry(i, macd));
		}
		BarDataSet macdDataSet = new BarDataSet(barEntries, "");
		macdDataSet.setHighLightAlpha(255);
		macdDataSet.setHighlightEnabled(true);
		macdDataSet.setHighLightColor(getResources().getColor(R.color.color_gray_light_content_text));
		macdDataSet.setDrawValues(false);
		macdDataSet.setColors(colors);
		BarData barData = new BarData(macdDataSet);
		// A local CombinedData is used here, not the main chart's field, so the two charts never
		// share data.
		CombinedData combinedData = new CombinedData();
		combinedData.setData(barData);
		subChart.setData(combinedData);
	}

	private void showKdjChart() {
		// line
		CombinedData combinedData = new CombinedData();
		combinedData.setData(buildChartSeries(ChartType.KDJ));
		subChart.setData(combinedData);
	}

	private void showRsiChart() {
		// line
		CombinedData combinedData = new CombinedData();
		combinedData.setData(buildChartSeries(ChartType.RSI));
		subChart.setData(combinedData);
	}

	/**
	 * The chart with the smaller offset gets the difference as extra offset, so both plot areas
	 * start and end at the same x. With a main left offset of 40 px and a sub offset of 30 px, the
	 * sub chart gets 10 px converted to dp.
	 */
	private void syncChartOffsets() {
		float leftOffset = mainChart.getViewPortHandler().offsetLeft();
		float rightOffset = mainChart.getViewPortHandler().offsetRight();
		float leftOffset2 = subChart.getViewPortHandler().offsetLeft();
		float rightOffset2 = subChart.getViewPortHandler().offsetRight();
		if (leftOffset2 < leftOffset) {
			float value = leftOffset - leftOffset2;
			subChart.setExtraLeftOffset(Utils.convertPixelsToDp(value));
		} else {
			float value = leftOffset2 - leftOffset;
			mainChart.setExtraLeftOffset(Utils.convertPixelsToDp(value));
		}
		if (rightOffset2 < rightOffset) {
			float value = rightOffset - rightOffset2;
			subChart.setExtraRightOffset(Utils.convertPixelsToDp(value));
		} else {
			float value = rightOffset2 - rightOffset;
			mainChart.setExtraRightOffset(Utils.convertPixelsToDp(value));
		}
	}

	private enum ChartType {
		K,
		KDJ,
		RSI
	}

	/**
	 * Formats right axis values with priceFormat, so axis prices always show three decimals.
	 */
	private class PriceAxisFormatter implements IAxisValueFormatter {

		@Override public String getFormattedValue(float value, AxisBase axis) {
			return priceFormat.format(value);
		}
	}

	/**
	 * Mirrors a selection on one chart onto the other, using the chart id to tell which one it
	 * serves.
	 */
	private class ChartSelectionListener implements OnChartValueSelectedListener {

		private CombinedChart chart;

		private ChartSelectionListener(CombinedChart chart) {
			this.chart = chart;
		}

		@Override public void onNothingSelected() {
			// Clears the highlight on this chart only; the other chart keeps its highlight.
			chart.highlightValue(null);
		}

		@Override public void onValueSelected(Entry e, Highlight h) {
			Highlight xHighlight = new Highlight(h.getX(), h.getY(), h.getDataSetIndex());
			xHighlight.setTouchY
					(h.getTouchY() - chart.getHeight());
			Highlight yHighlight = new Highlight(h.getX(), h.getY(), h.getDataSetIndex());
			// The data index is copied so the combined chart highlights the matching data type,
			// not only the x position.
			yHighlight.setDataIndex(h.getDataIndex());
			switch (chart.getId()) {
				case R.id.chart_combined:
					// Selecting on the main chart also moves the MA labels to the touched bar.
					updateMaLabels((int) e.getX());
					subChart.highlightValues(new Highlight[]{yHighlight});
					break;
				case R.id.chart_combined_counterpart:
					QuotesActivity.this.mainChart.highlightValues(new Highlight[]{yHighlight});
					break;
			}
		}
	}
}
