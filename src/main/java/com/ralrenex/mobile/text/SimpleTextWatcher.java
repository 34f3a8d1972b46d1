package com.ralrenex.mobile.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with one hook: subclasses override onInputChanged, which onTextChanged calls with
 * the same arguments.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        onInputChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    protected abstract void onInputChanged(CharSequence s, int start, int before, int count);
}
