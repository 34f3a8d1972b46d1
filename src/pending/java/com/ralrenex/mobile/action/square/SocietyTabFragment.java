// Placeholder, not the tab: the real SocietyTabFragment (issue 14) is still on the compile list on
// the home branch, and HomeFragment names the class. Delete this file when the real one compiles.
package com.ralrenex.mobile.action.square;

public class SocietyTabFragment extends android.support.v4.app.Fragment {
}
