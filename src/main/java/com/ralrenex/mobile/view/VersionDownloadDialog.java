/*
 * Reads a VersionEntity from its arguments when the view is made, fills in the title and
 * description, and wires both buttons to one listener that dismisses the dialog and starts the
 * download only for the download button. onStart then sizes the window. The download goes either
 * to a JobScheduler job or to a started service, and both receive the same version code and URL
 * under the same extra keys.
 */
package com.ralrenex.mobile.view;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.VersionEntity;
import com.ralrenex.mobile.service.VersionJobService;
import com.ralrenex.mobile.service.VersionService;

import org.parceler.Parcels;

/**
 * 新版本提示, 确认后下载新版本
 */
public class VersionDownloadDialog extends BaseDialogFragment {

    private VersionEntity version;

    /**
     * onViewCreated expects the bundle to hold the parceled VersionEntity under the key it reads.
     */
    public static VersionDownloadDialog getInstance(Bundle bundle) {
        VersionDownloadDialog dialog = new VersionDownloadDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_version_download_layout;
    }

    @Override
    public String getDialogName() {
        return VersionDownloadDialog.class.getSimpleName();
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        version = Parcels.unwrap(getArguments().getParcelable("com.ralrenex.mobile.KEY_EXTRA_DATA"));
        TextView titleText = (TextView) view.findViewById(R.id.text_dialog_title);
        titleText.setText(getString(R.string.format_label_new_version, version.versionName));
        TextView descText = (TextView) view.findViewById(R.id.text_dialog_message);
        descText.setText(version.description);
        view.findViewById(R.id.action_version_download).setOnClickListener(clickListener);
        view.findViewById(R.id.action_dialog_close).setOnClickListener(clickListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The window is sized in onStart, once the dialog window exists, to 70% of the screen
        // width; on a screen 1080 px wide that is 756 px.
        getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.7f), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Android 5.0以后交给JobScheduler, 之前由VersionService下载
     */
    private void startDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PersistableBundle extras = new PersistableBundle();
            extras.putInt("version.code", version.versionCode);
            extras.putString("version.url", version.url);
            // The version code doubles as the job id, so scheduling the same version again
            // replaces the pending job instead of adding a second one; NETWORK_TYPE_ANY makes the
            // job wait for any network.
            JobInfo jobInfo = new JobInfo.Builder(version.versionCode,
                    new ComponentName(activity, VersionJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras)
                    .build();
            JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(jobInfo);
        } else {
            Intent intent = new Intent(activity, VersionService.class);
            intent.putExtra("version.code", version.versionCode);
            intent.putExtra("version.url", version.url);
            activity.startService(intent);
        }
    }

    /**
     * As a field initializer, the listener exists before onViewCreated attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action_version_download) {
                startDownload();
            }
            // Dismisses after either button.
            dismiss();
        }
    };
}
