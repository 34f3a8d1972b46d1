/*
 * Builds its boxes in code in the constructor and joins them through two hooks per box: a text
 * watcher that moves focus forward and checks for a full code, and a key listener that moves focus
 * back. Every box keeps its own index, and both hooks reach neighbouring boxes through the shared
 * array. The completion check reads every box each time it runs, so it is the only place where the
 * code is put together.
 */
package com.ralrenex.mobile.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrenex.mobile.text.SimpleTextWatcher;

/**
 * A row of code boxes, one DeleteWatchEditText per character of the 6-character code. A typed
 * character moves on to the next box, a delete in an empty box clears the one before it, and once
 * every box is filled the listener gets the whole code.
 */
public class InputCodeLayout extends LinearLayout {

    public interface InputCompleteListener {
        void onInputCompleteListener(String content);
    }

    private static final int CODE_LENGTH = 6;

    private final DeleteWatchEditText[] boxes = new DeleteWatchEditText[CODE_LENGTH];
    private InputCompleteListener inputCompleteListener;

    public InputCodeLayout(Context context) {
        this(context, null);
    }

    public InputCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < CODE_LENGTH; i++) {
            final int index = i;
            DeleteWatchEditText box = new DeleteWatchEditText(context);
            box.setGravity(Gravity.CENTER);
            box.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The length filter holds each box to one character.
            box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            box.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                protected void onInputChanged(CharSequence s, int start, int before, int count) {
                    // Clearing a box, by a delete or by setText(""), leaves it empty and returns
                    // here, so focus only moves forward on input.
                    if (s.length() == 0) return;
                    // The last box keeps focus after its digit.
                    if (index < CODE_LENGTH - 1) boxes[index + 1].requestFocus();
                    // Runs after every input, so the listener fires again whenever an edit leaves
                    // all six boxes full.
                    onInputChecked();
                }
            });
            box.setWatchDeleteEvent(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Delete counts, so one press acts once, and only in an
                    // empty box after the first; returning false lets the box handle the key as
                    // usual.
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && boxes[index].length() == 0 && index > 0) {
                        boxes[index - 1].setText("");
                        boxes[index - 1].requestFocus();
                    }
                    return false;
                }
            });
            boxes[i] = box;
            // Width 0 with weight 1 shares the row equally among the six boxes.
            addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void onInputChecked() {
        StringBuilder code = new StringBuilder();
        for (DeleteWatchEditText box : boxes) {
            // The first empty box ends the check without calling the listener.
            if (box.length() == 0) return;
            code.append(box.getText());
        }
        if (inputCompleteListener != null) inputCompleteListener.onInputCompleteListener(code.toString());
    }

    public void setOnInputCompleteListener(InputCompleteListener listener) {
        inputCompleteListener = listener;
    }

    /**
     * Empties every box and puts the cursor back in the first.
     */
    public void clear() {
        for (DeleteWatchEditText box : boxes) {
            box.setText("");
        }
        boxes[0].requestFocus();
    }
}
