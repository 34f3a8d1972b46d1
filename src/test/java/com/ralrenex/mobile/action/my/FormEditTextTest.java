package com.ralrenex.mobile.action.my;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;

import com.andreabaccega.widget.FormEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormEditTextTest {

    @Test
    public void anEmailFieldRefusesEmptyAndMalformedAddresses() {
        FormEditText email = new FormEditText(RuntimeEnvironment.getApplication());
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        assertFalse(email.testValidity());
        assertNotNull(email.getError());
        email.setText("trader@example");
        assertFalse(email.testValidity());
        email.setText("trader@example.com");
        assertTrue(email.testValidity());
        assertNull(email.getError());
    }
}
