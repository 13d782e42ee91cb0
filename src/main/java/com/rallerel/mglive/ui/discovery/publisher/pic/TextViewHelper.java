/*
 * Both methods change the EditText's Editable in place at its selection. insertEmoticon replaces
 * any selected range with one entry of EMOTICONS, and backSpace removes the one code point that
 * ends at the cursor. The shared instance holds no state.
 */
package com.rallerel.mglive.ui.discovery.publisher.pic;

import android.text.Editable;
import android.widget.EditText;

/**
 * Edits the text of the publisher: inserts an emoticon at the cursor, or deletes the character (or
 * emoticon) before it.
 */
public class TextViewHelper {

    /** The emoticons, in the order of the emoticon pages (20 to a page). */
    public static final String[] EMOTICONS = {
            "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83D\uDE03", "\uD83D\uDE04",
            "\uD83D\uDE05", "\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B",
            "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE1C", "\uD83D\uDE1D", "\uD83D\uDE0E",
            "\uD83D\uDE0F", "\uD83D\uDE12", "\uD83D\uDE14", "\uD83D\uDE22", "\uD83D\uDE2D",
            "\uD83D\uDE21", "\uD83D\uDE31", "\uD83D\uDE33", "\uD83D\uDE34", "\uD83D\uDE37",
            "\uD83D\uDE07", "\uD83D\uDE08", "\uD83D\uDE2E", "\uD83D\uDE2A", "\uD83D\uDE30",
            "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\u270C",
            "\uD83D\uDC4C", "\u2764", "\uD83D\uDC94", "\uD83C\uDF39", "\uD83C\uDF89",
            "\uD83D\uDD25", "\u2B50", "\uD83C\uDF1F", "\uD83C\uDF40", "\uD83C\uDF82",
            "\uD83C\uDF7A", "\uD83C\uDFB5", "\uD83C\uDFA4", "\uD83D\uDCF7", "\uD83C\uDF81",
            "\uD83D\uDC8B", "\uD83D\uDC96", "\uD83D\uDE48", "\uD83D\uDE49", "\uD83D\uDE4A",
            "\uD83D\uDC31", "\uD83D\uDC36", "\uD83D\uDC37", "\uD83C\uDF08", "\u2600"};

    private static TextViewHelper sInstance;

    public static synchronized TextViewHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TextViewHelper();
        }
        return sInstance;
    }

    public void insertEmoticon(EditText editText, int index) {
        // Out-of-range indexes are ignored. With 60 entries the valid ones are 0 to 59, three
        // pages of 20.
        if (index < 0 || index >= EMOTICONS.length) {
            return;
        }
        Editable text = editText.getText();
        // A field with no selection reports -1; clamping puts the insertion at the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // Ordering the two ends handles a backward selection: start 8 and end 3 replace chars 3 to
        // 8.
        text.replace(Math.min(start, end), Math.max(start, end), EMOTICONS[index]);
    }

    public void backSpace(EditText editText) {
        Editable text = editText.getText();
        // Only the selection start is used, so with a range selected, the code point before the
        // range is removed and the range itself stays.
        int end = editText.getSelectionStart();
        // At the start of the text, or with no selection (-1), there is nothing to delete.
        if (end <= 0) {
            return;
        }
        // An emoticon outside the basic plane is two chars; both go.
        int start = Character.offsetByCodePoints(text, end, -1);
        text.delete(start, end);
    }
}
