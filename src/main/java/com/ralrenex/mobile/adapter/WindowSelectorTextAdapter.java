/*
 * Binds broker entries into checkbox rows, showing the name and mirroring the entity's checked
 * flag in both the check state and the text color.
 */
package com.ralrenex.mobile.adapter;

import android.content.res.Resources;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.BrokerEntity;

import java.util.List;

public class WindowSelectorTextAdapter extends BaseQuickAdapter<BrokerEntity, BaseViewHolder> {

    public WindowSelectorTextAdapter(List data) {
        super(R.layout.window_selector_item, data);
    }

    protected void convertItemData(BaseViewHolder holder, BrokerEntity item) {
        Resources resources = mContext.getResources();
        // Checked rows get the accent color and unchecked rows grey. Changing item.checked only
        // shows once the row is bound again.
        holder
                .setText(R.id.checkbox_item_signal_source, item.name)
                .setChecked(R.id.checkbox_item_signal_source, item.checked)
                .setTextColor(R.id.checkbox_item_signal_source, resources.getColor(item.checked? R.color.colorAccent : R.color.grey31));
    }

    @Override
    protected void convert(BaseViewHolder helper, BrokerEntity item) {
        convertItemData(helper, item);
    }
}
