/*
 * Tests the message box page as it runs inside a Robolectric page host, talking to the test server
 * from SdkTestBase. Each test registers and logs in users, puts messages into the server store,
 * and opens the page through the module router. It then checks listing, paging, read marking,
 * deletion, emptying, reward claiming and the logged-out path. The helpers share the host, page
 * and list fields. open must run before anything else. showBox may run only once the box is the
 * top page of the stack, because it reads whatever page is on top.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.AdapterHelper;
import com.elmetia.core.PageFlags;
import com.elmetia.core.game.GameApi;
import com.elmetia.core.ui.ModuleRouter;
import com.elmetia.core.ui.PageHostActivity;
import com.elmetia.login.LoginManager;
import com.elmetia.loginpage.AccountLoginPage;
import com.elmetia.messagebox.page.MessageBoxPage;
import com.elmetia.model.Message;
import com.elmetia.open.KTRewardItem;
import com.elmetia.r.res.IdRes;
import com.elmetia.response.MessageListResponse;
import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;
import com.lanvotec.util.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class MessageBoxTest extends SdkTestBase {
    private ActivityController<PageHostActivity> host;
    private MessageBoxPage page;
    private ListView list;

    @After
    public void closeHost() {
        // host stays null when a test fails before open, so there is nothing to tear down.
        if (host != null) {
            // Walks the activity through pause, stop and destroy in lifecycle order, so no host
            // outlives its test.
            host.pause().stop().destroy();
        }
    }

    private String register(String name) {
        // The account must exist before login can succeed, and both use the same password.
        assertTrue(send(cb -> AccountApi.registerByNickname(name, "secret_1", cb)).success);
        return login(name);
    }

    private String login(String name) {
        // loginWithAccount answers asynchronously; the Login callback sets done, and await polls
        // that flag.
        AccountsTest.Login login = new AccountsTest.Login();
        LoginManager.loginWithAccount(name, "secret_1", login);
        await(() -> login.done);
        // The returned user id is the recipient the tests pass to the server store.
        return LoginManager.getCurrentUser().userId;
    }

    /** Opens the box as a game does, as module 1003 of the page host; logged in, waits for its first answer. */
    private void open() {
        // The dispatch starts an activity from the test activity. The host is then built from that
        // next started intent, so the dispatch must come first.
        ModuleRouter.dispatch(new Intent().putExtra("target-module", 1003));
        host = Robolectric.buildActivity(PageHostActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // When logged out, the top page is the login page rather than the box, so the caller runs
        // showBox itself after logging in.
        if (LoginManager.isLoggedIn()) {
            showBox();
        }
    }

    private void showBox() {
        // This cast fails if anything other than a MessageBoxPage is on top.
        page = (MessageBoxPage) host.get().getPageStack().getTopPage();
        list = (ListView) page.getView().findViewById(IdRes.messageList);
        // Waits for the first load, so that rows reflects the server's answer.
        awaitIdle();
    }

    /** Waits until the loading overlay the page showed for its request is gone. */
    private void awaitIdle() {
        await(() -> host.get().findViewById(IdRes.loadingOverlay).getVisibility() == View.GONE);
    }

    private int rows() {
        // Before an adapter is attached, from can return null, and rows then reports 0.
        AdapterHelper adapter = AdapterHelper.from(list);
        return adapter == null ? 0 : adapter.getCount();
    }

    private View row(int position) {
        // No view is passed for recycling, and tests read and click the returned view rather than
        // the list's own child.
        return AdapterHelper.from(list).getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<Message> serverBox() {
        // Starts at last message id 0 with room for 50, reading the server's box directly, without
        // going through the page.
        return ((MessageListResponse) send(cb -> GameApi.getMessageList(0, 50, cb)).result).getMessages();
    }

    @Test
    public void messagesListAndPageInUnreadOnesAreMarkedReadAndAnEmptyBoxSaysSo() {
        String me = register("mia");
        open();
        // Before any message exists, the empty view shows the text checked next.
        View empty = page.getView().findViewById(IdRes.messageEmpty);
        assertTrue(empty.isShown());
        assertEquals("You have no messages.", text(page.getView(), IdRes.messageEmpty));

        // Seventeen messages overflow a page. The first load shows 15 rows and load more adds the
        // last 2.
        for (int i = 1; i <= 17; i++) {
            server.store.messageBox.send(me, "Note " + i, "Text " + i);
        }
        // The page has already loaded an empty box, so a pull to refresh is needed to see the new
        // messages.
        StoreListTest.pull(page.getView().findViewById(IdRes.main_listview));
        await(() -> rows() == 15);
        assertFalse(empty.isShown());
        // Newest first: Note 17 is at row 0 and Text 1 is at row 16.
        assertEquals("Note 17", text(row(0), IdRes.messageTitle));
        list.findViewById(IdRes.loadMore).performClick();
        await(() -> rows() == 17);
        assertEquals("Text 1", text(row(16), IdRes.messageContent));
        // Each loaded page is marked read, so two pages give two read calls, and afterwards every
        // message on the server has status "1".
        await(() -> server.hits("game/msgbox/read") == 2);
        for (Message message : serverBox()) {
            assertEquals("1", message.status);
        }
    }

    @Test
    public void aMessageIsDeletedAndTheBoxEmptiedAfterConfirmingWithNoDialogWhenEmpty() {
        String me = register("noor");
        for (int i = 1; i <= 3; i++) {
            server.store.messageBox.send(me, "Note " + i, "Text " + i);
        }
        open();
        assertEquals(3, rows());
        // Newest first, so row 0 is Note 3; after deleting it, Note 2 heads the server box.
        row(0).findViewById(IdRes.messageDelete).performClick();
        await(() -> rows() == 2);
        assertEquals("Message deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals("Note 2", serverBox().get(0).title);

        // The header's right button empties the whole box after a confirmation dialog.
        View emptyBox = page.getView().findViewById(IdRes.headerRight);
        emptyBox.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Empty the message box", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> rows() == 0);
        assertTrue(page.getView().findViewById(IdRes.messageEmpty).isShown());
        assertTrue(serverBox().isEmpty());
        // With the box already empty, a click must add no dialog, so the count before and after
        // must match.
        int dialogs = ShadowDialog.getShownDialogs().size();
        emptyBox.performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aClaimedRewardReachesTheGameAndShowsTheDialogButAForgedOneGivesNothing() {
        String me = register("omar");
        // The trailing arguments are type and value pairs: gold 100 and gem 2.
        server.store.messageBox.send(me, "Gift", "For you", "gold", "100", "gem", "2");
        List<Object> received = new ArrayList<>();
        // The observer records the data of each rewards notification. It is removed in finally
        // because NotificationCenter is reached through static calls and would keep it for later
        // tests.
        Observer game = (observable, data) -> received.add(((Event) data).data);
        NotificationCenter.addObserver(game, "com.elmetia.notification.rewards.received");
        try {
            open();
            assertEquals("Claim", text(row(0), IdRes.messageAction));
            row(0).findViewById(IdRes.messageAction).performClick();
            await(() -> !received.isEmpty());
            // The data is the reward list in the order sent, so index 1 is the gem pair.
            KTRewardItem gem = ((List<KTRewardItem>) received.get(0)).get(1);
            assertEquals("gem=2", gem.getTypeId() + "=" + gem.getValue());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Reward claimed", shadowOf(dialog).getTitle().toString());
            // Once claimed, the row's action button is disabled.
            assertFalse(row(0).findViewById(IdRes.messageAction).isEnabled());

            // From here on, the server store signs rewards with a different secret, so the page
            // must reject the new reward.
            server.store.messageBox.rewardSigningSecret = "forged";
            server.store.messageBox.send(me, "Another gift", "For you", "gold", "5");
            StoreListTest.pull(page.getView().findViewById(IdRes.main_listview));
            // Waits for both rows, with the new gift on top.
            await(() -> rows() == 2 && text(row(0), IdRes.messageTitle).equals("Another gift"));
            int dialogs = ShadowDialog.getShownDialogs().size();
            row(0).findViewById(IdRes.messageAction).performClick();
            // The second request hit proves the claim went out. awaitIdle then lets its answer be
            // handled before checking that no reward and no dialog followed.
            await(() -> server.hits("game/rewards/request") == 2);
            awaitIdle();
            assertEquals(1, received.size());
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        } finally {
            NotificationCenter.removeObserver(game);
        }
    }

    @Test
    public void openedLoggedOutTheBoxFollowsTheLoginClearsItsBadgeAndALoginChangeReloadsIt() {
        String omar = register("omar");
        server.store.messageBox.send(omar, "For Omar", "Hello");
        String mia = register("mia");
        server.store.messageBox.send(mia, "For Mia", "Hi");
        // Flag 1 is set so the test can see the box clear it once shown.
        PageFlags.setFlag(1, true);
        // Logging out after creating both accounts makes open show the login page instead of the
        // box.
        LoginManager.logout();
        open();
        // A successful login from that page brings the box to the top, and only then can showBox
        // cast it.
        LoginPagesTest.logIn((AccountLoginPage) host.get().getPageStack().getTopPage(), "mia", "secret_1");
        await(() -> host.get().getPageStack().getTopPage() instanceof MessageBoxPage);
        showBox();
        assertFalse(PageFlags.isFlagSet(1));
        // The page saves the id of the newest message under kt_query_last_msgid.
        assertEquals(serverBox().get(0).msgId, PreferenceUtils.getPreferences(activity).getString("kt_query_last_msgid", null));
        assertEquals("For Mia", text(row(0), IdRes.messageTitle));

        // Switching user while the box is open must reload it with the other user's single
        // message.
        login("omar");
        await(() -> rows() == 1 && text(row(0), IdRes.messageTitle).equals("For Omar"));
    }
}
