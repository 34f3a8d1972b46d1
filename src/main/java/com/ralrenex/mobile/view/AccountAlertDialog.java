/*
 * Shows an account alert whose title and message depend on the followSize field of a JSON string
 * passed in the arguments. getInstance stores the bundle. onViewCreated wires the single button to
 * dismiss and hands both text views to bindAlertContent. onStart then sizes the window once it
 * exists.
 */
package com.ralrenex.mobile.view;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralrenex.mobile.R;
import com.ralrenex.mobile.util.FormatUtils;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAlertDialog extends BaseDialogFragment {

   @Override
   public int getLayoutRes() {
      return R.layout.dialog_account_alert_layout;
   }

   @Override
   public boolean isCancelable() {
      return true;
   }

   @Override
   public String getDialogName() {
      return AccountAlertDialog.class.getSimpleName();
   }

   private View.OnClickListener closeListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         dismiss();
      }
   };
   /**
    * Indexed by followSize minus one: 1 maps to "5000-10000", 2 to "10000-15000" and 3 to "15000".
    */
   private final String[] amountRanges = { "5000-10000", "10000-15000", "15000" };

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      TextView titleView = (TextView) view.findViewById(R.id.text_alert_title);
      TextView messageView = (TextView) view.findViewById(R.id.text_alert_message);
      FancyButton determine = (FancyButton) view.findViewById(R.id.action_determine);
      determine.setOnClickListener(closeListener);
      bindAlertContent(titleView, messageView);
   }

   /**
    * The bundle must carry the JSON string under the KEY_EXTRA_DATA key that bindAlertContent
    * reads.
    */
   public static AccountAlertDialog getInstance(Bundle bundle) {
      AccountAlertDialog dialog = new AccountAlertDialog();
      dialog.setArguments(bundle);
      return dialog;
   }

   private void bindAlertContent(@NonNull TextView title, @NonNull TextView messageView) {
      String alertJson = getArguments().getString("com.ralrenex.mobile.KEY_EXTRA_DATA");
      try {
         Resources resources = getResources();
         JSONObject jsonObject = new JSONObject(alertJson);
         // If followSize is missing or not an integer, this throws JSONException, which is caught
         // below and leaves both views as inflated.
         int size = jsonObject.getInt("followSize");
         CharSequence content;
         switch (size) {
            case 0:
               title.setText(R.string.label_account_alert_title);
               // The title is already set when this read runs, so a missing amount leaves the new
               // title beside the layout's original message.
               String showPrice = jsonObject.getString("amount");
               // Styles characters 13 up to 13 plus the amount's length; for example, amount "800"
               // covers 13 to 16. This matches the amount only if the format string places it at
               // index 13.
               content = FormatUtils.arrangeContentStyle(resources.getString(R.string.format_account_alert_message_0, showPrice),
                       13, 13 + showPrice.length(), resources.getColor(R.color.red_style3),
                       resources.getDimensionPixelSize(R.dimen.sp_11), Typeface.NORMAL);
               break;
            case 1:
            case 2:
               title.setText(resources.getString(R.string.format_account_alert_title_1, size));
               // Worked case: followSize 2 gives a title built from 2 and a message built from 3
               // and "10000-15000".
               content = resources.getString(R.string.format_account_alert_message_1, (1 + size),
                       amountRanges[size - 1]);
               break;
            case 3:
               title.setText(resources.getString(R.string.format_account_alert_title_1, size));

               content = resources.getString(R.string.format_account_alert_message_2, (size + 1),
                       amountRanges[size - 1]);
               break;
            // Any other value, negative or above 3, returns before setText, so the message view
            // keeps its layout text.
            default:
               return;
         }
         messageView.setText(content);
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onStart() {
      super.onStart();
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      Window window = getDialog().getWindow();
      // This runs in onStart, after the dialog window exists. The width is 70% of the screen in
      // pixels, so 1080 becomes 756.
      window.setLayout((int) (metrics.widthPixels * 0.70f), WindowManager.LayoutParams.WRAP_CONTENT);
   }
}
