/*
 * Shows or hides the soft keyboard for a view by posting the work to the view's queue, and both
 * paths get the InputMethodManager from the view's own context.
 */
package com.android.pc.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard; callable from any thread (the work is posted to the view's UI thread).
 */
public class Handler_Ui {

    public static void hideSoftKeyboard(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                // Flag 0 sets no restriction, so the keyboard is hidden however it was opened.
                manager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    public static void showSoftkeyboard(final View view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                // The view takes focus first, since the keyboard is shown for the focused view.
                view.requestFocus();
                manager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private static InputMethodManager manager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
