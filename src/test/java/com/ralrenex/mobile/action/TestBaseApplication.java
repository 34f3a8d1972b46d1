package com.ralrenex.mobile.action;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The application Robolectric makes for each test (its "Test" + application class convention).
 * A process runs BaseApplication.onCreate once, but a test run makes one application per test in
 * one JVM: the default EventBus is dropped first, so that the index can be installed again and no
 * test inherits another test's subscribers or a main-thread poster whose queued message the
 * looper reset lost.
 */
public class TestBaseApplication extends BaseApplication {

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
    }
}
