package com.muddzdev.styleabletoast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for StyleableToast (outside library, served by no registry): its Builder shows a short
 * Toast whose view is a rounded, coloured TextView.
 */
public class StyleableToast {

    public static class Builder {
        private final Context context;
        private String text = "";
        private int textColor;
        private int cornerRadius;
        private int backgroundColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public void show() {
            float density = context.getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(backgroundColor);
            background.setCornerRadius(cornerRadius * density);
            TextView view = new TextView(context);
            view.setText(text);
            view.setTextColor(textColor);
            view.setGravity(Gravity.CENTER);
            int padding = (int) (12 * density);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setBackground(background);
            Toast toast = new Toast(context);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
