/*
 * Binds closed trade history as expandable rows. The summary shows direction, product, volume,
 * holding duration, open and close prices, stop levels, times and profit. Each bind applies the
 * content panel's expanded or collapsed state from the entity's isExpaned flag. The header is
 * registered as a child click target for the host.
 */
package com.ralrenex.mobile.adapter.follow;

import android.content.res.Resources;
import android.view.animation.OvershootInterpolator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.TradeHistoryEntity;
import com.ralrenex.mobile.util.FormatUtils;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class OrderTradeHistoryAdapter extends BaseQuickAdapter<TradeHistoryEntity, BaseViewHolder> {

    public OrderTradeHistoryAdapter(List data) {
        super(R.layout.fragment_order_detail_history, data);
    }
    
    protected void bindTradeHistory(BaseViewHolder holder, TradeHistoryEntity item) {
        Resources resources = mContext.getResources();
        String upLabel = resources.getString(R.string.label_currency_action_up);
        String downLabel = resources.getString(R.string.label_currency_action_down);
        
        // A busType of 0 is "up"; any other value shows "down". Profit counts as a gain from 0
        // upward, so "0.00" is shown blue and "-0.01" red. This differs from the open-order
        // adapter, which colors zero red.
        boolean isUp = item.busType == 0, isGain = Double.valueOf(item.profit) >= 0.D;
        // actionTime is divided by 1000 before being passed as seconds, e.g. 90000 becomes 90.
        String duration = FormatUtils.formatCycleForSeconds(mContext, item.actionTime/1000L);
        
        holder
                .setText(R.id.text_show_currency_action, isUp ? upLabel : downLabel)
                .setBackgroundRes(R.id.text_show_currency_action, isUp ? R.drawable.currency_action_blue_round_bg : R.drawable.currency_action_red_round_bg)
                .setText(R.id.text_show_currency_type, item.tradeProduct)
                .setText(R.id.text_show_hand, resources.getString(R.string.format_label_sell_fun, FormatUtils.formatDecimal(item.volume, 2)))
                .setText(R.id.text_show_currency_fun, resources.getString(R.string.format_label_position_dutration, duration))
                .setText(R.id.text_show_opening_price, FormatUtils.formatCurrencyToDollars(item.openingPrice))
                .setText(R.id.text_show_closing_price, FormatUtils.formatCurrencyToDollars(item.closingPrice))
                .setText(R.id.text_stop_loss, FormatUtils.formatCurrencyToDollars(item.sl, true))
                .setText(R.id.text_stop_profit, FormatUtils.formatCurrencyToDollars(item.tp, true))
                .setText(R.id.text_jiancang_time, item.openTime)
                .setText(R.id.text_close_time, item.closeTime)
                .setText(R.id.text_show_profit, FormatUtils.formatCurrencyToDollars(item.profit))
                .setTextColor(R.id.text_show_profit, resources.getColor(isGain? R.color.colorAccentTextBlue : R.color.red_style1));
        
        ExpandableLayout expandLayout = holder.getView(R.id.layout_content);

        expandLayout.setInterpolator(new OvershootInterpolator());
        // The expanded state is reapplied on every bind because rows are recycled.
        if (item.isExpaned) {
            expandLayout.expand();
        } else {
            expandLayout.collapse();
        }
        // Nothing in this adapter toggles isExpaned. The panel only changes when that flag is
        // updated and the row is bound again.
        holder.addOnClickListener(R.id.layout_above);
    }
    
    @Override
    protected void convert(BaseViewHolder helper, TradeHistoryEntity item) {
        bindTradeHistory(helper, item);
    }
}
