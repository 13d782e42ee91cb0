/*
 * Lays out the rows in code during construction and makes the dialog window full width at the
 * bottom. The constructor is package-private, so sheets come from ActionSheetUtils.Builder, which
 * fills the Item list in order.
 */
package com.rallerel.mglive.widget.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A sheet of choices at the bottom of the screen: one row per item, then a cancel row. Tapping an
 * item closes the sheet and reports the tapped row to the item's listener.
 */
public class ActionSheet extends Dialog {

    public interface OnItemClickedListener {
        void onItemClicked(View view);
    }

    /** One row: its text, text colour (a colour state list) and listener. */
    public static class Item {
        /**
         * Text and colour are read once, when the sheet is built; the listener is read only when
         * its row is tapped.
         */
        final int textResId;
        /**
         * 0 keeps the default text colour.
         */
        int textColorStateResId;
        OnItemClickedListener listener;

        Item(int textResId) {
            this.textResId = textResId;
        }

        public Item setTextColorStateResId(int colorStateResId) {
            textColorStateResId = colorStateResId;
            return this;
        }

        public Item setClickedListener(OnItemClickedListener listener) {
            this.listener = listener;
            return this;
        }
    }

    ActionSheet(Context context, List<Item> items, int cancelColorStateResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        for (final Item item : items) {
            TextView row = row(context, item.textResId, item.textColorStateResId);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the listener runs; a row with no listener only
                    // closes the sheet.
                    dismiss();
                    if (item.listener != null) {
                        item.listener.onItemClicked(v);
                    }
                }
            });
            root.addView(row);
        }
        // The cancel row uses the platform cancel string, always comes last and only closes the
        // sheet.
        TextView cancel = row(context, android.R.string.cancel, cancelColorStateResId);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel);
        setContentView(root);
        Window window = getWindow();
        // When getWindow returns null, the sheet keeps the default dialog placement.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView row(Context context, int textResId, int colorStateResId) {
        TextView row = new TextView(context);
        row.setText(textResId);
        row.setGravity(Gravity.CENTER);
        // 14 dp on every side, which is 42 px at density 3.
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        if (colorStateResId != 0) {
            row.setTextColor(context.getResources().getColorStateList(colorStateResId));
        }
        return row;
    }
}
