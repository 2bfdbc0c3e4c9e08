/*
 * One page serves four account edits. The intent's type is read once and used as an index into the
 * hint and title arrays and into EVENTS. onClick checks the fields, shows loading and sends the
 * one request that type needs. Its callback hides loading, then on success posts EVENTS[type] and
 * goes back, and otherwise hands the error to ErrorHandler.
 */
package com.elmetia.profile;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ui.ErrorHandler;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.login.LoginManager;
import com.elmetia.loginpage.BasePage;
import com.elmetia.model.User;
import com.elmetia.r.res.IdRes;
import com.elmetia.r.res.LayoutRes;
import com.elmetia.r.res.StringResources;
import com.elmetia.res.R;
import com.elmetia.tools.ToastUtil;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.util.PreferenceUtils;

/**
 * Changes one thing of the account, by the intent extra "type": 0 the password (old and new), 1
 * the nickname, 2 binds an email, 3 sets a first password. Success posts the notification the
 * settings page listens to and leaves.
 */
public class AccountEditPage extends BasePage {
    /**
     * Indexed by type, so its order must match the type numbers; types 0 and 3 post the same
     * event.
     */
    private static final String[] EVENTS = { "com.elmetia.notification.account.password.set",
            "com.elmetia.notification.account.nickname.changed", "elmetia.notification.account.email.bind",
            "com.elmetia.notification.account.password.set" };
    private final int type;

    public AccountEditPage(Context context, Intent intent) {
        super(context, intent);
        // A missing extra falls back to 0, the password change.
        type = intent.getIntExtra("type", 0);
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because the layout is inflated in createContentView instead.
        return 0;
    }

    /** Inflated here: the settings page opens this page with the application context. */
    @Override
    protected View createContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.accountEdit, null);
        EditText first = (EditText) view.findViewById(IdRes.editFirst);
        first.setHint(context.getResources().getStringArray(R.array.accountEditHints)[type]);
        int passwordInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        // Type 1 gets plain text, type 2 an email keyboard, and types 0 and 3 a masked password.
        first.setInputType(type == 1 ? InputType.TYPE_CLASS_TEXT : type == 2 ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT : passwordInputType);
        // The second field is used only by the old-and-new password change.
        view.findViewById(IdRes.editSecond).setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    protected View createHeaderView(Context context) {
        ViewBuilder.Options options = new ViewBuilder.Options();
        options.showBackButton = true;
        options.title = context.getResources().getStringArray(R.array.accountEditTitles)[type];
        return ViewBuilder.build(context, this, options);
    }

    @Override
    protected int[] getClickableIds() {
        return new int[] { IdRes.editSave };
    }

    @Override
    public void onClick(View v) {
        // Only the first field is trimmed; a password typed in the second keeps its spaces.
        String first = ((EditText) getView().findViewById(IdRes.editFirst)).getText().toString().trim();
        String second = ((EditText) getView().findViewById(IdRes.editSecond)).getText().toString();
        // && binds tighter than ||, so this reads "first is empty, or type is 0 and second is
        // empty". An empty second field therefore blocks only a password change.
        if (first.isEmpty() || type == 0 && second.isEmpty()) {
            ToastUtil.show(StringResources.editEmpty);
            return;
        }
        // Needs a logged-in user: with none, getCurrentUser() returns null and this line throws.
        // Edits go to what copy() returns.
        User user = LoginManager.getCurrentUser().copy();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onComplete(NetRequest request, boolean success, Object result, Object error) {
                hideLoading();
                if (success) {
                    ToastUtil.show(StringResources.modifySuccess);
                    NotificationCenter.post(EVENTS[type]);
                    goBack(getPageContext());
                } else {
                    ErrorHandler.handle(error);
                }
            }
        };
        // Loading shows before the request starts, and the callback always hides it first, whether
        // the request succeeds or not.
        showLoading();
        if (type == 0) {
            addCancelTag(AccountApi.resetPassword(first, second, callback));
        } else if (type == 1) {
            user.nickname = first;
            addCancelTag(AccountApi.modifyNickname(user, callback));
        } else if (type == 2) {
            user.email = first;
            // The email is saved under binding_info plus the user id before the server answers,
            // whatever the answer turns out to be.
            PreferenceUtils.commit(PreferenceUtils.getEditor(getPageContext()).putString("binding_info" + user.userId, first));
            addCancelTag(AccountApi.modifyProfile(user, null, null, callback));
        } else {
            // Type 3 sends first as the second argument of modifyProfile.
            addCancelTag(AccountApi.modifyProfile(user, first, null, callback));
        }
    }
}
