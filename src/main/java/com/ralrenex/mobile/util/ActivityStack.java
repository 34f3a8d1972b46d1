package com.ralrenex.mobile.util;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The open activities that screens add themselves to, so that a later screen can close earlier
 * ones by class (for example the login and register screens once the account is made).
 */
public final class ActivityStack {

    private static final List<Activity> activities = new LinkedList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every held activity of the class and drops it from the stack.
     */
    public static void finishSingleActivityByClass(Class<?> cls) {
        Iterator<Activity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.getClass().equals(cls)) {
                iterator.remove();
                activity.finish();
            }
        }
    }

    public static void finishActivitysByClass(List<Class<?>> classes) {
        for (Class<?> cls : classes) {
            finishSingleActivityByClass(cls);
        }
    }

    public static boolean containsForActivityCls(Class<?> cls) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }
}
