/*
 * Stand-in for michaelbel's BottomSheet library (org.michaelbel.bottomsheet), which no registry
 * serves. Only what PrintFragment calls: a Builder that shows a material BottomSheetDialog with a
 * title and one row per item (its icon, tinted with the icon colour, and its label); a tap closes
 * the sheet and hands the item's index to the listener.
 */
package org.michaelbel.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheet extends BottomSheetDialog {

    BottomSheet(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private int titleRes;
        private String[] items = new String[0];
        private int[] icons;
        private DialogInterface.OnClickListener listener;
        private Integer iconColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Builder setItems(String[] items, int[] icons, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.icons = icons;
            this.listener = listener;
            return this;
        }

        /** This stand-in lays every content type out as a list. */
        public Builder setContentType(int type) {
            return this;
        }

        public Builder setIconColor(int color) {
            this.iconColor = color;
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(context);
            float dp = context.getResources().getDisplayMetrics().density;
            int pad = (int) (16 * dp);

            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            // Dark sheet, so labels and icons tinted with a light icon colour stay readable.
            list.setBackgroundColor(Color.rgb(0x42, 0x42, 0x42));
            list.setPadding(0, pad / 2, 0, pad / 2);

            if (titleRes != 0) {
                TextView title = new TextView(context);
                title.setText(titleRes);
                title.setTextColor(Color.LTGRAY);
                title.setPadding(pad, pad / 2, pad, pad / 2);
                list.addView(title);
            }

            for (int i = 0; i < items.length; i++) {
                TextView row = new TextView(context);
                row.setText(items[i]);
                row.setTextColor(Color.WHITE);
                row.setTextSize(16);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
                row.setCompoundDrawablePadding(pad * 2);
                if (icons != null && i < icons.length && icons[i] != 0) {
                    Drawable icon = ContextCompat.getDrawable(context, icons[i]);
                    if (icon != null) {
                        icon = icon.mutate();
                        int size = (int) (24 * dp);
                        icon.setBounds(0, 0, size, size);
                        if (iconColor != null) {
                            icon.setTint(iconColor);
                        }
                        row.setCompoundDrawablesRelative(icon, null, null, null);
                    }
                }
                final int which = i;
                row.setOnClickListener(v -> {
                    sheet.dismiss();
                    if (listener != null) {
                        listener.onClick(sheet, which);
                    }
                });
                list.addView(row);
            }

            sheet.setContentView(list);
            sheet.show();
            return sheet;
        }
    }
}
