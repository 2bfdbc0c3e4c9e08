/*
 * Exercises the topic and reply APIs end to end against the backend, switching between registered
 * users to check who may delete, report or like what. Topics are created with and without pictures
 * and read back through list and search calls. Picture urls are fetched over plain URL connections
 * so their bytes can be compared. Replies and likes are then checked through reply lists, the
 * followed-topics feed and the user lists, with failures read as KTError codes.
 */
package com.elmetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elmetia.account.api.AccountApi;
import com.elmetia.login.LoginManager;
import com.elmetia.model.Reply;
import com.elmetia.model.Topic;
import com.elmetia.model.TopicSummary;
import com.elmetia.model.User;
import com.elmetia.response.GameUserListResponse;
import com.elmetia.response.ReplyListResponse;
import com.elmetia.response.TopicFeedResponse;
import com.elmetia.response.TopicPageResponse;
import com.elmetia.topic.api.TopicApi;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TopicsTest extends SdkTestBase {
    private static final byte[] PICTURE = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', '-', '-', 0, 1 };

    /**
     * Registers first when asked, then logs in with the fixed password pw and returns whoever is
     * then the current user.
     */
    private User logIn(String name, boolean register) {
        if (register) {
            assertTrue(send(cb -> AccountApi.registerByNickname(name, "pw", cb)).success);
        }
        AccountsTest.Login login = new AccountsTest.Login();
        LoginManager.loginWithAccount(name, "pw", login);
        await(() -> login.done);
        return LoginManager.getCurrentUser();
    }

    private List<Topic> topics(int category, String keyword) {
        // A null keyword lists the category, and any other keyword searches it; both ask for up to
        // 20 items from offset 0.
        TopicPageResponse page = (TopicPageResponse) send(cb -> keyword == null ? TopicApi.getTopicList(category, 0, 20, 0, cb)
                : TopicApi.searchTopics(category, keyword, 0, 20, 0, cb)).result;
        List<Topic> topics = new ArrayList<>();
        // The content of every feed item is taken to be a Topic.
        page.getTopics().forEach(feed -> topics.add((Topic) feed.content));
        return topics;
    }

    private static byte[] fetch(String url) throws Exception {
        // Reads the whole response body, and the stream is closed either way.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void topicsAreCreatedWithPicturesListedSearchedAndDeletedByTheirAuthor() throws Exception {
        logIn("ann", true);
        // A mutable list holding two pictures, both of which must come back on the topic.
        ArrayList<byte[]> pictures = new ArrayList<>(List.of(PICTURE, new byte[] { 'J', 'P', 'G', 0 }));
        JSONObject created = (JSONObject) send(cb -> TopicApi.createTopic("Best tower build?", 2, pictures, cb)).result;
        assertTrue(send(cb -> TopicApi.createTopic("Hello all", 1, null, cb)).success);
        // Category 9 is refused.
        assertEquals(40101, errorOf(send(cb -> TopicApi.createTopic("Lost", 9, null, cb))).code);

        Topic tower = topics(2, null).get(0);
        assertEquals(created.getLong("topic_id"), tower.topicId);
        assertEquals(2, tower.images.size());
        assertArrayEquals(PICTURE, fetch(tower.images.get(0)));
        // Category 0 returns the topics of both categories.
        assertEquals(2, topics(0, null).size());
        // The search for TOWER matches the lowercase tower, so it ignores case; the same word
        // searched in category 1 finds nothing.
        assertEquals("Best tower build?", topics(0, "TOWER").get(0).content);
        assertEquals(0, topics(1, "tower").size());

        logIn("bob", true);
        // Another user cannot delete the topic but may report it.
        assertEquals(40104, errorOf(send(cb -> TopicApi.deleteTopic(tower.topicId, cb))).code);
        assertTrue(send(cb -> TopicApi.reportTopic(tower.topicId, cb)).success);
        assertEquals(1, server.store.community.reports.get(0).entityId());
        logIn("ann", false);
        assertTrue(send(cb -> TopicApi.deleteTopic(tower.topicId, cb)).success);
        assertEquals(0, topics(2, null).size());
        // Once the topic is deleted, reporting it fails with a different code.
        assertEquals(40102, errorOf(send(cb -> TopicApi.reportTopic(tower.topicId, cb))).code);
    }

    @Test
    public void repliesAndLikesFeedFollowedTopicsAndPopularUsers() throws Exception {
        User ann = logIn("ann", true);
        long topicId = ((JSONObject) send(cb -> TopicApi.createTopic("Night levels", 1, null, cb)).result).getLong("topic_id");
        User bob = logIn("bob", true);
        ArrayList<byte[]> pictures = new ArrayList<>(List.of(PICTURE));
        // The reply's response holds the created reply first.
        ReplyListResponse created = (ReplyListResponse) send(cb -> TopicApi.createReply("Use the lamp", pictures, topicId, cb)).result;
        Reply reply = created.getReplies().get(0);
        TopicFeedResponse liked = (TopicFeedResponse) send(cb -> TopicApi.likeTopic("" + topicId, cb)).result;
        assertEquals(1, liked.getTopics().get(0).topic.likeCount);
        // Liking the same topic twice is refused.
        assertEquals(40105, errorOf(send(cb -> TopicApi.likeTopic("" + topicId, cb))).code);
        long replyId = Long.parseLong(reply.replyId);
        assertTrue(send(cb -> TopicApi.reportReply(replyId, cb)).success);
        // The reply report is stored with type 3 in the server's report list.
        assertEquals(3, server.store.community.reports.get(0).type());

        logIn("cleo", true);
        assertTrue(send(cb -> TopicApi.likeTopic("" + topicId, cb)).success);
        assertTrue(send(cb -> TopicApi.likeReply(replyId, topicId, cb)).success);
        // cleo may like the reply but may not delete bob's reply.
        assertEquals(40104, errorOf(send(cb -> TopicApi.deleteReply(topicId, replyId, cb))).code);

        ReplyListResponse replies = (ReplyListResponse) send(cb -> TopicApi.getReplies(topicId, 0, 20, 0, 0, 0, cb)).result;
        // The reply shows cleo's one like.
        assertEquals(1, replies.getReplies().get(0).likeCount);
        assertArrayEquals(PICTURE, fetch(replies.getReplies().get(0).images.get(0)));
        // bob follows the topic he replied to, and its last reply is his.
        TopicSummary followed = ((TopicFeedResponse) send(cb -> TopicApi.getFollowedTopics(bob.userId, 0, 10, 0, cb)).result).getTopics().get(0);
        assertEquals("Use the lamp", followed.lastReply.content);
        TopicFeedResponse inMilliseconds = new TopicFeedResponse();
        // A time given in milliseconds is kept as it is.
        inMilliseconds.parse(new JSONObject("{\"time\":1700000000000}"), null);
        assertEquals(1700000000000L, inMilliseconds.getTimestamp());
        assertEquals(topicId, followed.topic.topicId);

        GameUserListResponse users = (GameUserListResponse) send(cb -> TopicApi.getUserList(0, 2, 0, cb)).result;
        // Three users exist, so a page of two returns two while the total stays 3.
        assertEquals(3, users.getTotal());
        assertEquals(2, users.getCount());
        List<User> popular = ((GameUserListResponse) send(TopicApi::getPopularUsers).result).getUsers();
        // ann comes first and bob second among the popular users.
        assertEquals(ann.userId, popular.get(0).userId);
        assertEquals(bob.userId, popular.get(1).userId);

        logIn("bob", false);
        assertTrue(send(cb -> TopicApi.deleteReply(topicId, replyId, cb)).success);
        assertEquals(0, ((ReplyListResponse) send(cb -> TopicApi.getReplies(topicId, 0, 20, 0, 0, 0, cb)).result).getCount());
        // Deleting his only reply empties both the reply list and bob's followed topics.
        assertEquals(0, ((TopicFeedResponse) send(cb -> TopicApi.getFollowedTopics(bob.userId, 0, 10, 0, cb)).result).getCount());
    }
}
