/*
 * Binds each ConsumedEntity to one fragment_consumption_history_item row, copying order number,
 * time and products as they are and rendering the two numeric fields through format strings;
 * convert only forwards to bindConsumed.
 */
package com.ralrenex.mobile.adapter.my;

import android.content.res.Resources;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.ConsumedEntity;
import com.ralrenex.mobile.util.FormatUtils;

import java.util.List;

public class ConsumedAdapter extends BaseQuickAdapter<ConsumedEntity, BaseViewHolder> {

    public ConsumedAdapter(List<ConsumedEntity> consumeds) {
        super(R.layout.fragment_consumption_history_item, consumeds);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConsumedEntity item) {
        bindConsumed(helper, item);
    }

    /**
     * showing consumption history entity
     */
    protected void bindConsumed(BaseViewHolder helper, ConsumedEntity consumed) {
        // followHands and consumedAmount each pass through FormatUtils.formatDecimal with 2 before
        // being placed into format_follow_hands and format_must_amount_f, so the row never
        // receives these raw numbers, while the three text fields are set unchanged.
        Resources res = mContext.getResources();
        helper.setText(R.id.text_order_number, consumed.orderNumber)
                .setText(R.id.text_order_time, consumed.orderTime)
                .setText(R.id.text_trading_products, consumed.tradingProducts)
                .setText(R.id.text_follow_hands,
                        res.getString(R.string.format_follow_hands, FormatUtils.formatDecimal(consumed.followHands, 2)))
                .setText(R.id.text_consumed_mustb,
                        res.getString(R.string.format_must_amount_f, FormatUtils.formatDecimal(consumed.consumedAmount, 2)));
    }
}
