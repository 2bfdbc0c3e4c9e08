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
import com.elmetia.profile.FriendListPage;
import com.elmetia.res.R;
import com.elmetia.publish.TopicMainPage;
import com.elmetia.r.res.IdRes;
import com.elmetia.tools.ImagePicker;
import com.elmetia.widget.PageStack;

import java.util.HashMap;

/**
 * The SDK's own screen over the game: a stack of pages, with a loading overlay above it. Back,
 * resume and pause go to the top page; the screen closes when its last page leaves.
 */
public class PageHostActivity extends Activity {
    private PageStack pageStack;
    private View loadingOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        pageStack = new PageStack(this);
        pageStack.setEmptyListener(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        root.addView(pageStack.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout overlay = new FrameLayout(this);
        overlay.setId(IdRes.loadingOverlay);
        overlay.setBackgroundResource(R.color.loadingShade);
        overlay.setClickable(true);
        overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        overlay.setVisibility(View.GONE);
        root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingOverlay = overlay;
        setContentView(root);
        ModuleRouter.setHost(this);
        // The root page of the module the intent names.
        switch (getIntent().getIntExtra("target-module", 0)) {
        case 1001:
            pageStack.push(this, new TopicMainPage(this, getIntent(), null), null, null);
            break;
        case 1002:
            // friends: the logged-in user's friend list; logged out, the login page first
            if (!LoginManager.isLoggedIn()) {
                pageStack.push(this, new AccountLoginPage(this, new LoginSettings()), null, null);
                break;
            }
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("model", LoginManager.getCurrentUser());
            pageStack.push(this, new FriendListPage(this, new Intent().putExtra("is_myprofile", true), data), null, null);
            break;
        default:
            break;
        }
    }

    /** A picture the player picked for a page comes back here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
        ModuleRouter.setHost(this);
        pageStack.resume(this);
    }

    @Override
    protected void onPause() {
        pageStack.pause(this);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (!pageStack.onBackPressed(this)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        pageStack.clear(this);
        if (ModuleRouter.getHost() == this) {
            ModuleRouter.setHost(null);
        }
        super.onDestroy();
    }
}
