/*
 * Callback pair that hands the affected Fragment to onSwitchPage or onResumePage.
 */
package com.ralrenex.mobile.text;

import android.support.v4.app.Fragment;

public interface PageSwitchListener {
    void onSwitchPage(Fragment fragment);

    void onResumePage(Fragment fragment);
}
