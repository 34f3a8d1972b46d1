/*
 * Gathers helpers that screens call one at a time; no field holds state between calls. Most
 * methods are static, but the fragment switching, bitmap saving, thumbnail lookup and compression
 * methods are instance methods and need a Utils object. Cache size and cache clearing walk the
 * same two folders, the internal and the external cache, through the recursive folderSize and
 * deleteContents. Image compression runs compress on a new worker thread and hands the bytes back
 * through a Handler on the main looper, so CompressCallback always runs on the main thread.
 */
package com.ralrenex.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evleto.okhttp.service.Libapps;
import com.ralrenex.mobile.action.my.LoginActivity;
import com.ralrenex.mobile.entitys.UserEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Helpers that many screens share: login state, soft keyboard, network, settings, caches, the
 * versions, bitmaps, and switching the child fragments of a tab.
 */
public class Utils {

    /**
     * Answers the login state. When logged out it also opens the login screen, so callers only
     * return on false.
     */
    public static boolean isLogined(Context context) {
        // UserEntity.checkLoginState decides alone; a true result starts nothing.
        if (UserEntity.checkLoginState()) {
            return true;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a Context that is not an Activity, such as the application or
        // a service, needs FLAG_ACTIVITY_NEW_TASK, since there is no current task to add it to.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return false;
    }

    /**
     * Asks ReloginReceiver, through the library's action and permission, to open the login screen.
     */
    public static void sendReloginBroadcast(Context context) {
        Intent intent = new Intent(Libapps.LibActions.ACTION_RE_LOGIN);
        // Setting the package keeps the broadcast inside this app, and the permission argument
        // limits delivery to receivers that hold PERMISSION_RE_LOGIN.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent, Libapps.LibRequiresPermission.PERMISSION_RE_LOGIN);
    }

    public static void hideInputView(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still gives the window token that
        // hideSoftInputFromWindow needs, so the keyboard can be closed either way.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showInputView(EditText editText, Context context) {
        // Focus comes first so that the keyboard opens for this box; SHOW_IMPLICIT makes it a
        // non-forced request.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static boolean isOpenNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline here, as does a network that exists but is not yet connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system page of this app's notification settings.
     */
    public static void onSetSystemNotice(Context context) {
        Intent intent;
        // From Android 8.0 the per-app notification page exists and takes the package as an extra;
        // older versions open the general app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }
        context.startActivity(intent);
    }

    /**
     * Size of the internal and external cache folders, as FormatUtils writes sizes.
     */
    public static String getFormatCacheSize(Context context) {
        // folderSize returns 0 for a null folder, so an unavailable external cache adds nothing to
        // the sum of bytes.
        return FormatUtils.formatCalculateResult(folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir()));
    }

    public static void clearAppCaches(Context context) {
        // The two cache folders themselves stay; only their contents are removed.
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        // A null or missing path counts as 0 bytes, and a plain file counts as its length, which
        // ends the recursion.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null when the path cannot be listed, and that folder then adds nothing.
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    private static void deleteContents(File folder) {
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Children are emptied before their own delete, because File.delete does not remove a
            // directory that still holds entries; the result of delete is not checked, so an entry
            // that cannot be removed stays without notice.
            deleteContents(child);
            child.delete();
        }
    }

    public static String getCurrentVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An empty name here, and a code of 0 below, stand for a package lookup that failed.
        return info != null ? info.versionName : "";
    }

    public static int getCurrentVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package record, which is enough for the version name and
            // code; NameNotFoundException becomes null for both callers.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static float convertPixelsToDp(float px) {
        // Uses the system display density; for example, 300 px at density 3.0 gives 100 dp.
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has written every byte, so the array stays valid
        // while the bitmap can no longer be drawn.
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    /**
     * Merges a partial update into the row held so far: every field that latest leaves null is
     * taken from old. latest, so completed, is returned.
     */
    public static <T> T comparisonMergeToLatest(T old, T latest) {
        // Walks from the runtime class of latest up through its superclasses, stopping before
        // Object, so inherited fields are merged too; old must have the same fields, or
        // field.get(old) fails.
        for (Class<?> cls = latest.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                // Static fields belong to no row, and primitive fields can never be null, so
                // neither kind is ever copied; a primitive 0 or false in latest is kept as it is.
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
                try {
                    field.setAccessible(true);
                    if (field.get(latest) == null) {
                        field.set(latest, field.get(old));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return latest;
    }

    /**
     * Shows the child fragment of the class in the container and hides the others there; each
     * fragment is made once and found again by its tag (class name and position).
     */
    public void onSwitchContentFrom(Context context, FragmentManager manager, int containerId,
                                    String fragmentClassName, Bundle args, int position) {
        // The tag joins class name and position, so one class at two positions gives two
        // fragments; for example, class name X with position 2 gives the tag X2.
        String tag = fragmentClassName + position;
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            // Only fragments in this container are hidden, and the target is skipped so that it is
            // not hidden and shown in one transaction; the null check covers empty slots in the
            // returned list.
            if (fragment != null && fragment.getId() == containerId && !tag.equals(fragment.getTag())) {
                transaction.hide(fragment);
            }
        }
        Fragment target = manager.findFragmentByTag(tag);
        // A first visit creates the fragment with args; later visits only show the one kept under
        // the tag, so args passed then are not applied.
        if (target == null) {
            target = Fragment.instantiate(context, fragmentClassName, args);
            transaction.add(containerId, target, tag);
        } else {
            transaction.show(target);
        }
        // commitAllowingStateLoss lets the switch run even after the activity has saved its state,
        // at the cost that such a switch may be missing when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Writes the bitmap as a PNG into the external cache folder and returns its path.
     */
    public String saveBitmapToDeviceCache(Context context, Bitmap bitmap) {
        // Falls back to the internal cache when there is no external cache.
        File folder = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // The name is the current time in milliseconds, so two saves within the same millisecond
        // share one file.
        File file = new File(folder, System.currentTimeMillis() + ".png");
        try (FileOutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * The downloaded copy of the image at url (recorded in "thumbnail_paths"), or null.
     */
    public File getThumbnailCacheFile(Context context, String url) {
        if (TextUtils.isEmpty(url)) return null;
        // The preference keys are image URLs and the values are file paths; this method only reads
        // them.
        SharedPreferences preferences = context.getSharedPreferences("thumbnail_paths", Context.MODE_PRIVATE);
        String path = preferences.getString(url, null);
        if (TextUtils.isEmpty(path)) return null;
        File file = new File(path);
        // A recorded path whose file no longer exists gives null rather than a missing file.
        return file.exists() ? file : null;
    }

    /**
     * Compresses the image at path to a JPEG of at most maxBytes, off the main thread, and hands
     * the bytes to the callback on the main thread (null when the file cannot be read).
     */
    public void onStartCompress(final String path, final int maxBytes, final CompressCallback callback) {
        // The handler is bound to the main looper here, so the callback runs on the main thread
        // whichever thread calls this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each call starts its own thread; calls are neither queued nor cancelled.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] data = compress(path, maxBytes);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(data);
                    }
                });
            }
        }).start();
    }

    private static byte[] compress(String path, int maxBytes) {
        // Decodes the full image at once; an unreadable or missing file gives null, which reaches
        // the callback as null.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) return null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Each pass empties the buffer and tries again: quality drops by 20 while it is above 10,
        // giving 90, 70, 50, 30 and 10; at 10 the bitmap is halved on both sides, never below 1
        // pixel, and compressed again at 10.
        while (output.size() > maxBytes) {
            output.reset();
            if (quality > 10) {
                quality -= 20;
            } else {
                Bitmap smaller = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
                // The larger bitmap is recycled once the scaled copy exists, so at most two are
                // held at a time.
                bitmap.recycle();
                bitmap = smaller;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        bitmap.recycle();
        return output.toByteArray();
    }

    /**
     * Receives the compressed JPEG bytes, or null when the file could not be decoded.
     */
    public interface CompressCallback {
        void onComplete(byte[] data);
    }
}
