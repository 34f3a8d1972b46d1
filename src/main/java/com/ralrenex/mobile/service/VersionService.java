/*
 * Started-service form of the same download. It reads the version code and path from the starting
 * intent, downloads the package, and stores the code and local file path under the same preference
 * keys that VersionJobService uses. It then stops itself.
 */
package com.ralrenex.mobile.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.evleto.okhttp.service.NetworkService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * 下载最新版本服务
 */
public class VersionService extends Service
{
	@Override
	public IBinder onBind (Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		int versionCode = intent.getIntExtra("version.code",0);
		String versionUrl = intent.getStringExtra("version.url");
		OkGo.<File>get(NetworkService.VERSION_URL.concat(versionUrl))
				.tag(this)
				.execute(new FileCallback("ralrenex.mobile-" + versionCode + ".apk") {
					@Override
					public void onSuccess (Response<File> response)
					{
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VersionService.this).edit();
						editor.putInt("com.ralrenex.mobile.EXTRA_NEWVERSION_CODE",versionCode);
						editor.putString("com.ralrenex.mobile.EXTRA_NEWVERSION_PATH",response.body().getAbsolutePath());
						editor.apply();
						// Stops this service once the preferences are written; the request was
						// tagged with this service.
						stopService(intent);
					}
				});
		// The system will not recreate the service after its process is killed, so it does not
		// redeliver a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public ComponentName startService (Intent service)
	{
		return new ComponentName(getPackageName(),VersionService.class.getName());
	}
}
