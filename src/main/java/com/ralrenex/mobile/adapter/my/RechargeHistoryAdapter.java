/*
 * Binds each RechargeEntity to one fragment_recharge_history_item row, turning the status code and
 * the method string into labels and a status color; convert only forwards to bindRecharge.
 */
package com.ralrenex.mobile.adapter.my;

import android.content.res.Resources;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.RechargeEntity;

import java.util.List;

public class RechargeHistoryAdapter extends BaseQuickAdapter<RechargeEntity, BaseViewHolder> {

    public RechargeHistoryAdapter(List<RechargeEntity> recharges) {
        super(R.layout.fragment_recharge_history_item, recharges);
    }

    @Override
    protected void convert(BaseViewHolder helper, RechargeEntity item) {
        bindRecharge(helper, item);
    }

    /**
     * showing recharge history
     */
    protected void bindRecharge(BaseViewHolder helper, RechargeEntity recharge) {
        // Only status 2 counts as complete, showing label_status_complete in colorAccentTextBlue;
        // every other value shows label_status_bepaid in red_style1.
        boolean complete = recharge.status == 2;
        Resources res = mContext.getResources();
        String methodAli = res.getString(R.string.label_recharge_method_zfb);
        String methodWx = res.getString(R.string.label_recharge_method_wx);
        // rechargeAmount goes into format_must_amount_f without formatting; the method label is
        // chosen by prefix, so a rechargeMethod starting with "AL" (case-sensitive) gets the zfb
        // label and anything else, including an empty string, gets the wx label, while
        // rechargeMethod must not be null.
        helper.setText(R.id.text_order_number, recharge.orderNumber)
                .setText(R.id.text_recharge_time, recharge.rechargeTime)
                .setText(R.id.text_recharge_amount,
                        res.getString(R.string.format_must_amount_f, recharge.rechargeAmount))
                .setText(R.id.text_recharge_method, recharge.rechargeMethod.startsWith("AL")? methodAli : methodWx)
                .setText(R.id.text_show_status,
                        res.getString(complete? R.string.label_status_complete : R.string.label_status_bepaid))
                .setTextColor(R.id.text_show_status, res.getColor(complete?
                        R.color.colorAccentTextBlue : R.color.red_style1));
    }
}
