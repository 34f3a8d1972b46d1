/*
 * Binds each closed trade order into one expandable row layout. convert casts the item, and
 * bindHistoryItem fills the always-visible summary and the collapsible details. It then sets the
 * expanded or collapsed state from the entity's isExpaned flag. Taps on the header area are
 * forwarded as child clicks, so toggling the flag and rebinding is left to the listener.
 */
package com.ralrenex.mobile.adapter.trade;

import android.content.res.Resources;
import android.view.animation.OvershootInterpolator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.TradeOrderEntity;
import com.ralrenex.mobile.util.FormatUtils;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class TradeHistoryAdapter extends BaseQuickAdapter {

    public TradeHistoryAdapter(List data) {
        super(R.layout.fragment_history_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindHistoryItem(helper, (TradeOrderEntity) item);
    }

    protected void bindHistoryItem(BaseViewHolder helper, TradeOrderEntity tradeOrderEntity) {

        Resources resources = mContext.getResources();

        String buyStr = resources.getString(R.string.label_currency_action_up);
        String sellStr = resources.getString(R.string.label_currency_action_down);
        // A cmd of 0 is shown as buy with the blue badge; every other value is shown as sell with
        // the red badge.
        boolean isBuy = tradeOrderEntity.cmd == 0;

        String funStr = resources.getString(R.string.format_label_sell_fun, FormatUtils.formatDecimal(tradeOrderEntity.volume, 2));
        // When type equals the literal, the row shows the fixed literal label instead of
        // followTradeName; type must be non-null for this call.
        boolean isManual = tradeOrderEntity.type.equals("手动");
        String followStr = isManual ? "手动下单" : tradeOrderEntity.followTradeName;

        // profit must parse as a number, and only values above zero are blue, so a break-even "0"
        // is red like a loss.
        helper.setText(R.id.text_show_currency_action, isBuy ? buyStr : sellStr)
                .setBackgroundRes(R.id.text_show_currency_action, isBuy ? R.drawable.currency_action_blue_round_bg : R.drawable.currency_action_red_round_bg)
                .setText(R.id.text_show_currency_type, tradeOrderEntity.symbolName)
                .setText(R.id.text_show_currency_fun, funStr)
                .setText(R.id.text_show_open_price, FormatUtils.formatCurrencyToDollars(tradeOrderEntity.openPrice))
                .setText(R.id.text_show_current_price, FormatUtils.formatCurrencyToDollars(tradeOrderEntity.closePrice))
                .setText(R.id.text_show_name, followStr)
                .setText(R.id.text_stop_loss, FormatUtils.formatCurrencyToDollars(tradeOrderEntity.sl, true))
                .setText(R.id.text_stop_profit, FormatUtils.formatCurrencyToDollars(tradeOrderEntity.tp, true))
                .setText(R.id.text_jiancang_time, tradeOrderEntity.openTime)
                .setText(R.id.text_close_time, tradeOrderEntity.closeTime)

                .setText(R.id.text_show_pl, FormatUtils.formatCurrencyToDollars(tradeOrderEntity.profit))
                .setTextColor(R.id.text_show_pl, resources.getColor(Double.valueOf(tradeOrderEntity.profit) > 0 ? R.color.colorAccentTextBlue : R.color.red_style1));

        ExpandableLayout expandableLayout = (ExpandableLayout) helper.getView(R.id.layout_content);
        // A new overshoot interpolator is set on every bind, so expanding or collapsing bounces
        // past its end size before settling.
        expandableLayout.setInterpolator(new OvershootInterpolator());

        // The state is set on every bind because holders are reused; without it a recycled row
        // would keep the previous order's expanded or collapsed state.
        if (tradeOrderEntity.isExpaned)
            expandableLayout.expand();
        else
            expandableLayout.collapse();
        // Header taps reach the adapter's child click listener, which is where isExpaned has to be
        // toggled and the row rebound.
        helper.addOnClickListener(R.id.layout_above);

    }

}
