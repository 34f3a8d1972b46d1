/*
 * Launch screen: onCreate asks for storage permission through PermissionHelper, and the permission
 * methods here show a rationale, a denial or a settings prompt. registerDeviceIfNeeded makes sure
 * a device token is stored, fetching one from the server when none is, and both outcomes of that
 * request lead to onStartNext. onStartNext opens the main screen, or on first start fills and
 * shows the guide pager instead.
 */
package com.ralrenex.mobile.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.evleto.okhttp.service.NetworkService;
import com.evleto.okhttp.service.ObjectCallback;
import com.lzy.okgo.model.Response;
import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.UserEntity;
import com.ralrenex.mobile.util.LocaleHelper;

import permissions.dispatcher.PermissionRequest;

/**
 * 启动页: 存储权限, 设备令牌, 首次启动显示引导页, 否则打开主界面
 */
public class WelcomeActivity extends AppCompatActivity {

    /**
     * One guide page per drawable, in display order; the pager's page count is this length.
     */
    private static final int[] GUIDE_PAGES = {R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_layout);
        // The result comes back through onRequestPermissionsResult.
        PermissionHelper.requestStoragePermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * 向服务器申请一次设备令牌, 之后每个请求都带上它(NetworkService.getToken)
     */
    void registerDeviceIfNeeded() {
        // A stored token skips the request, and an empty or missing one asks the server.
        if (!TextUtils.isEmpty(UserEntity.getDeviceToken())) {
            onStartNext();
            return;
        }
        NetworkService.newInstance(this).onPost("main/deviceToken.do")
                .onPostRequest(new ObjectCallback<String>(String.class) {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A null body leaves the token empty for TextUtils.isEmpty, so the next
                        // start asks again.
                        UserEntity.setDeviceToken(response.body());
                        onStartNext();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The message is shown and the app goes on; the next start asks again.
                        super.onError(response);
                        // Also reached on failure, so a failed token request never keeps the user
                        // on this screen.
                        onStartNext();
                    }
                });
    }

    /**
     * The dialog cannot be cancelled, so the user must pick: proceed continues the system request,
     * and cancel abandons it.
     */
    void showStoragePermissionRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_storage_permission_rationale)
                .setCancelable(false)
                .setPositiveButton(R.string.label_storage_permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.label_storage_permission_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                }).show();
    }

    void onPermissionDenied() {
        Toast.makeText(this, R.string.message_storage_permission_denied, Toast.LENGTH_SHORT).show();
        // Without storage permission the app does not go on, and the launch screen closes.
        finish();
    }

    /**
     * 不再询问: 只能在应用设置中打开
     */
    void onStoragePermissionRefused() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_storage_permission_refused)
                .setCancelable(false)
                .setPositiveButton(R.string.label_storage_permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A package URI opens this app's own details page, the only place the
                        // permission can still be turned on. The screen closes either way, so the
                        // next launch checks again.
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                        finish();
                    }
                })
                .setNegativeButton(R.string.label_storage_permission_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    /**
     * 首次启动显示引导页(最后一页的按钮进入主界面), 否则直接进入主界面
     */
    private void onStartNext() {
        // The token request answers asynchronously and may arrive after the screen has begun
        // closing, and then nothing more is started.
        if (isFinishing()) return;
        // The flag defaults to true, so a fresh install sees the guide; this method only reads the
        // flag.
        boolean firstStart = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("com.ralrenex.mobile.FIRSTSTART_1", true);
        if (!firstStart) {
            startActivity(new Intent(this, RalrenexActivity.class));
            // finish removes the launch screen, so Back from the main screen does not return to
            // it.
            finish();
            return;
        }
        ViewPager guidePager = (ViewPager) findViewById(R.id.guide_pages);
        guidePager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle bundle = new Bundle();
                // Each page gets its drawable id under "guide.page", e.g. position 2 gets guide3.
                bundle.putInt("guide.page", GUIDE_PAGES[position]);
                Fragment fragment = new GuidePageFragment();
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return GUIDE_PAGES.length;
            }
        });
        guidePager.setVisibility(View.VISIBLE);
    }
}
