/*
 * Hosts the SDK's pages. onCreate builds a full-screen PageStack with a loading overlay above it,
 * registers the activity with ModuleRouter and pushes the root page of the module the
 * target-module extra names. Lifecycle calls go on to the stack, and a back press the stack does
 * not take finishes the activity. The stack's empty listener either finishes or, after a login
 * that was needed first, opens the module's page. ModuleRouter's host is set on create and resume,
 * and cleared on destroy only if it still points here.
 */
package com.elmetia.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSettings;
import com.elmetia.loginpage.AccountLoginPage;
import com.elmetia.loginpage.SnsRegisterPage;
import com.elmetia.messagebox.page.MessageBoxPage;
import com.elmetia.profile.FriendListPage;
import com.elmetia.profile.UserProfilePage;
import com.elmetia.res.R;
import com.elmetia.publish.TopicMainPage;
import com.elmetia.r.res.IdRes;
import com.elmetia.tools.ImagePicker;
import com.elmetia.widget.PageStack;
import com.lanvotec.plugin.sns.KTSNSUser;

import java.util.HashMap;

/**
 * The SDK's own screen over the game: a stack of pages, with a loading overlay above it. Back,
 * resume and pause go to the top page; the screen closes when its last page leaves.
 */
public class PageHostActivity extends Activity {
    private PageStack pageStack;
    private View loadingOverlay;
    /** The module's page waits for the login page now showing. */
    private boolean loginFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        pageStack = new PageStack(this);
        pageStack.setEmptyListener(new Runnable() {
            @Override
            public void run() {
                // Reached when the stack empties, such as after the login page leaves. Only a
                // completed login opens the module; leaving logged out closes the screen.
                if (loginFirst && LoginManager.isLoggedIn()) {
                    loginFirst = false;
                    openModule();
                } else {
                    finish();
                }
            }
        });
        root.addView(pageStack.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout overlay = new FrameLayout(this);
        overlay.setId(IdRes.loadingOverlay);
        overlay.setBackgroundResource(R.color.loadingShade);
        // Being clickable, the overlay takes all touches, so the pages under it cannot be tapped
        // while it shows.
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        overlay.setVisibility(View.GONE);
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingOverlay = overlay;
        setContentView(root);
        // Registered before the first page is pushed, so that page's calls through ModuleRouter
        // already reach this activity.
        ModuleRouter.setHost(this);
        openModule();
    }

    /**
     * The root page of the module the intent names. The friends, message box and own profile
     * modules need a login: logged out, the login page comes first and the module's page follows
     * the login (when the stack empties, see onCreate).
     */
    private void openModule() {
        Intent intent = getIntent();
        int module = intent.getIntExtra("target-module", 0);
        // Example: target-module 1003 while logged out pushes only the login page and sets
        // loginFirst. A missing extra reads as 0 and falls to the default case.
        if (module >= 1002 && module <= 1004 && !LoginManager.isLoggedIn()) {
            loginFirst = true;
            pageStack.push(this, new AccountLoginPage(this, new LoginSettings()), null, null);
            return;
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("model", LoginManager.getCurrentUser());
        // Given to the friends and profile pages in place of the launch intent; it carries only
        // is_myprofile set to true.
        Intent mine = new Intent().putExtra("is_myprofile", true);
        switch (module) {
        case 1001:
            pageStack.push(this, new TopicMainPage(this, intent, null), null, null);
            break;
        case 1002:
            // friends: the logged-in user's friend list
            pageStack.push(this, new FriendListPage(this, mine, data), null, null);
            break;
        case 1003:
            pageStack.push(this, new MessageBoxPage(this, intent), null, null);
            break;
        case 1004:
            pageStack.push(this, new UserProfilePage(this, mine, data), null, null);
            break;
        case 1005:
            // registration of the social network user the game signed in with
            data.put("user", new KTSNSUser(intent.getStringExtra("sns_type"), intent.getStringExtra("sns_user_id"), intent.getStringExtra("sns_nickname")));
            data.put("settings", new LoginSettings());
            pageStack.push(this, new SnsRegisterPage(this, intent, data), null, null);
            break;
        default:
            // Any other module pushes no page.
            break;
        }
    }

    /** A picture the player picked for a page comes back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to ImagePicker with this activity; super's handler is not called.
        ImagePicker.onActivityResult(this, requestCode, resultCode, data);
    }

    public PageStack getPageStack() {
        return pageStack;
    }

    void setLoadingVisible(boolean visible) {
        loadingOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on resume, so ModuleRouter reaches the host that resumed last.
        ModuleRouter.setHost(this);
        pageStack.resume(this);
    }

    @Override
    protected void onPause() {
        // The pages pause before the activity's own pause runs, in the reverse order of onResume.
        pageStack.pause(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // False means the stack did not take the press.
        if (!pageStack.onBackPressed(this)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        pageStack.clear(this);
        // Another host may have registered since, so the host is cleared only while it still
        // points at this one.
        if (ModuleRouter.getHost() == this) {
            ModuleRouter.setHost(null);
        }
        super.onDestroy();
    }
}
