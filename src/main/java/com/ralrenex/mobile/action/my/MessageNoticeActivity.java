/*
 * Shows the message-notice list, with one single-line text row per item and an empty layout when
 * the list has no entries.
 */
package com.ralrenex.mobile.action.my;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;

import java.util.ArrayList;

/**
 * 消息通知
 */
public class MessageNoticeActivity extends BaseImmersiveActivity {

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_message_notice;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_message_notice_layout);
    }

    @Override
    protected void setupViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(
                android.R.layout.simple_list_item_1, new ArrayList<String>()) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // text1 is the TextView inside the platform's simple_list_item_1 row.
                helper.setText(android.R.id.text1, item);
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        // The layout-id form of setEmptyView inflates against the bound RecyclerView, so it has to
        // come after bindToRecyclerView.
        adapter.setEmptyView(R.layout.activity_message_notice_empty);
    }
}
