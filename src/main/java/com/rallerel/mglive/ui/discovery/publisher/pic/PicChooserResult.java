/*
 * Keeps one process-wide answer. resetResult stores the picked paths and raises the flag. A reader
 * checks hasBeenSetResult, takes getResult, and can call clear to drop both.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import java.util.ArrayList;

/**
 * Hands the pictures picked in PicChooserUI (or PicPreviewActivity) back to the screen that opened
 * it, which reads it when it comes back to the front.
 */
public class PicChooserResult {

    private static PicChooserResult sInstance;
    private ArrayList<String> mResult = new ArrayList<String>();
    private boolean mSet;

    public static synchronized PicChooserResult getInstance() {
        if (sInstance == null) {
            sInstance = new PicChooserResult();
        }
        return sInstance;
    }

    public boolean hasBeenSetResult() {
        return mSet;
    }

    public ArrayList<String> getResult() {
        return mResult;
    }

    public void resetResult(ArrayList<String> list) {
        // Stores a copy, so later edits to the caller's list do not reach the result. A null list
        // becomes an empty one that still counts as set.
        mResult = list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        mSet = true;
    }

    public void clear() {
        mResult = new ArrayList<String>();
        mSet = false;
    }
}
