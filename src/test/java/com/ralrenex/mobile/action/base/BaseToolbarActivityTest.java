/*
 * Robolectric tests of the network check that TermsConditionsActivity, a toolbar screen, makes on
 * start. With no active network, an alert titled with the no-network message appears, and its
 * negative button finishes the screen. With Robolectric's default connectivity, no dialog appears
 * at all.
 */
package com.ralrenex.mobile.action.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.action.my.TermsConditionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseToolbarActivityTest {

    @Test
    public void withoutNetworkAToolbarScreenOffersTheSettingsAndLaterCloses() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(manager).setActiveNetworkInfo(null);

        TermsConditionsActivity activity = Robolectric.buildActivity(TermsConditionsActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.message_notfound_network), title.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs any work the click posted before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNetworkNoDialogShows() {
        // Robolectric's default connectivity reports an active network, so ShadowDialog records no
        // dialog at all.
        Robolectric.buildActivity(TermsConditionsActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(dialog);
    }
}
