/*
 * Checks two things in turn. It reads the private static SUBSCRIBER_INDEX map of
 * EventSubscriberIndex by reflection, then registers and unregisters a fresh instance of each
 * indexed subscriber class on the default EventBus. After that it sets up a RalrenexActivity,
 * posts an EventDevice carrying SWITCH_CHIND_PAGE and the ranking toolbar id, and expects the tab
 * bar to have that button checked.
 */
package com.ralrenex.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioGroup;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.RalrenexActivity;
import com.ralrenex.mobile.action.Screens;
import com.ralrenex.mobile.entitys.UserEntity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EventSubscriberIndexTest {

    @Test
    public void everyIndexedSubscriberRegistersAndTheInstalledBusDeliversToTheMainScreen() throws Exception {
        // The JSON set up here lists the token tk, which the next line makes the device token, and
        // the text of Screens.TICKER is joined into the same object.
        StandInServer.shared("{\"tokens\":{\"tk\":0}," + Screens.TICKER + "}");
        UserEntity.setDeviceToken("tk");
        Field field = EventSubscriberIndex.class.getDeclaredField("SUBSCRIBER_INDEX");
        field.setAccessible(true);
        // Each class is made with newInstance, so every indexed subscriber needs an accessible
        // no-argument constructor or the test fails.
        for (SubscriberInfo info : ((Map<Class<?>, SubscriberInfo>) field.get(null)).values()) {
            // Registration reads the index and throws for a named method the class does not hold.
            Object subscriber = info.getSubscriberClass().newInstance();
            EventBus.getDefault().register(subscriber);
            EventBus.getDefault().unregister(subscriber);
        }

        RalrenexActivity main = Robolectric.buildActivity(RalrenexActivity.class).setup().get();
        EventBus.getDefault().post(new EventDevice<>(EventDevice.EventActions.SWITCH_CHIND_PAGE, R.id.toolbar_action_ranking));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.id.toolbar_action_ranking, ((RadioGroup) main.findViewById(R.id.ralrenex_tab_bar)).getCheckedRadioButtonId());
        Screens.awaitMain(main);
    }
}
