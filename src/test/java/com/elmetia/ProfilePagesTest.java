/*
 * Drives the profile, settings, friends and topic-list pages through real page hosts against the
 * test server, and checks what the views show after each step. Each test sets up users, topics and
 * likes through the SDK APIs and the server store. It then opens a profile, either by pushing a
 * UserProfilePage onto the current host or, for the player's own profile, by starting a new host
 * from the module intent. The fields host and stack always point at the newest host, so the text,
 * click and await helpers act on its top page. Every host that is started is kept in hosts and
 * destroyed after the test.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.account.api.AccountApi;
import com.elmetia.activity.GetPhotoActivity;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.AdapterHelper;
import com.elmetia.core.ApiUrls;
import com.elmetia.core.PageFlags;
import com.elmetia.core.ui.HtmlPage;
import com.elmetia.core.ui.ModuleRouter;
import com.elmetia.core.ui.PageHostActivity;
import com.elmetia.friends.AddFriendsController;
import com.elmetia.login.LoginManager;
import com.elmetia.loginpage.AccountLoginPage;
import com.elmetia.messagebox.page.MessageBoxPage;
import com.elmetia.model.User;
import com.elmetia.open.LanvotecFeatureManager;
import com.elmetia.profile.AccountEditPage;
import com.elmetia.profile.AccountSettingsPage;
import com.elmetia.profile.FriendListPage;
import com.elmetia.profile.UserLikesPage;
import com.elmetia.profile.UserProfilePage;
import com.elmetia.profile.UserTopicsPage;
import com.elmetia.r.res.IdRes;
import com.elmetia.res.R;
import com.elmetia.topic.api.TopicApi;
import com.elmetia.topic.publish.EditTopicPage;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.PageStack;
import com.elmetia.widget.PageView;
import com.lanvotec.plugin.sns.KTSNSUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ProfilePagesTest extends SdkTestBase {
    /**
     * Holds the controller of every host this test starts, including those started only for one
     * module, so closeHosts can destroy all of them.
     */
    private final ArrayList<ActivityController<PageHostActivity>> hosts = new ArrayList<>();
    private PageHostActivity host = startHost(null);
    /**
     * Must be read again whenever host changes, as open(null) does; otherwise the helpers would
     * keep looking at the old host's pages.
     */
    private PageStack stack = host.getPageStack();

    /**
     * setup() drives the activity through create, start and resume before its controller is
     * recorded, so the returned host already has its page stack.
     */
    private PageHostActivity startHost(Intent intent) {
        hosts.add(Robolectric.buildActivity(PageHostActivity.class, intent).setup());
        return hosts.get(hosts.size() - 1).get();
    }

    /** Pages stay observers until destroyed: they go before the next test logs in. */
    @After
    public void closeHosts() {
        hosts.forEach(ActivityController::destroy);
    }

    private PageView top() {
        return stack.getTopPage();
    }

    /**
     * Fails with a ClassCastException or NullPointerException, not an assertion, when the top page
     * has no TextView under that id.
     */
    private String text(int id) {
        return ((TextView) top().getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        top().getView().findViewById(id).performClick();
    }

    /** Another user's profile on the host; the player's own (null) opens as a game opens it, as module 1004. */
    private UserProfilePage open(User other) {
        // The own profile is not pushed directly: dispatching the module intent makes the SDK
        // start an activity from the base activity, and that intent is replayed on a fresh host,
        // which then replaces host and stack for every later helper.
        if (other == null) {
            ModuleRouter.dispatch(new Intent().putExtra("target-module", 1004));
            host = startHost(shadowOf(activity).getNextStartedActivity());
            stack = host.getPageStack();
            return (UserProfilePage) top();
        }
        // Another user's page gets its User from the data map under the key model and is pushed on
        // the current host, so a back press returns to whatever was below it.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("model", other);
        UserProfilePage page = new UserProfilePage(host, null, data);
        stack.push(host, page, null, null);
        return page;
    }

    /** The list of the page on top once it has n rows. */
    private ListView awaitRows(int listId, int n) {
        ListView list = (ListView) top().getView().findViewById(listId);
        // Waits for an adapter with exactly n rows; a list that never reaches n makes await fail
        // after its timeout.
        await(() -> AdapterHelper.from(list) != null && AdapterHelper.from(list).getCount() == n);
        return list;
    }

    /** Opens a profile entry, checks its list's rows and comes back. */
    private void assertEntryRows(int entryId, Class<?> pageClass, int listId, int n) {
        click(entryId);
        assertTrue(pageClass.isInstance(top()));
        awaitRows(listId, n);
        // Pressing back pops the entry page, so the next call's click finds the profile's ids
        // again.
        host.onBackPressed();
    }

    /** Opens an AccountEditPage from a settings row, fills it in and saves. */
    private PageView fill(int rowId, String first, String second) {
        // The row must open an AccountEditPage, which is checked before its two fields are filled;
        // second may be empty when the row needs only one value.
        click(rowId);
        PageView page = top();
        assertTrue(page instanceof AccountEditPage);
        ((EditText) page.getView().findViewById(IdRes.editFirst)).setText(first);
        ((EditText) page.getView().findViewById(IdRes.editSecond)).setText(second);
        click(IdRes.editSave);
        return page;
    }

    private void edit(int rowId, String first, String second) {
        // A successful save closes the edit page, so its destruction is the sign that the change
        // went through.
        await(fill(rowId, first, second)::isDestroyed);
    }

    private void assertEditFails(int rowId, String first, String second, String why) {
        PageView page = fill(rowId, first, second);
        // A rejected save shows only as a toast, whose text must equal why exactly; the page must
        // still be on top, and the back press closes it so the next call starts from the settings
        // page.
        await(() -> why.equals(ShadowToast.getTextOfLatestToast()));
        assertSame(page, top());
        host.onBackPressed();
    }

    private static void confirmDialog() {
        // Presses the positive button of the latest dialog, which is the one the preceding click
        // opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static byte[] photo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a blank 8 by 6 bitmap as PNG, giving real image bytes for avatar uploads and for
        // the picker's stream.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap shown(ImageView view) {
        // Returns null for any drawable that is not a BitmapDrawable, including no drawable at
        // all, so awaits keep looping until the image arrives.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static User register(String name) {
        // Registers with the password pw and returns the outcome's result as a User without
        // checking success.
        return (User) send(cb -> AccountApi.registerByNickname(name, "pw", cb)).result;
    }

    @Test
    public void myProfileShowsNameAvatarCountsGamesAndBadgesAndOpensTheSettings() {
        FriendsTest.befriend("ann", "ben");
        // After befriend the current user is ben, whose id is read here before switching to ann.
        String ben = LoginManager.getCurrentUser().userId;
        User ann = FriendsTest.switchTo("ann");
        // Gives ann an avatar made by photo(), so the profile can later be checked to show that
        // same bitmap.
        assertTrue(send(cb -> AccountApi.modifyProfile(ann.copy(), null, photo(), cb)).success);
        assertTrue(send(cb -> TopicApi.createTopic("Hello all", 1, null, cb)).success);
        // Stores a like of ann by ben directly in the server store; the like count is expected to
        // read (1).
        server.store.recordLike(ann.userId, ben);
        // Both flags are set before the page opens, and the test expects both dots to be shown.
        PageFlags.setFlag(8, true);
        PageFlags.setFlag(16, true);

        open(null);
        // Waiting on the topic count gives the page time to load before the other labels are read
        // without waiting.
        await(() -> text(R.id.kt_topic_count).equals("(1)"));
        assertEquals("ann", text(R.id.kt_nickname));
        assertEquals("(1)", text(R.id.kt_friend_count));
        assertEquals("(1)", text(R.id.kt_like_count));
        // With no email bound, the header button offers to bind one.
        assertEquals("Bind email", text(IdRes.headerRight));
        assertTrue(top().getView().findViewById(3000).isShown());
        ImageView avatar = (ImageView) top().getView().findViewById(R.id.kt_avatar);
        // Compares identity, not equality: the view must show the very Bitmap object the logged-in
        // user holds.
        await(() -> shown(avatar) != null && shown(avatar) == LoginManager.getCurrentUser().getAvatar());
        assertTrue(top().getView().findViewById(R.id.kt_dot).isShown());
        assertTrue(top().getView().findViewById(R.id.kt_like_dot).isShown());

        HorizontalListView games = (HorizontalListView) top().getView().findViewById(R.id.kt_list_promotions);
        await(() -> games.getListAdapter() != null && games.getListAdapter().getCount() == 1);
        // Each item of the horizontal list sits inside a wrapper group, so the game's own view is
        // the first child of the first child.
        View game = ((android.view.ViewGroup) games.getChildAt(0)).getChildAt(0);
        assertEquals("Demo Game", ((TextView) game.findViewById(IdRes.gameName)).getText().toString());
        game.performClick();
        // Tapping the game starts an activity from the base activity, and its data ends with
        // download.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("download"));

        // The same header button leads to the settings page.
        click(IdRes.headerRight);
        assertTrue(top() instanceof AccountSettingsPage);
    }

    /** The top page's header button shows its word, with its picture beside the word, not under it, inside the screen. */
    private void assertHeaderWord(String word, int picture) {
        // Runs pending main-thread work so the button is laid out before its position and width
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        Button button = (Button) top().getView().findViewById(IdRes.headerRight);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The button's right edge, its left position plus its width, must not pass the display
        // width; the 360dp portrait config makes this a narrow screen.
        assertTrue(at[0] + button.getWidth() <= host.getResources().getDisplayMetrics().widthPixels);
        assertEquals(word, button.getText().toString());
        // Index 0 of the compound drawables is the left one, so the given picture must be set
        // beside the text.
        assertEquals(picture, shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId());
        // The same picture used as the background would sit under the text, and this assertion
        // rules that out.
        assertFalse(button.getBackground() != null && shadowOf(button.getBackground()).getCreatedFromResId() == picture);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port")
    public void theHeaderButtonsOfMyProfileAndTheMessageBoxShowTheirWordBesideTheirPicture() {
        // eve has no email bound, so her button reads Bind email.
        FriendsTest.switchTo("eve");
        open(null);
        assertHeaderWord("Bind email", R.drawable.elmetia_setting);
        // The message box is pushed onto the same stack, so its header button is checked on the
        // same screen size.
        stack.push(host, new MessageBoxPage(host, null), null, null);
        assertHeaderWord("Empty", R.drawable.empty_box_icon);
    }

    @Test
    public void anotherUsersProfileAddsAFriendDeletesOneAfterConfirmingAndOpensTheirTopicsFriendsAndLikes() {
        User bob = FriendsTest.switchTo("bob");
        User cat = FriendsTest.switchTo("cat");
        assertTrue(send(cb -> TopicApi.createTopic("Cat's tower", 1, null, cb)).success);
        // Stores a like of cat by bob, so cat's likers list will have one row.
        server.store.recordLike(cat.userId, bob.userId);
        FriendsTest.befriend("cat", "ann");
        // The current user after befriend is read as ann's id; ann sends and deletes the requests
        // below.
        String ann = LoginManager.getCurrentUser().userId;

        open(bob);
        await(() -> text(R.id.kt_add_friends).equals("Add friend"));
        assertEquals("Profile", text(IdRes.headerTitle));
        // bob is not a friend, so the friends entry on his profile stays hidden.
        assertFalse(top().getView().findViewById(R.id.kt_friends_entry).isShown());
        click(R.id.kt_add_friends);
        await(() -> text(R.id.kt_add_friends).equals("Waiting for response"));
        // A pending request from ann to bob reads as status 2.
        assertEquals(2, FriendsTest.status(ann, bob.userId));
        // Back pops bob's page, so cat's page is pushed onto the same host.
        host.onBackPressed();

        open(cat);
        await(() -> text(R.id.kt_add_friends).equals("Delete"));
        assertEquals("Their topics", text(R.id.kt_item_label_1));
        // Each entry opens its own page, whose list must hold exactly one row: cat's topic, cat's
        // one friend and cat's one liker.
        assertEntryRows(R.id.kt_topic_entry, UserTopicsPage.class, R.id.kt_topic_list, 1);
        assertEntryRows(R.id.kt_friends_entry, FriendListPage.class, IdRes.friendList, 1);
        assertEntryRows(R.id.kt_fans_entry, UserLikesPage.class, IdRes.likesList, 1);
        click(R.id.kt_add_friends);
        // Deleting a friend asks for confirmation first, and the confirmation is accepted here.
        confirmDialog();
        await(() -> text(R.id.kt_add_friends).equals("Add friend"));
        // After the deletion, the status between ann and cat reads 0.
        assertEquals(0, FriendsTest.status(ann, cat.userId));
    }

    @Test
    public void myTopicsAndLikesPageInAndADeletedTopicLeavesBothListsAndTheCounts() throws Exception {
        User bob = FriendsTest.switchTo("bob");
        User ann = FriendsTest.switchTo("ann");
        // Ends as the id of the eleventh topic, the last one created.
        long newest = 0;
        for (int i = 1; i <= 11; i++) {
            String content = "Topic " + i;
            // content, and liked below, are copied into effectively final locals because the
            // lambdas capture them.
            newest = ((JSONObject) send(cb -> TopicApi.createTopic(content, 1, null, cb)).result).getLong("topic_id");
        }
        // Eight new users each like ann directly in the store.
        for (int i = 1; i <= 8; i++) {
            server.store.recordLike(ann.userId, register("fan" + i).userId);
        }
        // bob likes ann's newest topic, which the profile counts as a ninth like.
        FriendsTest.switchTo("bob");
        String liked = "" + newest;
        assertTrue(send(cb -> TopicApi.likeTopic(liked, cb)).success);
        FriendsTest.switchTo("ann");
        PageFlags.setFlag(8, true);
        PageFlags.setFlag(16, true);

        open(null);
        // Expected (9): eight likes from the store plus bob's like of her topic.
        await(() -> text(R.id.kt_like_count).equals("(9)"));
        assertEquals("(0)", text(R.id.kt_friend_count));
        assertEquals("(11)", text(R.id.kt_topic_count));
        click(R.id.kt_fans_entry);
        // The likes list first shows 8 rows, and its load-more footer brings the ninth.
        awaitRows(IdRes.likesList, 8).findViewById(IdRes.loadMore).performClick();
        awaitRows(IdRes.likesList, 9);
        host.onBackPressed();
        // Visiting the likes list clears flag 16.
        assertFalse(PageFlags.isFlagSet(16));

        click(R.id.kt_topic_entry);
        // Topics load 10 at a time, so the eleventh needs the load-more footer.
        awaitRows(R.id.kt_topic_list, 10).findViewById(IdRes.loadMore).performClick();
        ListView topics = awaitRows(R.id.kt_topic_list, 11);
        // Row 0 is the newest topic, Topic 11, which opens in the editor.
        topics.performItemClick(null, 0, 0);
        assertTrue(top() instanceof EditTopicPage);
        assertEquals("Topic 11", text(IdRes.topicText));
        PageView editor = top();
        // Deleting from the editor needs the confirm dialog, and the editor then closes itself.
        click(IdRes.deleteTopic);
        confirmDialog();
        await(editor::isDestroyed);
        // The topic list drops back to 10 rows after the deletion.
        awaitRows(R.id.kt_topic_list, 10);
        host.onBackPressed();
        // Visiting the topic list clears flag 8.
        assertFalse(PageFlags.isFlagSet(8));

        // Both counts fall: there is one topic fewer, and bob's like went away with the topic he
        // liked, leaving 8.
        await(() -> text(R.id.kt_topic_count).equals("(10)") && text(R.id.kt_like_count).equals("(8)"));
        click(R.id.kt_fans_entry);
        ListView likers = awaitRows(IdRes.likesList, 8);
        // None of the remaining likers may be bob, whose only like was on the deleted topic.
        for (int i = 0; i < 8; i++) {
            assertFalse(bob.userId.equals(((User) AdapterHelper.from(likers).getItem(i).getData()).userId));
        }
    }

    @Test
    public void settingsChangeGenderNicknamePasswordEmailAvatarAndSwitchShowTheAgreementAndLogOut() {
        LanvotecFeatureManager.setFeatures(65536);
        AccountsTest.Login login = new AccountsTest.Login();
        // Logs in through a social account named neo, which has no password or email of its own
        // yet.
        LoginManager.loginWithSns("weibo", new KTSNSUser("weibo", "sns-1", "neo"), "neo", true, login);
        await(() -> login.done);
        // Keeps the profile page so the test can check that it is on top again after logout.
        UserProfilePage profile = open(null);
        click(IdRes.headerRight);
        assertTrue(top() instanceof AccountSettingsPage);

        assertEquals("Not set", text(IdRes.genderText));
        click(IdRes.genderRow);
        // Item 1 of the gender dialog shows as Female; after logging in again, the stored gender
        // reads 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        await(() -> text(IdRes.genderText).equals("Female"));

        // Each edit waits for its page to close before the row's new text is read.
        edit(IdRes.nicknameRow, "neo2", "");
        assertEquals("neo2", text(IdRes.nicknameText));
        assertEquals("Not set", text(IdRes.passwordStatusText));
        // With no password yet, the first field alone sets one.
        edit(IdRes.passwordRow, "secret_1", "");
        assertEquals("Set", text(IdRes.passwordStatusText));
        // Changing a password that is already set takes the old one in the first field and the new
        // one in the second.
        edit(IdRes.passwordRow, "secret_1", "secret_2");

        // Logging out with no bound email only opens a warning dialog, and the user stays logged
        // in.
        click(IdRes.logoutButton);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bind an email first", shadowOf(warning).getTitle().toString());
        warning.dismiss();
        assertTrue(LoginManager.isLoggedIn());
        assertEquals("Bind email", text(IdRes.emailTitleText));
        // Binding the email changes the row's title from Bind email to Email.
        edit(IdRes.emailRow, "neo@example.org", "");
        assertEquals("neo@example.org", text(IdRes.emailText));
        assertEquals("Email", text(IdRes.emailTitleText));

        // The avatar row starts GetPhotoActivity from the host, and the picker is built here from
        // that intent.
        click(IdRes.avatarRow);
        Intent pickPhoto = shadowOf(host).getNextStartedActivity();
        GetPhotoActivity picker = Robolectric.buildActivity(GetPhotoActivity.class, pickPhoto).setup().get();
        // The picker in turn asks for content with ACTION_GET_CONTENT and waits for a result.
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri uri = Uri.parse("content://media/photo/1");
        // Serves the bytes of photo() for the returned uri, so the picker has an image to read.
        shadowOf(picker.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(photo()));
        // Delivering the result makes the picker finish, after which the settings page shows the
        // new avatar.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(picker.isFinishing());
        ImageView avatar = (ImageView) top().getView().findViewById(IdRes.avatarImage);
        await(() -> shown(avatar) != null && shown(avatar) == LoginManager.getCurrentUser().getAvatar());
        // The uploaded avatar gets a url ending in .png.
        assertTrue(LoginManager.getCurrentUser().headUrl.endsWith(".png"));

        // Clicking the new-message box leaves receiveNewStatus false, which is read after the SDK
        // has been started again.
        click(IdRes.newMessageTipCheckbox);
        ActivityHolder.start(activity, APP_KEY, APP_SECRET, ApiUrls.buildUrl(""));
        assertFalse(LoginManager.getCurrentUser().receiveNewStatus);

        // The agreement row opens an HtmlPage filled with the server's text.
        click(IdRes.protocolRow);
        await(() -> top() instanceof HtmlPage);
        assertTrue(text(IdRes.htmlText).startsWith("This test server keeps accounts"));
        host.onBackPressed();

        // With the email bound, logout now goes through without a warning.
        click(IdRes.logoutButton);
        assertFalse(LoginManager.isLoggedIn());
        // Logout closes the settings page, leaving the same profile page on top, and the test
        // waits until it is resumed.
        assertSame(profile, top());
        await(() -> !profile.isPaused());
        AccountsTest.Login again = new AccountsTest.Login();
        // Logging in with the changed nickname and password shows that both reached the server,
        // along with the email and gender checked next.
        LoginManager.loginWithAccount("neo2", "secret_2", again);
        await(() -> again.done);
        assertTrue(again.success);
        assertEquals("neo@example.org", LoginManager.getCurrentUser().email);
        assertEquals(2, LoginManager.getCurrentUser().gender);
    }

    @Test
    public void theFriendsModuleListsMyFriendsAndItsAddActionSendsARequestByName() {
        // ben is made ann's friend, so the friends list has one row.
        FriendsTest.befriend("ann", "ben");
        String cat = FriendsTest.switchTo("cat").userId;
        String ann = FriendsTest.switchTo("ann").userId;
        // The friends module starts an activity from the base activity, and its intent is replayed
        // on a new host.
        AddFriendsController.launchAddFriends();
        PageHostActivity module = startHost(shadowOf(activity).getNextStartedActivity());
        View page = module.getPageStack().getTopPage().getView();
        ListView list = (ListView) page.findViewById(IdRes.friendList);
        await(() -> AdapterHelper.from(list) != null && AdapterHelper.from(list).getCount() == 1);
        assertEquals("ben", ((User) AdapterHelper.from(list).getItem(0).getData()).nickname);
        assertTrue(page.findViewById(IdRes.addFriendRow).isShown());
        ((EditText) page.findViewById(IdRes.friendNameInput)).setText("cat");
        // Sending by name, here cat, adds a pending request with status 2.
        page.findViewById(IdRes.sendFriendRequest).performClick();
        await(() -> "Friend request sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, FriendsTest.status(ann, cat));

        ((EditText) page.findViewById(IdRes.friendNameInput)).setText("nobody");
        // A name that matches no user only shows a toast.
        page.findViewById(IdRes.sendFriendRequest).performClick();
        await(() -> "No user was found to add as a friend.".equals(ShadowToast.getTextOfLatestToast()));

        // Adding is disabled only while the page is built and is turned back on right after, which
        // shows the page keeps the setting it saw when built.
        AddFriendsController.setEnabled(false);
        AddFriendsController.launchAddFriends();
        module = startHost(shadowOf(activity).getNextStartedActivity());
        page = module.getPageStack().getTopPage().getView();
        AddFriendsController.setEnabled(true);
        // With adding disabled, the add row is hidden and the page has no header right button.
        assertFalse(page.findViewById(IdRes.addFriendRow).isShown());
        assertNull(page.findViewById(IdRes.headerRight));
        // A launch made while logged in leaves no add action pending.
        assertFalse(AddFriendsController.isAddFriendsPending());

        // While logged out, the launch first shows the login page.
        LoginManager.logout();
        AddFriendsController.launchAddFriends();
        PageStack friends = startHost(shadowOf(activity).getNextStartedActivity()).getPageStack();
        LoginPagesTest.logIn((AccountLoginPage) friends.getTopPage(), "ann", "secret_1");
        // After login, the friends list takes the login page's place with the add row shown.
        await(() -> friends.getTopPage() instanceof FriendListPage);
        assertTrue(friends.getTopPage().getView().findViewById(IdRes.addFriendRow).isShown());
    }

    @Test
    public void anEditThatFailsShowsWhyAndStaysOpen() {
        LanvotecFeatureManager.setFeatures(65536);
        // Registers the nickname taken, so a rename to it is refused.
        register("taken");
        FriendsTest.switchTo("zed");
        // The settings page is pushed straight onto the host, with no profile under it.
        stack.push(host, new AccountSettingsPage(host, null), null, null);
        assertEditFails(IdRes.nicknameRow, "", "", "Please fill in every field.");
        assertEditFails(IdRes.nicknameRow, "taken", "", "nickname already taken");
        // A wrong current password in the first field is refused with the server's message.
        assertEditFails(IdRes.passwordRow, "wrong", "new_pw", "wrong password");
        // None of the refused edits changed the nickname.
        assertEquals("zed", LoginManager.getCurrentUser().nickname);
    }
}
