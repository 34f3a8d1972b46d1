package com.ralrenex.mobile.action;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The application Robolectric makes for each test (its "Test" + application class convention).
 * A process runs BaseApplication.onCreate once, but a test run makes one application per test in
 * one JVM: the default EventBus is dropped first, so that the index can be installed again and no
 * test inherits another test's subscribers or a main-thread poster whose queued message the
 * looper reset lost.
 * Robolectric ends each test with onTerminate: the screens the test left open are then paused,
 * stopped and destroyed, newest first, so that none of them, nor its socket, goes on answering
 * inside the next test.
 */
public class TestBaseApplication extends BaseApplication {

    private final List<Activity> open = new ArrayList<>();
    private final Set<Activity> started = new HashSet<>();
    private final Set<Activity> resumed = new HashSet<>();

    @Override
    public void onCreate() {
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                open.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started.add(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumed.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumed.remove(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started.remove(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                open.remove(activity);
            }
        });
    }

    @Override
    public void onTerminate() {
        // Each step runs what the screens queued before it, as the system's own messages would.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        idle();
        List<Activity> left = new ArrayList<>(open);
        for (int i = left.size() - 1; i >= 0; i--) {
            Activity activity = left.get(i);
            if (resumed.contains(activity)) {
                instrumentation.callActivityOnPause(activity);
                idle();
            }
            if (started.contains(activity)) {
                instrumentation.callActivityOnStop(activity);
                idle();
            }
            instrumentation.callActivityOnDestroy(activity);
            // As the window manager does, the destroyed screen's window goes: nothing is laid out
            // or drawn there again.
            View window = activity.getWindow().peekDecorView();
            if (window != null && window.isAttachedToWindow()) activity.getWindowManager().removeViewImmediate(window);
            idle();
        }
        super.onTerminate();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
