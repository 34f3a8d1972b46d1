/*
 * Drives the storage permission flow for WelcomeActivity and reports the outcome back to it.
 * requestStoragePermission takes one of three paths: it goes straight on to device registration,
 * it shows a rationale whose callback later asks or cancels, or it asks the system directly with
 * request code 0. The activity must pass its result to onPermissionResult, which registers the
 * device when permission is granted and otherwise tells a plain denial from a permanent refusal.
 */
package com.ralrenex.mobile.action;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {
    private static final String[] STORAGE_PERMISSIONS =
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void requestStoragePermission(WelcomeActivity context) {
        if (PermissionUtils.hasSelfPermissions(context, STORAGE_PERMISSIONS)) {
            context.registerDeviceIfNeeded();
            return;
        }
        if (PermissionUtils.shouldShowRequestPermissionRationale(context, STORAGE_PERMISSIONS)) {
            context.showStoragePermissionRationale(new RationaleCallback(context));
            return;
        }
        ActivityCompat.requestPermissions(context, STORAGE_PERMISSIONS, 0);
    }

    static void onPermissionResult(WelcomeActivity context,
                                   int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    context.registerDeviceIfNeeded();
                    return;
                }
                // After a denial the system still offers a rationale only if the user can be asked
                // again. A false answer here means further requests would show no prompt, so the
                // activity is told the permission is refused.
                if (PermissionUtils.shouldShowRequestPermissionRationale(context, STORAGE_PERMISSIONS)) {
                    context.onPermissionDenied();
                } else {
                    context.onStoragePermissionRefused();
                }
                return;
        }
    }

    private static final class RationaleCallback implements PermissionRequest {
        /**
         * Held weakly so that a pending rationale does not keep a destroyed activity alive; if the
         * activity is gone, proceed and cancel do nothing.
         */
        private final WeakReference<WelcomeActivity> activityRef;

        private RationaleCallback(WelcomeActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void proceed() {
            WelcomeActivity context = activityRef.get();
            if (context == null) {
                return;
            }
            ActivityCompat.requestPermissions(context, STORAGE_PERMISSIONS, 0);
        }

        @Override
        public void cancel() {
            WelcomeActivity context = activityRef.get();
            if (context == null) {
                return;
            }
            context.onPermissionDenied();
        }
    }
}
