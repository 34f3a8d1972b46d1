// Placeholder, not the screen: the real MyinfoActivity (issue 7) is still on the compile list on the
// home branch, and HomeFragment names the class. Delete this file when the real one compiles.
package com.ralrenex.mobile.action.my;

public class MyinfoActivity extends android.app.Activity {
}
