package com.andreabaccega.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;

/**
 * Stand-in for FormEditText: testValidity() checks what the layout's inputType asks for. Every
 * field must be filled in; an e-mail field must hold an e-mail address, a number field digits
 * only. A failed check sets the field's error.
 */
public class FormEditText extends AppCompatEditText {

    public FormEditText(Context context) {
        super(context);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean testValidity() {
        CharSequence text = getText();
        String error = null;
        int inputType = getInputType();
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        if (TextUtils.isEmpty(text)) {
            error = "This field cannot be empty";
        } else if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                && (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)
                && !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            error = "Invalid e-mail address";
        } else if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
                && !TextUtils.isDigitsOnly(text)) {
            error = "Only numeric digits allowed";
        }
        setError(error);
        return error == null;
    }
}
