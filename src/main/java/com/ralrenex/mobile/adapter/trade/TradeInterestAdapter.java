/*
 * Binds open positions, one per expandable row, and lets callers drop a position by its order
 * number. The binding mirrors the history row but shows currentPrice instead of a close price and
 * hides the close-time row. It also passes an extra flag to the stop-loss and take-profit
 * formatter. The adapter starts with no data, so rows appear only after a list is supplied through
 * the base adapter.
 */
package com.ralrenex.mobile.adapter.trade;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.animation.OvershootInterpolator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.TradeOrderEntity;
import com.ralrenex.mobile.util.FormatUtils;

import net.cachapa.expandablelayout.ExpandableLayout;

public class TradeInterestAdapter extends BaseQuickAdapter {

    public TradeInterestAdapter() {
        super(R.layout.fragment_robwarehouse_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindInterestItem(helper, (TradeOrderEntity) item);
    }


    protected void bindInterestItem(BaseViewHolder helper, TradeOrderEntity tradeOrderEntity) {

        Resources resources = mContext.getResources();

        String buyStr = resources.getString(R.string.label_currency_action_up);
        String sellStr = resources.getString(R.string.label_currency_action_down);
        boolean isBuy = tradeOrderEntity.cmd == 0;

        String funStr = resources.getString(R.string.format_label_sell_fun, FormatUtils.formatDecimal(tradeOrderEntity.volume, 2));
        boolean isManual = tradeOrderEntity.type.equals("手动");
        String followStr = isManual ? "手动下单" : tradeOrderEntity.followTradeName;

        // The close-time row is hidden because a still-open position has no close time to show.
        helper.setText(R.id.text_show_currency_action, isBuy ? buyStr : sellStr)
                .setBackgroundRes(R.id.text_show_currency_action, isBuy ? R.drawable.currency_action_blue_round_bg : R.drawable.currency_action_red_round_bg)
                .setText(R.id.text_show_currency_type, tradeOrderEntity.symbolName)
                .setText(R.id.text_show_currency_fun, funStr)
                .setText(R.id.text_show_open_price, FormatUtils.formatCurrencyToDollars(tradeOrderEntity.openPrice))
                .setText(R.id.text_show_current_price, FormatUtils.formatCurrencyToDollars(tradeOrderEntity.currentPrice))
                .setText(R.id.text_show_name, followStr)

                .setText(R.id.text_show_pl, FormatUtils.formatCurrencyToDollars(tradeOrderEntity.profit))
                .setText(R.id.text_stop_loss, FormatUtils.formatCurrencyToDollars(tradeOrderEntity.sl, true, false))
                .setText(R.id.text_stop_profit, FormatUtils.formatCurrencyToDollars(tradeOrderEntity.tp, true, false))
                .setText(R.id.text_jiancang_time, tradeOrderEntity.openTime)
                .setVisible(R.id.row_close_time_panel, false)
                .setTextColor(R.id.text_show_pl, resources.getColor(Double.valueOf(tradeOrderEntity.profit) > 0 ? R.color.colorAccentTextBlue : R.color.red_style1));

        ExpandableLayout expandableLayout = (ExpandableLayout) helper.getView(R.id.layout_content);
        expandableLayout.setInterpolator(new OvershootInterpolator());

        // Holders are recycled, so the expanded state is reapplied from the entity on every bind
        // rather than left from the previous item.
        if (tradeOrderEntity.isExpaned)
            expandableLayout.expand();
        else
            expandableLayout.collapse();
        // Header taps go to the child click listener, which must flip isExpaned and rebind for the
        // row to open or close.
        helper.addOnClickListener(R.id.layout_above);

    }

    /**
     * Removes only the first row whose orderNumber equals ordernumber, so later duplicates stay.
     * For numbers [A, B, B] and "B", only position 1 goes. TextUtils.equals treats two nulls as
     * equal, so a null argument removes the first order with a null number. When nothing matches,
     * the list is unchanged.
     */
    public void removeOrder(String ordernumber) {
        // -1 means not found.
        int pos = -1;
        for (int i = 0, count = getItemCount(); i < count; i++) {
            TradeOrderEntity order = ((TradeOrderEntity) getItem(i));
            // Null items are skipped instead of being dereferenced.
            if (order != null && TextUtils.equals(ordernumber, order.orderNumber)) {
                pos = i;
                break;
            }
        }
        if (pos > -1) {
            // Removes by position through the base adapter, which also updates the displayed list.
            this.remove(pos);
        }
    }


}
