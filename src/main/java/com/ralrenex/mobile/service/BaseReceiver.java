/*
 * Abstract BroadcastReceiver base that ReloginReceiver extends; it adds no behavior.
 */
package com.ralrenex.mobile.service;

import android.content.BroadcastReceiver;

/**
 * 广播接收基类
 */
public abstract class BaseReceiver extends BroadcastReceiver
{
	public BaseReceiver ()
	{
		super();
	}
}
