/*
 * Shows open trade orders as expandable rows. Each bind fills the summary from a TradeOrderEntity,
 * colors the profit by its sign, and restores the expanded state from the entity's isExpaned flag.
 * The header area is registered as a child click target. removeOrder drops one row by its order
 * number.
 */
package com.ralrenex.mobile.adapter.follow;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.animation.OvershootInterpolator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.TradeOrderEntity;
import com.ralrenex.mobile.util.FormatUtils;

import net.cachapa.expandablelayout.ExpandableLayout;

public class CurrentTradeInterestAdapter extends BaseQuickAdapter<TradeOrderEntity, BaseViewHolder> {

    public CurrentTradeInterestAdapter() {
        super(R.layout.fragment_robwarehouse_item);
    }

    protected void bindTradeOrder(BaseViewHolder holder, TradeOrderEntity item) {
        Resources resources = mContext.getResources();
        String upLabel = resources.getString(R.string.label_currency_action_up);
        String downLabel = resources.getString(R.string.label_currency_action_down);
        
        // A cmd of 0 shows the "up" label with the blue badge; any other value shows "down" with
        // the red badge.
        boolean isUp = item.cmd == 0;
        // The volume is formatted to two decimal places before it is put into the sell format
        // string.
        String fun = resources.getString(R.string.format_label_sell_fun, FormatUtils.formatDecimal(item.volume, 2));

        // item.profit is parsed with Double.valueOf, so it must hold a numeric string. Only values
        // above 0 are blue, so a profit of exactly 0 is shown red. The close-time panel is always
        // hidden in this adapter.
        holder
                .setText(R.id.text_show_currency_action, isUp ? upLabel : downLabel)
                .setBackgroundRes(R.id.text_show_currency_action, isUp ? R.drawable.currency_action_blue_round_bg : R.drawable.currency_action_red_round_bg)
                .setText(R.id.text_show_currency_type, item.symbolName)
                .setText(R.id.text_show_currency_fun, fun)
                .setText(R.id.text_show_open_price, FormatUtils.formatCurrencyToDollars(item.openPrice))
                .setText(R.id.text_show_current_price, FormatUtils.formatCurrencyToDollars(item.currentPrice))
                .setText(R.id.text_show_name, R.string.label_profit)
                .setText(R.id.text_stop_loss, FormatUtils.formatCurrencyToDollars(item.sl,true, false))
                .setText(R.id.text_stop_profit, FormatUtils.formatCurrencyToDollars(item.tp,true, false))
                .setText(R.id.text_jiancang_time, item.openTime)
                .setGone(R.id.row_close_time_panel, false)
                .setText(R.id.text_show_pl, FormatUtils.formatCurrencyToDollars(item.profit))
                .setTextColor(R.id.text_show_pl, resources.getColor(Double.valueOf(item.profit) > 0.D ? R.color.colorAccentTextBlue : R.color.red_style1));
        
        ExpandableLayout expandLayout = holder.getView(R.id.layout_content);

        expandLayout.setInterpolator(new OvershootInterpolator());
        // Rows are recycled, so the expanded state is reapplied from item.isExpaned on every bind.
        if (item.isExpaned) {
            expandLayout.expand();
        } else {
            expandLayout.collapse();
        }
        holder.addOnClickListener(R.id.layout_above);
    }

    @Override
    protected void convert(BaseViewHolder helper, TradeOrderEntity item) {
        bindTradeOrder(helper, item);
    }

    public void removeOrder(String orderNum) {
        int index = -1;
        // Scans in adapter order and removes only the first entry whose orderNumber matches.
        // TextUtils.equals lets a null argument match an entry whose orderNumber is also null. An
        // unknown number leaves the list unchanged.
        for (int i = 0; i < getItemCount(); i ++) {
            TradeOrderEntity item = getItem(i);
            if (item != null && TextUtils.equals(orderNum, item.orderNumber)) {
                index = i;
                break;
            }
        }
        if (index > -1) {
            remove(index);
        }
    }
}
