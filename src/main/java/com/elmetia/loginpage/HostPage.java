/*
 * Forwards its own lifecycle to every PageStack registered through registerChild. Children resume
 * after the host, and they pause and clear before it, so a child stack is never active while its
 * host is not.
 */
package com.elmetia.loginpage;

import android.content.Context;
import android.content.Intent;

import com.elmetia.widget.PageStack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A page that shows child page stacks in its view (such as a tab's): they resume and pause with
 * it, and their pages go when it goes.
 */
public abstract class HostPage extends BasePage {
    private final ArrayList<PageStack> children = new ArrayList<PageStack>();

    public HostPage(Context context, Intent intent, HashMap<String, Object> extra) {
        super(context, intent, extra);
    }

    protected void registerChild(PageStack child) {
        // There is no duplicate check: a stack registered twice is resumed, paused and cleared
        // twice.
        children.add(child);
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        for (PageStack child : children) {
            child.resume(context);
        }
    }

    @Override
    public void onPause(Context context) {
        for (PageStack child : children) {
            child.pause(context);
        }
        super.onPause(context);
    }

    @Override
    public void onDestroy(Context context) {
        for (PageStack child : children) {
            child.clear(context);
        }
        super.onDestroy(context);
    }
}
