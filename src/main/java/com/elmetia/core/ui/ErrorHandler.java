package com.elmetia.core.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elmetia.core.ActivityHolder;
import com.elmetia.login.LoginManager;
import com.elmetia.open.KTError;
import com.elmetia.tools.ToastUtil;

/**
 * What the pages do with failures and links.
 */
public class ErrorHandler {
    /** Tells the player what went wrong; an error with no message shows nothing. */
    public static void handle(Object error) {
        if (error instanceof KTError) {
            ToastUtil.show(((KTError) error).description);
        }
    }

    /**
     * Whether a user is logged in, which the page's request needs. (The login screens' work adds
     * opening the login page when not.)
     */
    public static boolean checkLogin(com.elmetia.loginpage.BasePage page) {
        return LoginManager.isLoggedIn();
    }

    /** Opens the address in the device's browser or store. */
    public static void openUrl(String url) {
        Context context = ActivityHolder.getActivity() != null ? ActivityHolder.getActivity() : ActivityHolder.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (context == ActivityHolder.getContext()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
