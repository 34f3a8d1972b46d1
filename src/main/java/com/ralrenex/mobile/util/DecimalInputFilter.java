package com.ralrenex.mobile.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * Rewrites what is typed into a number field.
 */
public class DecimalInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceStr = source.toString();
        // An empty source is a deletion; returning "" lets it go ahead.
        if (TextUtils.isEmpty(sourceStr)){
            return "";
        }
        // A dot typed at position 0 gets a "0" in front, so ".5" is entered as "0.5".
        if (sourceStr.startsWith(".")&& dstart==0){
            return "0" + sourceStr;
        }
        return sourceStr;
    }
}
