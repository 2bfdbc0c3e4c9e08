/*
 * Tests the page stack inside PageHostActivity: pushing and opening pages, and back navigation
 * that destroys pages and cancels their requests. It also checks when notification events reach
 * resumed and paused pages, and the host's loading overlay. NotePage is a minimal BasePage that
 * builds its views in code and records the names of events delivered to it. JUnit builds a new
 * instance per test, so each test gets its own controller, host and stack.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ui.PageHostActivity;
import com.elmetia.core.ui.ViewBuilder;
import com.elmetia.loginpage.BasePage;
import com.elmetia.r.res.IdRes;
import com.elmetia.widget.PageStack;
import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class PageHostTest extends SdkTestBase {

    /** A page with a header, a line of body text, and a record of the events it was given. */
    static class NotePage extends BasePage {
        final String title;
        final ArrayList<String> events = new ArrayList<String>();

        NotePage(Context context, String title) {
            super(context, null);
            this.title = title;
        }

        @Override
        protected int getLayoutId() {
            // Returns 0, and the content is built in createContentView instead.
            return 0;
        }

        @Override
        protected View createContentView(Context context) {
            TextView body = new TextView(context);
            body.setText(title + " body");
            return body;
        }

        @Override
        protected View createHeaderView(Context context) {
            ViewBuilder.Options options = new ViewBuilder.Options();
            options.title = title;
            // The back button built here is the headerBack that the first test clicks.
            options.showBackButton = true;
            return ViewBuilder.build(context, this, options);
        }

        @Override
        protected int[] getClickableIds() {
            // No clickable ids are registered, so onClick does nothing.
            return null;
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        protected void onPendingEvent(Event event) {
            events.add(event.name);
        }

        void send(int tag) {
            // The tag is registered with the page, so destroying it cancels that request, as the
            // first test checks.
            addCancelTag(tag);
        }
    }

    /**
     * Being a different class from NotePage, an OtherPage can be opened over a NotePage.
     */
    static class OtherPage extends NotePage {
        OtherPage(Context context) {
            super(context, "Other");
        }
    }

    private final ActivityController<PageHostActivity> controller = Robolectric.buildActivity(PageHostActivity.class).setup();
    private final PageHostActivity host = controller.get();
    private final PageStack stack = host.getPageStack();

    @Test
    public void pushedPageShowsAndBackPopsDestroysAndCancelsItsRequests() {
        NotePage first = new NotePage(host, "First");
        stack.push(host, first, null, null);
        assertEquals("First", ((TextView) stack.getView().findViewById(IdRes.headerTitle)).getText().toString());
        assertTrue(first.getView().isShown());

        // Opening a page of the same class as the top page leaves the stack unchanged, and first
        // stays on top.
        first.openPage(host, new NotePage(host, "Again"));
        assertSame(first, stack.getTopPage());
        NotePage second = new OtherPage(host);
        first.openPage(host, second);
        assertSame(second, stack.getTopPage());
        assertTrue(first.isPaused());
        assertFalse(first.getView().isShown());

        Outcome cancelled = new Outcome();
        second.send(AccountApi.getPrivacyPolicy(cancelled));
        // Back pops the top page, destroys it and resumes the page beneath.
        host.onBackPressed();
        assertTrue(second.isDestroyed());
        assertSame(first, stack.getTopPage());
        assertFalse(first.isPaused());
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertFalse(cancelled.done);
        // A destroyed page can open nothing, and the top stays first.
        second.openPage(host, new NotePage(host, "Late"));
        assertSame(first, stack.getTopPage());

        // Going back from the last page destroys it and finishes the host.
        first.getView().findViewById(IdRes.headerBack).performClick();
        assertTrue(first.isDestroyed());
        assertTrue(host.isFinishing());
    }

    @Test
    public void eventsReachAResumedPageAtOnceAndAPausedPageOnResume() {
        NotePage first = new NotePage(host, "First");
        stack.push(host, first, null, null);
        NotificationCenter.addObserver(first, "test.changed");
        // A resumed page gets the event at once.
        NotificationCenter.post("test.changed");
        assertEquals(1, first.events.size());

        first.openPage(host, new OtherPage(host));
        // This event arrives while first is paused beneath OtherPage. Pausing and resuming the
        // activity does not deliver it; popping back to first does, giving 2.
        NotificationCenter.post("test.changed");
        controller.pause();
        controller.resume();
        assertEquals(1, first.events.size());
        host.onBackPressed();
        assertEquals(2, first.events.size());

        controller.pause();
        assertTrue(first.isPaused());
        controller.resume();
        assertFalse(first.isPaused());
        // This back destroys first, so later posts are not recorded.
        host.onBackPressed();
        NotificationCenter.post("test.changed");
        assertEquals(2, first.events.size());
    }

    @Test
    public void loadingOverlayShowsAndHides() {
        NotePage page = new NotePage(host, "Loading");
        stack.push(host, page, null, null);
        View overlay = host.findViewById(IdRes.loadingOverlay);
        // showLoading and hideLoading switch the host's overlay between VISIBLE and GONE.
        page.showLoading();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        page.hideLoading();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
