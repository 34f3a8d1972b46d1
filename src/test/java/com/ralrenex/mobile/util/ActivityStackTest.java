/*
 * Builds a LoginActivity, a TermsConditionsActivity and a plain Activity, adds only the last two
 * to ActivityStack, then finishes by a list of classes. Both listed screens must be finishing and
 * LoginActivity must be gone from the stack. The plain Activity, whose class is not listed, must
 * stay open and on the stack.
 */
package com.ralrenex.mobile.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralrenex.mobile.action.my.LoginActivity;
import com.ralrenex.mobile.action.my.TermsConditionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    @Test
    public void finishActivitysByClassClosesTheListedClassesOnly() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TermsConditionsActivity terms = Robolectric.buildActivity(TermsConditionsActivity.class).setup().get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.addActivity(terms);
        ActivityStack.addActivity(other);

        List<Class<?>> classes = new ArrayList<>();
        classes.add(LoginActivity.class);
        classes.add(TermsConditionsActivity.class);
        ActivityStack.finishActivitysByClass(classes);

        assertTrue(login.isFinishing());
        assertTrue(terms.isFinishing());
        assertFalse(other.isFinishing());
        assertFalse(ActivityStack.containsForActivityCls(LoginActivity.class));
        assertTrue(ActivityStack.containsForActivityCls(Activity.class));
        // other is taken off the stack again so it does not linger there for later tests.
        ActivityStack.removeActivity(other);
    }
}
