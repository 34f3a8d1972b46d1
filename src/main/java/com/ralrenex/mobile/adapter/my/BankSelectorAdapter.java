/*
 * Binds each BankEntity to one activity_bank_selector_item row by writing its name into
 * text_bank_name; convert only forwards to the protected bindBank, so a subclass can change what a
 * row shows by overriding bindBank.
 */
package com.ralrenex.mobile.adapter.my;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.BankEntity;

import java.util.List;

public class BankSelectorAdapter extends BaseQuickAdapter<BankEntity, BaseViewHolder> {

    public BankSelectorAdapter(List<BankEntity> banks) {
        super(R.layout.activity_bank_selector_item, banks);
    }

    @Override
    protected void convert(BaseViewHolder helper, BankEntity item) {
        bindBank(helper, item);
    }

    /**
     * showing bank name
     */
    protected void bindBank(BaseViewHolder helper, BankEntity bank) {
        helper.setText(R.id.text_bank_name, bank.name);
    }
}
