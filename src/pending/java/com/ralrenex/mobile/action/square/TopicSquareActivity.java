// Placeholder, not the screen: the real TopicSquareActivity (issue 13) is still on the compile list on the
// home branch, and HomeFragment names the class. Delete this file when the real one compiles.
package com.ralrenex.mobile.action.square;

public class TopicSquareActivity extends android.app.Activity {
}
