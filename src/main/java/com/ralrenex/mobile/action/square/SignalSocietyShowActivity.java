/*
 * Displays the details of one trading signal, identified by a trade id from the launching intent.
 * On creation it requests the detail once, and the success callback binds the header texts and
 * builds two tabs, statement and trades, which both receive the wrapped detail and the trade id.
 * Storing the detail also re-runs options menu creation, so the share action appears only once
 * data exists. Choosing share requires a logged-in user and opens a SharePopup with a web-page
 * link, a title and a profit description built from the detail.
 */
package com.ralrenex.mobile.action.square;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.action.follow.DataStatementFragment;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.SocietyDetailEntity;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.util.FormatUtils;
import com.ralrenex.mobile.view.SharePopup;

import org.parceler.Parcels;

import java.text.DecimalFormat;
import java.util.Locale;

public class SignalSocietyShowActivity extends BaseImmersiveActivity {

    private CollapsingToolbarLayout toolbarLayout;

    private TextView sourceView;
    private TextView descView;
    private TextView winProbabilityView;
    private TextView rateProbabilityView;
    private TextView totalProfitView;

    private ViewPager viewPager;
    private SmartTabLayout tabLayout;

    /**
     * Groups digits with commas and always shows two decimals: 1234567.891 becomes 1,234,567.89
     * and 0.5 becomes 0.50.
     */
    private final DecimalFormat amountFormat = new DecimalFormat("###,###,###,##0.00");

    /**
     * Null until the detail request succeeds; both the options menu and the share action depend on
     * it.
     */
    private SocietyDetailEntity detail;

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_society_show_layout);
        this.loadDetail();
    }

    private void loadDetail() {

        // Kept final so the success callback can pass the same id to the tab fragments.
        final String tradeId = getIntent().getStringExtra("com.ralrenex.mobile.KEY_EXTRA_DATA_ID");

        NetworkService.newInstance(this)
                .onPost("bind/signalDetailStatic")
                .addParams("tradeId", tradeId)
                .onGetRequest(new ObjectCallback<SocietyDetailEntity>(SocietyDetailEntity.class) {
            @Override
            public void onError(Response<SocietyDetailEntity> response) {
                super.onError(response);
            }

            @Override
            public void onSuccess(Response<SocietyDetailEntity> response) {
                SocietyDetailEntity entity = response.body();
                bindDetail(entity);

                // The pager is created only after the detail arrives, so the tabs stay empty until
                // then. Both fragments get this same bundle.
                Bundle bundle = new Bundle();
                bundle.putParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA", Parcels.wrap(entity));
                bundle.putString("com.ralrenex.mobile.KEY_EXTRA_DATA_ID", tradeId);

                FragmentPagerItemAdapter pagerAdapter = new FragmentPagerItemAdapter(
                        getSupportFragmentManager(), FragmentPagerItems.with(SignalSocietyShowActivity.this)
                        .add(R.string.navigation_tab_statement, DataStatementFragment.class, bundle)
                        .add(R.string.navigation_tab_trade, OrderDetailFragment.class, bundle)
                        .create());

                viewPager.setAdapter(pagerAdapter);
                tabLayout.setViewPager(viewPager);
            }
        }.showProgressDialog(this, R.string.message_progress_common), NetworkService.NetworkDomType.SECIETY);
    }

    /**
     * Called from the success callback. It stores the detail and calls invalidateOptionsMenu so
     * that onCreateOptionsMenu runs again and can now inflate the share menu.
     */
    private void bindDetail(SocietyDetailEntity detail) {

        this.detail = detail;
        invalidateOptionsMenu();

        String emptyStyle = getResources().getString(R.string.message_empty_style);
        // A null or empty style falls back to the message_empty_style text, and either way it is
        // shown after a leading #.
        String tradeStyle = TextUtils.isEmpty(detail.tradeStyle) ? emptyStyle : detail.tradeStyle;
        descView.setText(String.format(Locale.getDefault(), "#%s", tradeStyle));

        Resources resources = getResources();
        int accentColor = resources.getColor(R.color.red_style1);
        int textSize = resources.getDimensionPixelSize(R.dimen.sp_13);

        // The collapsing toolbar shows the name only when collapsed, because setupViews makes the
        // expanded title transparent, so sourceView repeats the name in the header.
        toolbarLayout.setTitle(detail.tradeName);
        sourceView.setText(detail.tradeName);

        // Each value is formatted into its label string. FormatUtils.arrangeContentStyle then
        // styles the span from the start up to getStringLength(...) characters before the end.
        // Here the win rate span is black.
        String winText = resources.getString(R.string.format_label_win_probability_f, amountFormat.format(detail.winprecent));
        SpannableString spannableString = FormatUtils.arrangeContentStyle(winText,
                0, winText.length() - FormatUtils.getStringLength(R.string.format_label_win_probability_f),
                Color.BLACK, textSize, Typeface.NORMAL);
        winProbabilityView.setText(spannableString);

        // profitLv is scaled by 100 before formatting, so 0.1234 becomes 12.34, and its span uses
        // the red accent color.
        String rateText = resources.getString(R.string.format_label_rate_probability_p, amountFormat.format(detail.profitLv * 100.0));
        spannableString = FormatUtils.arrangeContentStyle(rateText,
                0, rateText.length() - FormatUtils.getStringLength(R.string.format_label_rate_probability_p),
                accentColor, textSize, Typeface.NORMAL);
        rateProbabilityView.setText(spannableString);

        // The total profit uses the blue accent color instead, with the same text size and style.
        accentColor = resources.getColor(R.color.colorAccentTextBlue);
        String profitTotal = resources.getString(R.string.format_label_total_pl, amountFormat.format(detail.incomeRateAll));
        spannableString = FormatUtils.arrangeContentStyle(profitTotal,
                0, profitTotal.length() - FormatUtils.getStringLength(R.string.format_label_total_pl),
                accentColor, textSize, Typeface.NORMAL);
        totalProfitView.setText(spannableString);
    }

    @Override
    protected void setupViews() {
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        toolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.actionbar_text_color));
        toolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
        // setElevation exists only from Lollipop on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarLayout.setElevation(0);
        }

        this.sourceView = (TextView) findViewById(R.id.text_signal_source);
        this.descView = (TextView) findViewById(R.id.text_signal_desc);

        this.winProbabilityView = (TextView) findViewById(R.id.text_win_probability);
        this.rateProbabilityView = (TextView) findViewById(R.id.text_rate_probability);
        this.totalProfitView = (TextView) findViewById(R.id.text_total_profit_loss);

        this.viewPager = (ViewPager) findViewById(R.id.signal_show_views_container);
        this.tabLayout = (SmartTabLayout) findViewById(R.id.tabs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Before the detail loads, no items are added; the invalidateOptionsMenu call in
        // bindDetail rebuilds the menu afterwards.
        if (detail != null)
            getMenuInflater().inflate(R.menu.menu_actions_society_show, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes straight to the base class, so back navigation works without a login.
        if (item.getItemId() == android.R.id.home)
            return super.onOptionsItemSelected(item);

        // Any other item shows a not-logged-in toast when there is no login. Sharing also needs
        // the detail, because the link uses its resultTradeId and brokeralias together with the
        // user's unquineCode.
        if (!UserEntity.checkLoginState()) {
            Toasts.showAlertToast(this, R.string.label_not_login);
        } else {
            int id = item.getItemId();
            if (detail != null && id == R.id.actionbar_item_share) {

                UserEntity entity = UserEntity.getUserData();
                String shareLink = "http://m.share.example/".concat("blank.html?page=signalbankdetail&tradeId="+detail.resultTradeId+"&brokerAlias="+detail.brokeralias+"&uniqueCode="+entity.unquineCode);

                Bundle args = new Bundle();
                String title = getResources().getString(R.string.format_signal_share_title, detail.tradeName);
                // The share description carries totalProfit in the two-decimal grouped format, not
                // the incomeRateAll shown in the header.
                String content = amountFormat.format(detail.totalProfit);
                String description = getResources().getString(R.string.format_signal_share_desc, content);

                args.putString("com.ralrenex.mobile.KEY_EXTRA_TYPE", "webpage");
                args.putString("com.ralrenex.mobile.KEY_EXTRA_DATA", shareLink);
                args.putString("com.ralrenex.mobile.KEY_EXTRA_TITLE", title);
                args.putString("com.ralrenex.mobile.KEY_EXTRA_CONTENT", description);

                // The popup is anchored to the coordinator layout view.
                SharePopup.newInstance(this, args).show(findViewById(R.id.coordinator_layout));
            }
        }

        // Every path, the share path included, returns the base handler's result.
        return super.onOptionsItemSelected(item);
    }

}
