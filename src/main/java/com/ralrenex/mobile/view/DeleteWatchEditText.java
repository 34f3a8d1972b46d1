/*
 * An EditText that reports key events sent through its input connection to an optional
 * View.OnKeyListener. A soft keyboard may delete with deleteSurroundingText instead of sending a
 * DEL key. A single-character backward delete is therefore turned into a DEL press and release,
 * which pass through sendKeyEvent and reach the listener.
 */
package com.ralrenex.mobile.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class DeleteWatchEditText extends AppCompatEditText {


   public DeleteWatchEditText(Context context) {
      super(context);
   }

   public DeleteWatchEditText(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public DeleteWatchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   @Override
   public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

      InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
      // Wraps the connection the base class creates, so every IME call still reaches it after
      // passing through the watcher.
      return new DeleteWatchInputConnection(inputConnection, true);
   }

   /**
    * Stays null until setWatchDeleteEvent is called. After that, it sees every key sent through
    * the connection, not only DEL.
    */
   private View.OnKeyListener keyListener;

   public void setWatchDeleteEvent(View.OnKeyListener keyListener) {
      this.keyListener = keyListener;
   }

   private class DeleteWatchInputConnection extends InputConnectionWrapper {

      public DeleteWatchInputConnection(InputConnection target, boolean mutable) {
         super(target, mutable);
      }

      @Override
      public boolean deleteSurroundingText(int beforeLength, int afterLength) {
         boolean isOkay;
         // Only (1, 0) becomes a DEL press and release; any other call, such as (3, 0) or (0, 1),
         // deletes directly without reaching the listener.
         if (beforeLength == 1 && afterLength == 0) {
            // 模拟删除键的按下与抬起事件
            isOkay = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
         } else {
            isOkay = super.deleteSurroundingText(beforeLength, afterLength);
         }
         // For the (1, 0) case, this is true only if both sends succeed; a failed press means the
         // release is never sent.
         return isOkay;
      }

      @Override
      public boolean sendKeyEvent(KeyEvent event) {
         if (keyListener != null) {
            // The listener's return value is ignored, so it can observe events but not consume
            // them; each event still goes to the wrapped connection.
            keyListener.onKey(DeleteWatchEditText.this, event.getKeyCode(), event);
         }
         return super.sendKeyEvent(event);
      }
   }
}
