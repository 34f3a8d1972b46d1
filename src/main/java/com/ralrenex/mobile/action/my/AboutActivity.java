/*
 * Shows the app's current version name under a titled toolbar that has an up arrow.
 */
package com.ralrenex.mobile.action.my;

import android.os.Bundle;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.util.Utils;

/**
 * 关于我们: 应用名称和版本
 */
public class AboutActivity extends BaseImmersiveActivity {

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_about;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_about_layout);
    }

    @Override
    protected void setupViews() {
        TextView versionText = (TextView) findViewById(R.id.text_about_version);
        // The version name is read at run time and put into the format string, so the text always
        // matches the installed build.
        versionText.setText(getString(R.string.format_label_version, Utils.getCurrentVersionName(this)));
    }
}
