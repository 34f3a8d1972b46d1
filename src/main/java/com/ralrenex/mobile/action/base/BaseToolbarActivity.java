/*
 * Common base for screens with a custom toolbar. Subclasses call onCreate(Bundle, int) with their
 * layout; it sets the layout, puts the title into a toolbar_title TextView, installs the toolbar
 * as the action bar and then calls setupViews. Each resume also checks connectivity and offers a
 * dialog that opens the network settings. Subclasses adjust the screen by overriding
 * getToolbarTitle and isDisplayHomeAsUpEnabled.
 */
package com.ralrenex.mobile.action.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.util.LocaleHelper;
import com.ralrenex.mobile.util.Utils;

public abstract class BaseToolbarActivity extends AppCompatActivity {

	protected Toolbar mToolbar;
	private TextView mTitle;
	private AlertDialog networkDialog;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}

	/**
	 * Return 0 to leave the title view untouched.
	 */
	protected int getToolbarTitle() {
		return R.string.app_name;
	}

	protected boolean isDisplayHomeAsUpEnabled() {
		return false;
	}

	/**
	 * This is not a framework override, so subclasses must call it themselves: the toolbar and
	 * views are set up only here. setupViews runs last, so findViewById works inside it.
	 */
	public void onCreate(Bundle savedInstanceState, int resId) {
		super.onCreate(savedInstanceState);
		setContentView(resId);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTitle = (TextView) findViewById(R.id.toolbar_title);
		if (mTitle != null && getToolbarTitle() != 0) {
			mTitle.setText(getToolbarTitle());
		}
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The built-in title is hidden because the toolbar_title view shows the title instead.
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);
			actionBar.setDisplayHomeAsUpEnabled(isDisplayHomeAsUpEnabled());
		}
		setupViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up closes the keyboard before finishing, and the event still goes on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			Utils.hideInputView(this);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check runs on every resume, so the dialog appears again after returning from
		// settings while there is still no network, unless it is still showing. The negative
		// button closes this screen.
		if (!Utils.isOpenNetwork(this) && (networkDialog == null || !networkDialog.isShowing())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.message_notfound_network).setMessage(R.string.message_setting_network_now);
			networkDialog = builder.setPositiveButton(R.string.label_network_settings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent;
					// Above API 10 the public wireless settings action is used; older releases
					// open the settings component by its explicit name.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
						intent.setComponent(component);
						intent.setAction("android.intent.action.VIEW");
					}
					startActivity(intent);
				}
			}).setNegativeButton(R.string.label_next_settings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			}).show();
		}
	}

	protected abstract void setupViews();

	public void setToolbarTitle(int id) {
		String title = getResources().getString(id);
		setToolbarTitle(title);
	}

	/**
	 * Does nothing when the layout has no toolbar_title view.
	 */
	public void setToolbarTitle(CharSequence title) {
		if (null != mTitle) {
			mTitle.setText(title);
		}
	}
}
