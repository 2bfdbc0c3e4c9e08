/*
 * Drives the community module end to end inside a Robolectric page host. Each test seeds posts,
 * friendships or scores on the test server through the static helpers of the sibling test classes,
 * opens PageHostActivity with a routing intent, then clicks through the top page of its PageStack
 * and checks rows, toasts, dialogs and server counters. controller, host and stack are set by open
 * and shared by every helper, so open must run before view, rows or awaitIdle, and closeHost tears
 * the activity down after each test. Waiting is done by polling with await, apart from short
 * looper idles where a page posts work.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.AdapterHelper;
import com.elmetia.core.ui.ModuleRouter;
import com.elmetia.core.ui.PageHostActivity;
import com.elmetia.leaderboard.LeaderboardApi;
import com.elmetia.loginpage.AccountLoginPage;
import com.elmetia.model.Topic;
import com.elmetia.publish.ReplyPublishPage;
import com.elmetia.publish.ShareHelper;
import com.elmetia.publish.TopicDetailPage;
import com.elmetia.publish.TopicMainPage;
import com.elmetia.publish.TopicPublishPage;
import com.elmetia.r.res.IdRes;
import com.elmetia.res.R;
import com.elmetia.response.TopicPageResponse;
import com.elmetia.topic.api.TopicApi;
import com.elmetia.widget.PageStack;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class CommunityTest extends SdkTestBase {
    /**
     * Set by open and null until a test opens a host, which is why closeHost checks it first.
     */
    private ActivityController<PageHostActivity> controller;
    private PageHostActivity host;
    private PageStack stack;

    @After
    public void closeHost() {
        // When a test opens a second host, open has already replaced controller, so only the last
        // host is torn down here.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the page host as the router does, on the intent the router was asked with. */
    private void open(Intent started) {
        // setup runs the activity through create, start and resume, so the routed page is on the
        // stack before host and stack are read.
        controller = Robolectric.buildActivity(PageHostActivity.class, started).setup();
        host = controller.get();
        stack = host.getPageStack();
        // idle(0) runs main-looper tasks that are already due; awaitIdle then polls until the
        // host's loading overlay is GONE.
        idle(0);
        awaitIdle();
    }

    private void openCommunity() {
        // The target-module extra tells the host which page to open, as the router would.
        open(new Intent(activity, PageHostActivity.class).putExtra("target-module", 1001));
    }

    private void awaitIdle() {
        // Reads host, so it only works after open has run.
        await(() -> host.findViewById(IdRes.loadingOverlay).getVisibility() == View.GONE);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs whatever falls due, including
        // postDelayed work; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends View> T view(int id) {
        // Searches only the top page's view, so after a push or pop the same id resolves in the
        // new top page; returns null when the id is absent, which rows and awaitPreview rely on.
        return stack.getTopPage().getView().findViewById(id);
    }

    /** The text of each row: a post's, or a promoted game's name. */
    private List<String> rows(int listId) {
        ListView list = view(listId);
        // A missing list yields an empty result instead of throwing, so rows can be polled while a
        // page is still loading.
        AdapterHelper adapter = list == null ? null : AdapterHelper.from(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is inflated fresh with no convertView, so it reflects the adapter's current
            // data even for rows off screen.
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.topicContent);
            // Post rows carry topicContent; promotion rows have none and fall back to gameName, so
            // a row with neither would throw.
            texts.add((text != null ? text : (TextView) row.findViewById(R.id.gameName)).getText().toString());
        }
        return texts;
    }

    private static void post(String text, int category) {
        // Posts as the user currently logged in, straight through the API and not through the UI.
        assertTrue(send(cb -> TopicApi.createTopic(text, category, null, cb)).success);
    }

    private static List<Topic> serverTopics() {
        List<Topic> topics = new ArrayList<>();
        ((TopicPageResponse) send(cb -> TopicApi.getTopicList(0, 0, 50, 0, cb)).result).getTopics()
                .forEach(feed -> topics.add((Topic) feed.content));
        return topics;
    }

    private static AlertDialog dialog() {
        // Latest dialog shown by any code under Robolectric; callers read it right after the click
        // that opens one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static File png() throws Exception {
        File png = File.createTempFile("picture", ".png");
        // A 40 x 30 RGB image written as PNG to a temporary file, small but decodable for the
        // preview.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    /** Answers the picture picker the page opened with a PNG file, as the device's picker would. */
    private void pickPicture() throws Exception {
        // Takes the intent the page started for a result; reading it consumes it, so each picture
        // click needs exactly one pickPicture.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Returns RESULT_OK with a file URI to the host, as the device picker would, then waits
        // until the page has decoded and shown the picture.
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        awaitPreview();
    }

    private void awaitPreview() {
        // Both checks are needed: the preview view may not exist yet, and its drawable is set only
        // after decoding.
        await(() -> view(R.id.lanvotec_img_preview) != null && ((ImageView) view(R.id.lanvotec_img_preview)).getDrawable() != null);
    }

    private void pressSend() {
        // The header's right button is the send action on both publish pages.
        view(IdRes.headerRight).performClick();
    }

    @Test
    public void topicsPageInByCategoryRefreshAndShowPromotionsAndTheMoreGamesEntry() {
        FriendsTest.switchTo("ann");
        // 29 posts in category 1 plus one in category 2 make 30, more than one page holds.
        for (int i = 1; i <= 29; i++) {
            post("Topic " + i, 1);
        }
        post("Guide A", 2);
        server.store.community.addPromotion("Castle Run", "A new runner", "https://example.org/castle-run");
        openCommunity();
        assertTrue(view(3000).isShown());

        List<String> rows = rows(IdRes.topicList);
        // The first page holds 15 posts, newest first, with one promotion row after them: 16 rows,
        // so the last guide posted leads and the promotion is row 15.
        assertEquals(16, rows.size());
        assertEquals("Guide A", rows.get(0));
        assertEquals("Castle Run", rows.get(15));
        ListView list = view(IdRes.topicList);
        // The icon arrives asynchronously, so the test polls until its drawable is 64 pixels wide.
        await(() -> ((ImageView) AdapterHelper.from(list).getView(15, null, list).findViewById(R.id.gameIcon)).getDrawable()
                .getIntrinsicWidth() == 64);
        // Position 16 is adapter row 15 shifted by one header view, so this clicks the promotion,
        // which starts a view of its link from the test's activity.
        list.performItemClick(null, 16, 0);
        assertEquals("https://example.org/castle-run", shadowOf(activity).getNextStartedActivity().getDataString());
        // Load more appends the next 15 posts: 30 posts plus the promotion give 31 rows with the
        // oldest post last, and with nothing left the footer is removed.
        list.findViewById(IdRes.loadMore).performClick();
        await(() -> rows(IdRes.topicList).size() == 31);
        assertEquals("Topic 1", rows(IdRes.topicList).get(30));
        assertEquals(0, list.getFooterViewsCount());

        // The category tab is the parent of its label; item 2 of the chooser dialog selects the
        // category shown as Guides.
        View categoryTab = (View) view(IdRes.tabCategoryName).getParent();
        categoryTab.performClick();
        shadowOf(dialog()).clickOnItem(2);
        await(() -> rows(IdRes.topicList).equals(List.of("Guide A", "Castle Run")));
        assertEquals("Guides", ((TextView) view(IdRes.tabCategoryName)).getText().toString());
        post("Guide B", 2);
        // Pulling the main list refreshes the chosen category, so the new guide comes first and
        // the promotion stays last.
        StoreListTest.pull(view(IdRes.main_listview));
        await(() -> rows(IdRes.topicList).equals(List.of("Guide B", "Guide A", "Castle Run")));
    }

    @Test
    public void searchListsAtMostTwentyChecksTheKeywordAndClearingBringsTheListBack() {
        FriendsTest.switchTo("ann");
        for (int i = 1; i <= 25; i++) {
            post("Tower tip " + i, 1);
        }
        post("Night levels", 2);
        openCommunity();
        EditText box = view(IdRes.searchInput);
        View search = view(IdRes.searchButton);
        // An empty keyword and a 101-character one are both refused locally with a toast; the hit
        // count then shows no search request was sent.
        String[][] refused = { { "", "Please enter a keyword." }, { "x".repeat(101), "A keyword must be 1 to 100 characters long." } };
        for (String[] c : refused) {
            box.setText(c[0]);
            search.performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, server.hits("game/topic/search"));

        box.setText("tower");
        search.performClick();
        // 25 posts match, but the search returns at most 20, newest first, and adds no load-more
        // footer.
        await(() -> rows(IdRes.topicList).size() == 20);
        assertEquals("Tower tip 25", rows(IdRes.topicList).get(0));
        assertEquals(0, ((ListView) view(IdRes.topicList)).getFooterViewsCount());
        box.setText("nothing like it");
        search.performClick();
        // A search without matches empties the list and shows a toast.
        await(() -> rows(IdRes.topicList).isEmpty());
        assertEquals("No topics match your keyword.", ShadowToast.getTextOfLatestToast());

        // Clearing empties the box and brings back the unfiltered first page: 15 rows, led by the
        // newest post.
        view(IdRes.clearButton).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(15, rows(IdRes.topicList).size());
        assertEquals("Night levels", rows(IdRes.topicList).get(0));
    }

    @Test
    public void aTopicIsPublishedWithAPictureAfterTheLoginAndTextChecks() throws Exception {
        openCommunity();
        // Publishing while logged out pushes the login page; back pops it before the user logs in
        // through the API.
        view(IdRes.publishButton).performClick();
        assertTrue(stack.getTopPage() instanceof AccountLoginPage);
        host.onBackPressed();
        FriendsTest.switchTo("ann");

        view(IdRes.publishButton).performClick();
        // The publish button opens a chooser, and item 1 is expected to open the topic publish
        // page.
        shadowOf(dialog()).clickOnItem(1);
        assertTrue(stack.getTopPage() instanceof TopicPublishPage);
        EditText text = view(R.id.lanvotec_text);
        // Text of spaces only counts as empty: a toast, and no create request.
        text.setText("   ");
        pressSend();
        assertEquals("Please write something first.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.hits("game/topic/create"));

        text.setText("My castle");
        view(R.id.lanvotec_image).performClick();
        // The looper is advanced so any posted work that starts the picker runs before pickPicture
        // reads the intent.
        idle(500);
        pickPicture();
        pressSend();
        // A successful send returns to the main topic page, which reloads; awaitIdle waits for
        // that load before rows are read.
        await(() -> stack.getTopPage() instanceof TopicMainPage);
        assertEquals("Sent.", ShadowToast.getTextOfLatestToast());
        Topic created = serverTopics().get(0);
        assertEquals(1, created.images.size());
        awaitIdle();
        assertEquals(List.of("My castle"), rows(IdRes.topicList));
    }

    @Test
    public void aTopicIsReadRepliedToLikedReportedAndDeletedAndTheListFollows() throws Exception {
        FriendsTest.switchTo("ann");
        post("Night levels", 1);
        openCommunity();
        ((ListView) view(IdRes.topicList)).performItemClick(null, 1, 0);
        assertTrue(stack.getTopPage() instanceof TopicDetailPage);
        awaitIdle();
        // The detail page shows the topic itself as the first row of its reply list.
        assertEquals(List.of("Night levels"), rows(R.id.replyList));

        view(R.id.detailReply).performClick();
        assertTrue(stack.getTopPage() instanceof ReplyPublishPage);
        ((EditText) view(R.id.lanvotec_comments_editor)).setText("Use the lamp");
        view(R.id.lanvotec_comments_iv_pic).performClick();
        // Lets any posted picker start run before pickPicture reads the intent.
        idle(200);
        pickPicture();
        pressSend();
        await(() -> rows(R.id.replyList).equals(List.of("Night levels", "Use the lamp")));
        // The server counts the new reply on the topic.
        assertEquals(1, serverTopics().get(0).replyCount);

        view(R.id.detailLike).performClick();
        awaitIdle();
        assertEquals("You like this topic.", ShadowToast.getTextOfLatestToast());
        view(R.id.detailReport).performClick();
        awaitIdle();
        assertEquals("Thank you, the topic was reported.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store.community.reports.size());
        // One like and one report are recorded on the server.
        assertEquals(1, serverTopics().get(0).likeCount);

        ListView replies = view(R.id.replyList);
        // Row 1 is the reply; its delete button asks for confirmation, and the positive button
        // sends the delete.
        AdapterHelper.from(replies).getView(1, null, replies).findViewById(R.id.replyDelete).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> rows(R.id.replyList).size() == 1);
        host.onBackPressed();
        awaitIdle();
        ListView list = view(IdRes.topicList);
        TextView counts = AdapterHelper.from(list).getView(0, null, list).findViewById(R.id.topicCounts);
        // Back on the list, the row shows counts after the reply was deleted and the like was
        // added: 0 replies, 1 like.
        assertEquals("0 replies · 1 likes", counts.getText().toString());

        list.performItemClick(null, 1, 0);
        awaitIdle();
        // Deleting the topic asks for confirmation, returns to the main page with an empty list
        // and leaves no topic on the server.
        view(R.id.detailDelete).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> stack.getTopPage() instanceof com.elmetia.publish.TopicMainPage && rows(IdRes.topicList).isEmpty());
        assertTrue(serverTopics().isEmpty());
    }

    @Test
    public void theFriendsTabPagesWhatFriendsDid() {
        // befriend leaves the friend logged in, so the 39 scores below are reported as that
        // friend.
        FriendsTest.befriend("ann", "ben");
        for (long i = 1; i <= 39; i++) {
            long score = i;
            assertTrue(LeaderboardsTest.board(b -> LeaderboardApi.reportScore("1001", score, b)).success);
        }
        FriendsTest.switchTo("ann");
        openCommunity();
        View tabs = (View) ((View) view(IdRes.tabCategoryName).getParent()).getParent();
        ((ViewGroup) tabs).getChildAt(1).performClick();
        awaitIdle();
        ListView list = view(R.id.listView);
        list.findViewById(IdRes.loadMore).performClick();
        // 39 score actions plus the friendship make 40 items, with the friendship, the oldest,
        // last.
        await(() -> AdapterHelper.from(list).getCount() == 40);
        assertEquals("ben made a new friend.", ((TextView) AdapterHelper.from(list).getView(39, null, list)).getText().toString());
        // A second load more finds nothing new: the footer goes and the count stays 40.
        list.findViewById(IdRes.loadMore).performClick();
        await(() -> list.getFooterViewsCount() == 0);
        assertEquals(40, AdapterHelper.from(list).getCount());
    }

    @Test
    public void sharesEndInAPrefilledPublishPageAndACancelledPickerDropsTheShare() throws Exception {
        FriendsTest.switchTo("ann");
        // The share starts the page host from the test's activity, and open reuses that intent.
        ShareHelper.shareScreenshot("My best run");
        open(shadowOf(activity).getNextStartedActivity());
        idle(300);
        // After 300 ms the share chooser is up; item 0 leads to the publish page prefilled with
        // the share text and the screenshot preview.
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(stack.getTopPage() instanceof TopicPublishPage);
        assertEquals("My best run", ((EditText) view(R.id.lanvotec_text)).getText().toString());
        awaitPreview();
        assertTrue(ModuleRouter.isActionConsumed("ui-action-share-screenshot"));
        // Destroys this host by hand before open replaces controller, since closeHost reaches only
        // the last one.
        controller.pause().stop().destroy();

        ShareHelper.shareImage(png().getPath(), "Look");
        open(shadowOf(activity).getNextStartedActivity());
        idle(300);
        AlertDialog picker = dialog();
        // Cancelling the picker dialog drops the pending image share.
        picker.cancel();
        idle(0);
        assertFalse(ShareHelper.isImageShareRequested());
        // Pausing and resuming shows no new picker: the latest dialog is still the cancelled one.
        controller.pause().resume();
        idle(300);
        assertEquals(picker, dialog());
    }
}
