/*
 * Collects items through the Builder and, on build, hands them with the cancel colour to a new
 * ActionSheet.
 */
package com.rallerel.mglive.widget.actionsheet;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an ActionSheet: items added in order, and a cancel row in the given colour.
 */
public class ActionSheetUtils {

    public static Builder newBuilderWithCancelItemWithColorStateRes(Context context, int cancelColorStateResId) {
        return new Builder(context, cancelColorStateResId);
    }

    public static class Builder {
        private final Context mContext;
        private final int mCancelColorStateResId;
        private final List<ActionSheet.Item> mItems = new ArrayList<>();

        Builder(Context context, int cancelColorStateResId) {
            mContext = context;
            mCancelColorStateResId = cancelColorStateResId;
        }

        /**
         * Returns the item so its colour and listener can be chained; rows appear in the order
         * they were added.
         */
        public ActionSheet.Item addItem(int textResId) {
            ActionSheet.Item item = new ActionSheet.Item(textResId);
            mItems.add(item);
            return item;
        }

        public ActionSheet build() {
            // Each build makes a new sheet from the list as it stands; items added later appear
            // only in later builds.
            return new ActionSheet(mContext, mItems, mCancelColorStateResId);
        }
    }
}
