// Placeholder, not the screen: the real TopicShowActivity (issue 13) is still on the compile list on the
// home branch, and HomeFragment names the class. Delete this file when the real one compiles.
package com.ralrenex.mobile.action.square;

public class TopicShowActivity extends android.app.Activity {
}
