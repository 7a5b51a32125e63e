/*
 * Wraps a string in a SpannableString and colors character ranges with color resources. Colors are
 * resolved through Ioc's application, so Ioc.init must have run first.
 */
package com.android.pc.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.android.pc.ioc.app.Ioc;

/**
 * A text with styled ranges.
 */
public class Handler_TextStyle {

    private final SpannableString text;

    public Handler_TextStyle(String text) {
        this.text = new SpannableString(text);
    }

    /** Colors [start, end) with the color resource colorRes. */
    public void setForegroundColor(int colorRes, int start, int end) {
        int color = Ioc.getIoc().getApplication().getResources().getColor(colorRes, null);
        // Exclusive on both ends, so text later inserted at either edge of the range is not
        // colored.
        text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public SpannableString getSpannableString() {
        return text;
    }
}
