/*
 * Opens LoginActivity when the library's re-login broadcast arrives, unless one is already in the
 * activity stack, so repeated broadcasts do not pile up login screens.
 */
package com.ralrenex.mobile.service;

import android.content.Context;
import android.content.Intent;

import com.evleto.okhttp.service.Libapps;
import com.ralrenex.mobile.action.my.LoginActivity;
import com.ralrenex.mobile.util.ActivityStack;

/**
 * 重新登录广播接收
 */
public class ReloginReceiver extends BaseReceiver
{
	@Override
	public void onReceive (Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!action.equals(Libapps.LibActions.ACTION_RE_LOGIN)) return;
		// 判断启动的Activity不是未LoginActivity
		if(!ActivityStack.containsForActivityCls(LoginActivity.class)) {
			Intent loginIntent = new Intent(context, LoginActivity.class);
			// Starting an activity from a non-Activity Context requires NEW_TASK.
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(loginIntent);
		}
	}
}
