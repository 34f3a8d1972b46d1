/*
 * Builds one TextView per ranking entry and adds it as a child of the flipper, which shows one
 * child at a time; setFlipInterval sets the pause between lines at 3000 ms. A click on a line
 * hands the registered listener that line's overall position and its entry.
 */
package com.ralrenex.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.entitys.ChartEntity;

import java.util.List;

/**
 * A one-line ticker that flips through ranking entries, one line each, every three seconds.
 */
public class NoticeTextLayout extends ViewFlipper {

    public interface OnNoticeClickListener {
        void onNoticeClick(View view, int position, ChartEntity entity);
    }

    private OnNoticeClickListener noticeClickListener;

    public NoticeTextLayout(Context context) {
        this(context, null);
    }

    public NoticeTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
    }

    public void setOnNoticeClickListener(OnNoticeClickListener listener) {
        this.noticeClickListener = listener;
    }

    /**
     * Adds one line per entry after those already shown.
     */
    public void addNotice(List<ChartEntity> charts) {
        // A null list adds nothing.
        if (charts == null) return;
        for (final ChartEntity entity : charts) {
            // The position is the child count before this line is added, so positions continue
            // across calls: with 3 lines already shown, new entries get 3, 4 and so on.
            final int position = getChildCount();
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setSingleLine(true);
            // getDimension already returns pixels, so the size is set in px to avoid scaling it
            // twice.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sp_12));
            textView.setTextColor(getResources().getColor(R.color.color_black_bottom_text));
            textView.setText(getResources().getString(R.string.format_home_notice,
                    entity.rank, entity.nickname, entity.rate));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so a listener set after the lines were
                    // added still receives clicks.
                    if (noticeClickListener != null) noticeClickListener.onNoticeClick(v, position, entity);
                }
            });
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
