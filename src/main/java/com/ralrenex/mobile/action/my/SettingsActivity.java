/*
 * Shows the screen-name and summary rows, filled from UserEntity.getUserData(), and opens an edit
 * screen for each. Each edit screen gets the row's current text under KEY_EXTRA_DATA and returns
 * the edited text under the same key, which onActivityResult writes back into the matching row.
 * The request code tells the two edits apart. The password item opens its screen without awaiting
 * a result. After any accepted edit this screen sets RESULT_OK for whoever started it.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.entitys.UserEntity;

/**
 * 个人设置: 昵称, 简介, 登录密码
 */
public class SettingsActivity extends BaseImmersiveActivity {
    /**
     * The request codes must differ, because onActivityResult picks the row to update by them
     * alone.
     */
    private static final int REQUEST_SCREENNAME = 1;
    private static final int REQUEST_SUMMARY = 2;

    private TextView screennameText;
    private TextView summaryText;

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_settings;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_settings_layout);
    }

    @Override
    protected void setupViews() {
        screennameText = (TextView) findViewById(R.id.text_item_screenname);
        summaryText = (TextView) findViewById(R.id.text_item_summary);
        // When no user data is stored, both rows keep the text the layout gives them.
        UserEntity userInfo = UserEntity.getUserData();
        if (userInfo != null) {
            screennameText.setText(userInfo.scrrenname);
            summaryText.setText(userInfo.summary);
        }
        // All three items share one listener, which switches on the clicked view's id.
        findViewById(R.id.action_item_screenname).setOnClickListener(clickListener);
        findViewById(R.id.action_item_summary).setOnClickListener(clickListener);
        findViewById(R.id.action_item_password).setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit returns before anything changes, so the rows and this screen's own
        // result stay as they were.
        if (resultCode != RESULT_OK) return;
        // The edit screens return the new text under the same key this screen used to send the old
        // text.
        CharSequence text = data.getCharSequenceExtra("com.ralrenex.mobile.KEY_EXTRA_DATA");
        switch (requestCode) {
            case REQUEST_SCREENNAME:
                screennameText.setText(text);
                break;
            case REQUEST_SUMMARY:
                summaryText.setText(text);
                break;
        }
        // Reached for every RESULT_OK reply, so the caller of this screen learns that a field may
        // have changed.
        setResult(RESULT_OK);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingsActivity context = SettingsActivity.this;
            Intent intent;
            switch (v.getId()) {
                case R.id.action_item_screenname:
                    intent = new Intent(context, ModifyScreennameActivity.class);
                    // The row's current text is sent so that the edit screen starts from it.
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", screennameText.getText());
                    startActivityForResult(intent, REQUEST_SCREENNAME);
                    break;
                case R.id.action_item_summary:
                    intent = new Intent(context, ModifySummaryActivity.class);
                    intent.putExtra("com.ralrenex.mobile.KEY_EXTRA_DATA", summaryText.getText());
                    startActivityForResult(intent, REQUEST_SUMMARY);
                    break;
                case R.id.action_item_password:
                    // Started without a request code, so no result comes back and no row here
                    // changes after a password change.
                    startActivity(new Intent(context, ModifyPasswordActivity.class));
                    break;
            }
        }
    };
}
