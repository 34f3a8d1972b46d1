/*
 * Lets the user pick Chinese, English or the system language, then restarts the app at
 * RalrenexActivity in a fresh task so every screen is built with the new locale. The stored
 * language decides which radio button starts checked. The listener is attached only after that
 * first check, so showing the current choice does not trigger a restart.
 */
package com.ralrenex.mobile.action.my;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.RalrenexActivity;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.util.LocaleHelper;

import java.util.Locale;

/**
 * 语言设置: 跟随系统, 简体中文, English. 选择后重新打开应用的页面
 */
public class LanguageActivity extends BaseImmersiveActivity {

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_language;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_language_layout);
    }

    @Override
    protected void setupViews() {
        RadioGroup languageGroup = (RadioGroup) findViewById(R.id.radio_language);
        // 未选择过语言时为空, 即跟随系统
        String language = LocaleHelper.getPersistedLanguage("");
        // Any stored value other than "zh" or "en", including the empty default, checks the
        // follow-system option.
        if ("zh".equals(language)) {
            languageGroup.check(R.id.radio_language_zh);
        } else if ("en".equals(language)) {
            languageGroup.check(R.id.radio_language_en);
        } else {
            languageGroup.check(R.id.radio_language_system);
        }
        languageGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            LanguageActivity context = LanguageActivity.this;
            switch (checkedId) {
                case R.id.radio_language_zh:
                    LocaleHelper.setLocale(context, "zh", "CN");
                    break;
                case R.id.radio_language_en:
                    LocaleHelper.setLocale(context, "en", "US");
                    break;
                default:
                    // The system option reads the device locale from the system Resources, not
                    // from this app's configuration, which may be overridden. Its language and
                    // country are stored before being applied.
                    Locale systemLocale = Resources.getSystem().getConfiguration().locale;
                    LocaleHelper.persistSys(systemLocale.getLanguage(), systemLocale.getCountry());
                    LocaleHelper.setSysLocale(context);
                    break;
            }
            // 以新的语言重新打开主页
            Intent intent = new Intent(context, RalrenexActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every existing activity, so no screen
            // keeps the old language; finish also closes this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    };
}
