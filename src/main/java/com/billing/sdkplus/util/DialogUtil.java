/*
 * Shows a blocking progress spinner and hands it back to the caller.
 */
package com.billing.sdkplus.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogUtil {
    /** Shows a spinner that the user cannot cancel; the caller dismisses it. */
    @SuppressWarnings("deprecation")
    public static ProgressDialog showProgressDialog(Context context, String title, String message) {
        // The two flags make the progress indeterminate and not cancelable.
        return ProgressDialog.show(context, title, message, true, false);
    }
}
