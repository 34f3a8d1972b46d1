/*
 * Detects the soft keyboard opening and closing from layout changes. The constructor registers
 * this object as a global-layout listener on the root view, and each layout pass compares the root
 * height with the window's visible frame. A gap above 200dp while closed switches the state to
 * open and reports the gap as the keyboard height; a gap below 200dp while open switches it to
 * closed. The keyboardOpened flag makes each transition notify listeners once.
 */
package com.ralrenex.mobile.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * 监听软键盘的打开、关闭变化
 */
public class SoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {

  private final List<SoftKeyboardListener> softKeyboardStateListeners =
          new LinkedList<SoftKeyboardListener>();
  private final View rootView;
  private boolean keyboardOpened = false;
  private  int lastKeyboardHeightPx;
  private Context context;

  /**
   * Registration happens in the delegated constructor, before context is assigned. onGlobalLayout
   * needs that context for the dp conversion.
   */
  public SoftKeyboardHelper(View rootView, Context context) {
    this(rootView, false);
    this.context = context;


  }

  private SoftKeyboardHelper(View rootView, boolean isKeyboardOpened ) {
    this.rootView = rootView;
    this.keyboardOpened = isKeyboardOpened;
    rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

  }


  private static float dpToPx(Context context, float valueInDp) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    return  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, displayMetrics);
  }


  /**
   * Null entries added to the list are skipped.
   */
  private void notifyKeyboardClosed() {
    for (SoftKeyboardListener listener : softKeyboardStateListeners) {
      if (listener != null) {
        listener.onSoftKeyboardClosed();
      }
    }
  }

  /**
   * Stores the height before notifying, so getLastSoftKeyboardHeightInPx returns it inside the
   * callbacks and still holds it after the keyboard closes.
   */
  private void notifyKeyboardOpened(int keyboardHeightInPx) {
    this.lastKeyboardHeightPx = keyboardHeightInPx;
    for (SoftKeyboardListener listener : softKeyboardStateListeners) {
      if (listener != null) {
        listener.onSoftKeyboardOpened(keyboardHeightInPx);
      }
    }
  }

  public void addSoftKeyboardStateListener(SoftKeyboardListener listener) {
    softKeyboardStateListeners.add(listener);
  }

  public int getLastSoftKeyboardHeightInPx() {
    return lastKeyboardHeightPx;
  }

  public boolean isSoftKeyboardOpened() {
    return keyboardOpened;
  }

  @Override
  public void onGlobalLayout() {
    final Rect r = new Rect();
    rootView.getWindowVisibleDisplayFrame(r);
    // For example, a root height of 2000px and a visible height of 1200px give an 800px gap. At a
    // density of 2.75, 200dp is 550px, so this counts as open. A gap of exactly 200dp changes
    // nothing.
    final int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);
    if (!keyboardOpened && heightDiff > dpToPx(context, 200)) {
      keyboardOpened = true;
      notifyKeyboardOpened(heightDiff);
    } else if (keyboardOpened && heightDiff < dpToPx(context, 200)) {
      keyboardOpened = false;
      notifyKeyboardClosed();
    }
  }

  public void removeSoftKeyboardStateListener(SoftKeyboardListener listener) {
    softKeyboardStateListeners.remove(listener);
  }

  /**
   * Overrides the tracked state without notifying anyone. The next layout pass then reports only a
   * change measured against this value.
   */
  public void setIsSoftKeyboardOpened(boolean isSoftKeyboardOpened) {
    this.keyboardOpened = isSoftKeyboardOpened;
  }


  public interface SoftKeyboardListener {
    void onSoftKeyboardOpened(int keyboardHeightInPx);
    void onSoftKeyboardClosed();
  }


}
