/*
 * Calls the GameApi message, reward, promotion and main page requests directly against the test
 * server, with no UI. It checks paging by last message id, read marks, signed reward claims and
 * their error codes, deletion and emptying. It also checks share rewards, the startup counter,
 * main page and store contents, and message state statistics. Each test first registers and logs
 * in, because these calls need a session.
 */
package com.elmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ChannelConfig;
import com.elmetia.core.game.GameApi;
import com.elmetia.login.LoginManager;
import com.elmetia.model.Message;
import com.elmetia.model.RewardInfo;
import com.elmetia.model.Statistics;
import com.elmetia.model.User;
import com.elmetia.open.KTRewardItem;
import com.elmetia.response.GameListResponse;
import com.elmetia.response.MessageListResponse;
import com.elmetia.response.RewardListResponse;
import com.elmetia.response.TopicListResponse;
import com.elmetia.topic.api.TopicApi;
import com.lanvotec.event.Event;
import com.lanvotec.event.NotificationCenter;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

public class MessagesTest extends SdkTestBase {

    private User registerAndLogin(String name) {
        assertTrue(send(cb -> AccountApi.registerByNickname(name, "pw", cb)).success);
        AccountsTest.Login login = new AccountsTest.Login();
        LoginManager.loginWithAccount(name, "pw", login);
        await(() -> login.done);
        return LoginManager.getCurrentUser();
    }

    /**
     * Id 0 asks for the newest messages. Passing the last id of a page asks for the page after it.
     */
    private MessageListResponse list(int lastMsgId, int pageSize) {
        return (MessageListResponse) send(cb -> GameApi.getMessageList(lastMsgId, pageSize, cb)).result;
    }

    @Test
    public void messagesAreListedReadDeletedAndRewardsClaimedOnceSigned() {
        User me = registerAndLogin("mia");
        server.store.messageBox.send(me.userId, "Welcome", "Glad you are here");
        // A null recipient still counts in this user's box, which is why the total below is 3.
        server.store.messageBox.send(null, "Gift", "For everyone", "gold", "100", "gem", "2");
        server.store.messageBox.sendPromotion(me.userId, "201");

        // Page size 2 returns the promotion and the gift, newest first. The last id equals the
        // gift's id, and the page starting there begins with the welcome message.
        MessageListResponse first = list(0, 2);
        assertEquals(3, first.getTotalCount());
        assertEquals("Tile Tower", first.getMessages().get(0).title);
        Message gift = first.getMessages().get(1);
        assertEquals(gift.msgId, first.getLastMsgId());
        Message welcome = list(Integer.parseInt(first.getLastMsgId()), 2).getMessages().get(0);
        assertEquals("Welcome", welcome.title);
        // Counts the messages newer than welcome, which are the gift and the promotion.
        assertEquals(2, ((MessageListResponse) send(cb -> GameApi.getLatestMessages(welcome.msgId, cb)).result).getCount());

        // The ids go as one comma-joined string, here with a leading comma.
        assertTrue(send(cb -> GameApi.markMessagesRead("," + welcome.msgId, cb)).success);
        // With page size 3, index 2 is the oldest message, which is welcome.
        assertEquals("1", list(0, 3).getMessages().get(2).status);

        List<Object> received = new ArrayList<>();
        Observer game = (observable, data) -> received.add(((Event) data).data);
        NotificationCenter.addObserver(game, "com.elmetia.notification.rewards.received");
        RewardListResponse rewards = (RewardListResponse) send(cb -> GameApi.requestReward(gift.msgId, cb)).result;
        assertTrue(rewards.verifySignature());
        // handleRewards posts the rewards notification that the observer records. The observer is
        // removed right after, so nothing later reaches it.
        ChannelConfig.getInstance().handleRewards(rewards.getRewards());
        NotificationCenter.removeObserver(game);
        KTRewardItem gem = ((List<KTRewardItem>) received.get(0)).get(1);
        assertEquals("gem=2", gem.getTypeId() + "=" + gem.getValue());
        // Every occurrence of the first character is replaced: 'a' becomes 'b', anything else
        // becomes 'a'. Either way the signature changes and verification must fail.
        rewards.signature = rewards.signature.replace(rewards.signature.charAt(0), rewards.signature.charAt(0) == 'a' ? 'b' : 'a');
        assertFalse(rewards.verifySignature());
        // Claiming the gift again answers 30103. Claiming welcome, which carries no reward,
        // answers 30102.
        assertEquals(30103, errorOf(send(cb -> GameApi.requestReward(gift.msgId, cb))).code);
        assertEquals(30102, errorOf(send(cb -> GameApi.requestReward(welcome.msgId, cb))).code);

        String promotion = first.getMessages().get(0).msgId;
        JSONObject promoted = (JSONObject) send(cb -> GameApi.getPromotionMessage(promotion, cb)).result;
        assertEquals(first.getMessages().get(0).downloadUrl, promoted.optString("download_url"));

        assertTrue(send(cb -> GameApi.deleteMessage(welcome.msgId, cb)).success);
        // Deleting an already deleted message answers 30101.
        assertEquals(30101, errorOf(send(cb -> GameApi.deleteMessage(welcome.msgId, cb))).code);
        // Two messages remain after the deletion: the gift and the promotion.
        assertEquals(2, list(0, 20).getTotalCount());
        assertTrue(send(GameApi::emptyMessageBox).success);
        assertEquals(0, list(0, 20).getTotalCount());
    }

    @Test
    public void mainPageStoreSharesStartupsAndCommunityState() throws Exception {
        User author = registerAndLogin("noor");
        // One user creates the topic; the second user, logged in next, replies to it and likes it.
        long topicId = ((JSONObject) send(cb -> TopicApi.createTopic("Night levels", 1, null, cb)).result).getLong("topic_id");
        registerAndLogin("omar");
        assertTrue(send(cb -> TopicApi.createReply("Use the lamp", null, topicId, cb)).success);
        assertTrue(send(cb -> TopicApi.likeTopic("" + topicId, cb)).success);
        // Only the first share report carries a reward.
        assertTrue(((RewardInfo) send(GameApi::reportShared).result).hasReward);
        assertFalse(((RewardInfo) send(GameApi::reportShared).result).hasReward);
        // Each upload raises the startup count by one: 1, then 2.
        assertEquals(1, ((JSONObject) send(GameApi::uploadStartup).result).getInt("count"));
        assertEquals(2, ((JSONObject) send(GameApi::uploadStartup).result).getInt("count"));

        TopicListResponse main = (TopicListResponse) send(GameApi::getMainPage).result;
        assertEquals("noor", main.getTopics().get(0).creator.nickname);
        GameListResponse store = (GameListResponse) send(GameApi::getStoreContent).result;
        // The main page and the store list the same game at index 1.
        assertEquals(main.getGames().get(1).getName(), store.getGames().get(1).getName());

        LoginManager.logout();
        // Logged out, the state query answers 11101 like other session calls.
        assertEquals(11101, errorOf(send(cb -> GameApi.queryMessageState(0, cb))).code);
        AccountsTest.Login login = new AccountsTest.Login();
        LoginManager.loginWithAccount(author.nickname, "pw", login);
        await(() -> login.done);
        // Logging back in as the author shows the one reply and one like made on their topic.
        Statistics state = (Statistics) send(cb -> GameApi.queryMessageState(0, cb)).result;
        assertEquals(1, state.getTopicReplyCount());
        assertEquals(1, state.getTopicLikeCount());
        // Asking from just after the state's time finds nothing newer, so the like count is 0.
        long later = state.getTime() + 1;
        assertEquals(0, ((Statistics) send(cb -> GameApi.queryMessageState(later, cb)).result).getTopicLikeCount());
    }
}
