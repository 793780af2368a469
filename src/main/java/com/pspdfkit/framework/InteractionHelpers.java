package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers for the user's input.
 */
public final class InteractionHelpers {
    private InteractionHelpers() {
    }

    /** Shows the soft keyboard to type into the (focused) view. */
    public static void showKeyboard(@NonNull View view) {
        // The system service lookup may return null; the keyboard request is then skipped.
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // SHOW_IMPLICIT requests the keyboard without forcing it; the view needs input focus
            // for the request to take effect.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Hides the soft keyboard that types into the view. */
    public static void hideKeyboard(@NonNull View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // The keyboard is closed through the view's window token, so the view must be attached
            // to a window.
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
