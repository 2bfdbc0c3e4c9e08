/*
 * Static helpers the pages call for effects outside their own view. They toast a KTError's
 * description, open a URL through an ACTION_VIEW intent and gate an action on login by opening the
 * login page. They also show a single-choice picker dialog, preview an image in a dialog and open
 * a user's profile. The context comes from ActivityHolder, from ModuleRouter's host, or from the
 * view of the page passed in.
 */
package com.elmetia.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.ActivityHolder;
import com.elmetia.imagecache.ImageCache;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSettings;
import com.elmetia.loginpage.AccountLoginPage;
import com.elmetia.loginpage.BasePage;
import com.elmetia.open.KTError;
import com.elmetia.profile.UserProfilePage;
import com.elmetia.tools.DialogUtil;
import com.elmetia.tools.ToastUtil;
import com.lanvotec.util.bitmap.BitmapCallback;

import java.util.HashMap;
import java.util.List;

/**
 * What the pages do with failures and links.
 */
public class ErrorHandler {
    /** Tells the player what went wrong; an error with no message shows nothing. */
    public static void handle(Object error) {
        // Any other object, null included, is ignored.
        if (error instanceof KTError) {
            ToastUtil.show(((KTError) error).description);
        }
    }

    /** Opens the address in the device's browser or store. */
    public static void openUrl(String url) {
        Context context = ActivityHolder.getActivity() != null ? ActivityHolder.getActivity() : ActivityHolder.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK. The flag is added only when the context fell back to
        // ActivityHolder.getContext().
        if (context == ActivityHolder.getContext()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** True when a user is logged in; otherwise opens the login page over the page and answers false. */
    public static boolean checkLogin(BasePage page) {
        if (LoginManager.isLoggedIn()) {
            return true;
        }
        Context context = page.getView().getContext();
        // The action that asked is not queued: the caller gets false at once while the login page
        // opens with a new LoginSettings.
        page.openPage(context, new AccountLoginPage(context, new LoginSettings()));
        return false;
    }

    /** What a picker tells its page: the item chosen (its index and itself), or that none was. */
    public interface PickerCallback {
        void onCancel();

        String getLabel(Object item);

        void onSelected(int index, Object item);
    }

    /**
     * A list of the items under the title, the one at checked marked, to choose one from; leaving
     * it without a choice is a cancel. The anchor is the view it was asked from.
     */
    public static void showPicker(Context context, String title, final List<?> items, int checked, View anchor, final PickerCallback callback) {
        // The values are the list positions, so the chosen value indexes straight back into items.
        // Example: three items give the values 0, 1 and 2, and choosing the second calls
        // onSelected(1, items.get(1)).
        int[] values = new int[items.size()];
        String[] labels = new String[items.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
            labels[i] = callback.getLabel(items.get(i));
        }
        SelectionItems selection = new SelectionItems(values, labels);
        selection.title = title;
        selection.checked = checked;
        // The context is cast to Activity, so callers pass an activity context. Cancelling the
        // dialog reports onCancel.
        DialogUtil.showChoiceDialog((Activity) context, selection, false, true, (value, label) -> callback.onSelected(value, items.get(value)))
                .setOnCancelListener(dialog -> callback.onCancel());
    }

    /** Shows a picture in a dialog over the pages: from its bytes, or else loaded from url. */
    public static void previewImage(byte[] data, String title, String url) {
        // Both the image view and the dialog are built on the page host activity registered with
        // ModuleRouter.
        final ImageView view = new ImageView(ModuleRouter.getHost());
        if (data != null) {
            view.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        } else {
            // The dialog shows at once. The bitmap goes into the view when the load ends, and a
            // failed load leaves the view blank.
            ImageCache.getLargeImageLoader().load(url, new BitmapCallback() {
                @Override
                public void onLoaded(Bitmap bmp) {
                    view.setImageBitmap(bmp);
                }

                @Override
                public void onLoadFailed() {
                }
            });
        }
        new AlertDialog.Builder(ModuleRouter.getHost()).setTitle(title).setView(view).show();
    }

    /** A row's user was tapped: their profile opens over the page. */
    public static void openUserProfile(BasePage page, Object user) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        // The profile page gets the user under the key model, the same key the page host uses when
        // it opens the player's own profile.
        data.put("model", user);
        Context context = page.getView().getContext();
        page.openPage(context, new UserProfilePage(context, null, data));
    }
}
