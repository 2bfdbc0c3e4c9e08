/*
 * Asks the input method manager to close the soft keyboard for the view's window.
 */
package com.lanvotec.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil
{
    /** Hides the soft keyboard from the window the view is in; a null view does nothing. */
    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // A context without the service makes this a no-op rather than a crash.
            if (manager != null) {
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
