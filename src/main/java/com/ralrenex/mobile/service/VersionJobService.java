/*
 * Downloads a new app package from a JobScheduler job. On success it stores the version code and
 * the saved file path in the default SharedPreferences and then ends the job. The job keeps
 * running after onStartJob returns, until the download callback calls jobFinished.
 */
package com.ralrenex.mobile.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import com.evleto.okhttp.service.NetworkService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;

/**
 * Android 5.0以后的版本服务
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VersionJobService extends JobService
{
	// 下载任务
	@Override
	public boolean onStartJob (JobParameters params)
	{
		PersistableBundle persistableBundle = params.getExtras();
		// Missing extras fall back to 0 and an empty path, which requests the bare base version
		// URL.
		int versionCode = persistableBundle.getInt("version.code",0);
		String versionUrl = persistableBundle.getString("version.url","");
		OkGo.<File>get(NetworkService.VERSION_URL.concat(versionUrl))
				.tag(this)
				.execute(new FileCallback("ralrenex.mobile-" + versionCode + ".apk") {
					@Override
					public void onSuccess (Response<File> response)
					{
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(VersionJobService.this).edit();
						editor.putInt("com.ralrenex.mobile.EXTRA_NEWVERSION_CODE",versionCode);
						editor.putString("com.ralrenex.mobile.EXTRA_NEWVERSION_PATH",response.body().getAbsolutePath());
						editor.apply();
						//通知已完成
						jobFinished(params,false);
					}
				});
		// true tells the system the work continues asynchronously.
		return true;
	}

	@Override
	public boolean onStopJob (JobParameters params)
	{
		// false means a job stopped by the system is not rescheduled.
		return false;
	}
}
