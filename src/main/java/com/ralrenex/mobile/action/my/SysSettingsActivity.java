/*
 * Builds the settings screen: a notification switch, a list of action rows, the cache size, the
 * app version and logout. The switch state is saved in default SharedPreferences, but it shows as
 * on only when the system also allows notifications. Every child of the action container shares
 * one click listener that dispatches by view id to the version check, terms page, cache clearing,
 * about page or logout. The version check compares the server's versionCode with the installed one
 * and opens a download dialog only for a newer build.
 */
package com.ralrenex.mobile.action.my;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.lzy.okgo.model.Response;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnEndConversationCallback;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.base.BaseImmersiveActivity;
import com.ralrenex.mobile.app.EventDevice;
import com.ralrenex.mobile.app.Toasts;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.entitys.VersionEntity;
import com.ralrenex.mobile.util.ActivityStack;
import com.ralrenex.mobile.util.Utils;
import com.ralrenex.mobile.view.VersionDownloadDialog;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

/**
 * 系统设置
 */

public class SysSettingsActivity extends BaseImmersiveActivity{

    private SwitchCompat noticeSwitch;
    private SharedPreferences preferences;
    /**
     * Preference key for the user's own notification choice, stored separately from the system
     * setting.
     */
    private final String noticePermissionKey = "com.ralrenex.mobile.KEY_NOTICE_PERMISSION";
    private TextView cacheSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.activity_sys_settings_layout);
        ActivityStack.addActivity(this);
        preferences  = PreferenceManager.getDefaultSharedPreferences(this);
        boolean noticePermission = preferences.getBoolean(noticePermissionKey,false);
        boolean systemPermission = Utils.isNotificationEnabled(this);
        // The switch is on only when both are true. Example: saved true but system notifications
        // off gives an unchecked switch.
        noticePermission = noticePermission & systemPermission;
        noticeSwitch.setChecked(noticePermission);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    @Override
    protected void setupViews() {
        noticeSwitch = findViewById(R.id.action_notice_switch);
        noticeSwitch.setOnCheckedChangeListener(noticeCheckedListener);
        LinearLayout container = findViewById(R.id.action_container);
        int childCount = container.getChildCount();
        // Every child row gets the same listener; rows whose id has no case in the switch do
        // nothing on tap.
        for (int index = 0; index < childCount ; index++){
            View childView = container.getChildAt(index);
            childView.setOnClickListener(itemClickListener);
        }
        TextView exitView = findViewById(R.id.action_item_exit);
        // INVISIBLE rather than GONE, so the hidden logout row still takes up its space.
        if (!UserEntity.checkLoginState()){
            exitView.setVisibility(View.INVISIBLE);
        }

        cacheSizeText = findViewById(R.id.text_item_cache_size);
        // Shows the cache size at open; it is recalculated after clearing.
        cacheSizeText.setText(getResources().getString(R.string.format_current_cache_size,Utils.getFormatCacheSize(this)));
        TextView versionText = findViewById(R.id.text_item_version);
        String versionName = Utils.getCurrentVersionName(this);
        versionText.setText(versionName);
    }

    private CompoundButton.OnCheckedChangeListener noticeCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The choice is saved whatever the system state is. Turning it on while system
            // notifications are off sends the user to the system setting through
            // Utils.onSetSystemNotice.
            preferences.edit().putBoolean(noticePermissionKey,checked).apply();
            boolean enabled = Utils.isNotificationEnabled(SysSettingsActivity.this);
            if (checked && !enabled){
                Utils.onSetSystemNotice(SysSettingsActivity.this);
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            final SysSettingsActivity context = SysSettingsActivity.this;
            switch (v.getId()){
                case R.id.action_item_check_version:
                    checkVersion();
                    break;
                case R.id.action_item_clause_desc:
                    intent = new Intent(context, TermsConditionsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.action_item_clear_cache:
                    // Clears the app caches, the picture library's cache directory and the
                    // thumbnail_paths preferences, then shows the new size.
                    Utils.clearAppCaches(context);
                    PictureFileUtils.deleteCacheDirFile(context);
                    //清空图片压缩路径
                    SharedPreferences sharedPreferences = getSharedPreferences("thumbnail_paths",
                            Context.MODE_PRIVATE);
                    sharedPreferences.edit().clear().apply();
                    cacheSizeText.setText(getResources().getString(R.string.format_current_cache_size,Utils.getFormatCacheSize(context)));
                    break;
                case R.id.action_item_about:
                    intent = new Intent(context, AboutActivity.class);
                    startActivity(intent);
                    break;
                case R.id.action_item_exit:
                    // Local logout happens first: the login flag is cleared and the exit and
                    // optional-quotes events are posted before the server call. The screen
                    // finishes whether that call fails or succeeds.
                    UserEntity.setLoginState(false);
                    EventBus.getDefault().post(new EventDevice(EventDevice.EventActions.ACTION_EXIT_LOGIN));

                    EventBus.getDefault().post(new EventDevice<Boolean>(EventDevice.EventActions.ACTION_QUOTES_CHANGE_OPTIONAL,true));
                    NetworkService.newInstance(SysSettingsActivity.this).onPost("account/logout.do")
                            .onGetRequest(new ObjectCallback<String>(String.class) {

                                @Override
                                public void onError(Response<String> response) {
                                    finish();
                                }

                                @Override
                                public void onSuccess(Response<String> response) {
                                    finish();
                                }
                            });
                    // Both callbacks are empty, so the result of ending the conversation is
                    // ignored.
                    OnEndConversationCallback endCallback = new OnEndConversationCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(int code, String message) {

                        }
                    };
                    // Ends the current MQManager chat session as part of logout.
                    MQManager.getInstance(context).endCurrentConversation(endCallback);
                    break;
            }
        }
    };

    /**
     * 检测版本信息
     */
    private void checkVersion(){
        // Asks the server for the newest edition.
        NetworkService.newInstance(this).onPost("edition/selectNewEdition")
                .onPostRequest(new ObjectCallback<VersionEntity>(VersionEntity.class) {
                    @Override
                    public void onSuccess(Response<VersionEntity> response) {
                        VersionEntity versionEntity = response.body();
                        int localCode = Utils.getCurrentVersionCode(SysSettingsActivity.this);
                        // Only a strictly higher server versionCode opens the update dialog; equal
                        // or lower shows the already-latest toast.
                        if (versionEntity.versionCode > localCode){
                            showUpdateDialog(versionEntity);
                        }else {
                            Toasts.showAlertToast(SysSettingsActivity.this,R.string.label_version_message);
                        }

                    }
                });

    }

    private void showUpdateDialog(VersionEntity version){
        Bundle args = new Bundle();
        // VersionEntity is wrapped with Parcels so it can travel in the dialog's argument bundle.
        args.putParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA",Parcels.wrap(version));
        VersionDownloadDialog downloadDialog = VersionDownloadDialog.getInstance(args);
        downloadDialog.show(SysSettingsActivity.this);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
