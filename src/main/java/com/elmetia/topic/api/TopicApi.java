/*
 * Builds and sends the network requests of the topic and reply features. Each method turns a path
 * into a URL with ApiUrls.buildUrl and builds a NetRequest around the caller's callback. It then
 * adds form parameters and, where needed, body parts, a method and a response class. Each method
 * returns the id from NetRequestSender.send, which the publish pages hand to addCancelTag. Every
 * request built with true as the second argument also calls setMethod(1); those built with false
 * leave the method unset. Numbers go out either as text or as raw int or long, depending on which
 * addParam overload is used.
 */
package com.elmetia.topic.api;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.elmetia.core.ApiUrls;
import com.elmetia.network.defaults.NetRequestSender;
import com.elmetia.response.GameUserListResponse;
import com.elmetia.response.ReplyListResponse;
import com.elmetia.response.TopicFeedResponse;
import com.elmetia.response.TopicPageResponse;

import java.util.ArrayList;

public class TopicApi {
    
    /**
     * Sends every argument as text; for example, a time of 1700 goes out as "1700".
     */
    public static int getUserList(int pageIndex, int pageSize, int sortby, int sortType, long time, RequestCallback callback) {
        String url = ApiUrls.buildUrl("game/user/list");
        NetRequest request = NetRequestSender.buildRequest(url, false, callback);
        request.addParam("pageindex", String.valueOf(pageIndex));
        request.addParam("pagesize", String.valueOf(pageSize));
        request.addParam("sortby", String.valueOf(sortby));
        request.addParam("sorttype", String.valueOf(sortType));
        request.addParam("time", "" + time);
        // The response is parsed as GameUserListResponse.
        request.setResponseType(GameUserListResponse.class);
        return NetRequestSender.send(request);
    }
    
    /**
     * Same list with sortby and sorttype fixed at 0.
     */
    public static int getUserList(int pageIndex, int pageSize, long time, RequestCallback callback) {
        return getUserList(pageIndex, pageSize, 0, 0, time, callback);
    }
    
    /**
     * The topic list always sends sortby and sorttype as 0. The category id goes out under the
     * name "category".
     */
    public static int getTopicList(int categoryId, int pageIndex, int pageSize, long time, RequestCallback callback) {
        String url = ApiUrls.buildUrl("game/topic/list");
        NetRequest request = NetRequestSender.buildRequest(url, false, callback);
        request.addParam("category", "" + categoryId);
        request.addParam("pagesize", "" + pageSize);
        request.addParam("sorttype", "0");
        request.addParam("sortby", "0");
        request.addParam("pageindex", "" + pageIndex);
        request.addParam("time", "" + time);
        request.setResponseType(TopicPageResponse.class);
        return NetRequestSender.send(request);
    }
    
    public static int searchTopics(int categoryId, String keyword, int pageIndex, int pageSize, long time, RequestCallback callback) {
        // Search sends no sortby or sorttype; the keyword goes out as given.
        String url = ApiUrls.buildUrl("game/topic/search");
        NetRequest request = NetRequestSender.buildRequest(url, false, callback);
        request.addParam("category", "" + categoryId);
        request.addParam("pageindex", String.valueOf(pageIndex));
        request.addParam("pagesize", String.valueOf(pageSize));
        request.addParam("time", "" + time);
        request.addParam("keyword", keyword);
        request.setResponseType(TopicPageResponse.class);
        return NetRequestSender.send(request);
    }
    
    public static int getReplies(long topicId, int pageIndex, int pageSize, int sortBy, int sortType, long time, RequestCallback callback) {
        // Replies of one topic, paged and sorted by the given values, parsed as ReplyListResponse.
        String url = ApiUrls.buildUrl("topic/reply/list");
        NetRequest request = NetRequestSender.buildRequest(url, false, callback);
        request.addParam("topic_id", "" + topicId);
        request.addParam("pageindex", String.valueOf(pageIndex));
        request.addParam("pagesize", String.valueOf(pageSize));
        request.addParam("time", "" + time);
        request.addParam("sortby", String.valueOf(sortBy));
        request.addParam("sorttype", String.valueOf(sortType));
        request.setResponseType(ReplyListResponse.class);
        return NetRequestSender.send(request);
    }
    
    /**
     * Reports an entity; the type tells which kind of entity the id belongs to.
     * @param entityId id of the reported entity
     * @param entityType kind of the reported entity
     * @param callback network request callback
     * @return requestId
     */
    private static int createReport(long entityId, int entityType, RequestCallback callback) {
        // Shared by reportTopic and reportReply, which differ only in the type number; no response
        // class is set.
        String url = ApiUrls.buildUrl("message/report/create");
        NetRequest request = NetRequestSender.buildRequest(url, true, callback);
        // Type and id are added as raw numbers, not as text.
        request.addParam("type", entityType);
        request.addParam("type_id", entityId);
        request.setMethod(1);
        return NetRequestSender.send(request);
    }
    
    public static int deleteReply(long topicId, long replyId, RequestCallback callback) {
        String url = ApiUrls.buildUrl("topic/reply/delete");
        NetRequest request = NetRequestSender.buildRequest(url, true, callback);
        // Both ids are sent as text, and no response class is set.
        request.addParam("topic_id", String.valueOf(topicId));
        request.addParam("reply_id", String.valueOf(replyId));
        request.setMethod(1);
        return NetRequestSender.send(request);
        
    }
    
    public static int reportTopic(long topicId, RequestCallback callback) {
        // Reports the topic with entity type 1.
        return createReport(topicId, 1, callback);
    }
    
    public static int getPopularUsers(RequestCallback callback) {
        // Takes no parameters; the response is parsed as GameUserListResponse.
        String url = ApiUrls.buildUrl("game/user/popularlist");
        NetRequest request = NetRequestSender.buildRequest(url, false, callback);
        request.setResponseType(GameUserListResponse.class);
        return NetRequestSender.send(request);
    }
    
    public static int getFollowedTopics(String userId, int pageIndex, int pageSize, int sortBy, int sortType, long time, RequestCallback callback) {
        String url = ApiUrls.buildUrl("user/topicfollow/list");
        NetRequest request = NetRequestSender.buildRequest(url, false, callback);
        // The user id is a String and goes out unchanged.
        request.addParam("user_id", userId);
        request.addParam("time", "" + time);
        request.addParam("pageindex", String.valueOf(pageIndex));
        request.addParam("pagesize", String.valueOf(pageSize));
        request.addParam("sortby", String.valueOf(sortBy));
        request.addParam("sorttype", String.valueOf(sortType));
        request.setResponseType(TopicFeedResponse.class);
        return NetRequestSender.send(request);
    }
    
    public static int getFollowedTopics(String userId, int pageIndex, int pageSize, long time, RequestCallback callback) {
        // Unsorted overload with sortBy and sortType both 0.
        return getFollowedTopics(userId, pageIndex, pageSize, 0, 0, time, callback);
    }
    
    public static int createTopic(String text, int categoryId, ArrayList<byte[]> uploadImages, RequestCallback callback) {
        String url = ApiUrls.buildUrl("game/topic/create");
        NetRequest request = NetRequestSender.buildRequest(url, true, callback);
        // The category id is added as an int, not as text.
        request.addParam("category", categoryId);
        request.addParam("content", text);
        // Each image becomes a body part named by its index. A list of two gives images0 and
        // images1, and a null or empty list adds none.
        if (uploadImages != null) {
            int size = uploadImages.size();
            for (int i = 0; i < size; i++) {
                request.addBodyPart("images" + i, uploadImages.get(i));
            }
        }
        request.setMethod(1);
        return NetRequestSender.send(request);
    }
    
    public static int likeTopic(String topicId, RequestCallback callback) {
        String url = ApiUrls.buildUrl("game/topic/like");
        NetRequest request = NetRequestSender.buildRequest(url, true, callback);
        // topicId is already a String, so String.valueOf leaves it as it is; a null id becomes
        // "null".
        request.addParam("topic_id", String.valueOf(topicId));
        request.setMethod(1);
        request.setResponseType(TopicFeedResponse.class);
        return NetRequestSender.send(request);
    }

    public static int createReply(String text, ArrayList<byte[]> uploadImages, long topicId, RequestCallback callback) {
        String url = ApiUrls.buildUrl("topic/reply/create");
        NetRequest request = NetRequestSender.buildRequest(url, true, callback);
        request.addParam("content", text);
        // topicId is passed as a long here, not converted to text.
        request.addParam("topic_id", topicId);
        // Uses the same index naming as createTopic: images0, images1 and so on.
        if (uploadImages != null) {
            int size = uploadImages.size();
            for (int i = 0; i < size; i++) {
                request.addBodyPart("images" + i, uploadImages.get(i));
            }
        }
        request.setMethod(1);
        // Unlike createTopic, this response is parsed as ReplyListResponse.
        request.setResponseType(ReplyListResponse.class);
        return NetRequestSender.send(request);
    }
    
    public static int likeReply(long replyId, long topicId, RequestCallback callback) {
        String url = ApiUrls.buildUrl("topic/reply/like");
        NetRequest request = NetRequestSender.buildRequest(url, true, callback);
        // Both ids are sent as text.
        request.addParam("reply_id", String.valueOf(replyId));
        request.addParam("topic_id", String.valueOf(topicId));
        request.setMethod(1);
        return NetRequestSender.send(request);
    }
    
    public static int reportReply(long replyId, RequestCallback callback) {
        // Reports the reply with entity type 3.
        return createReport(replyId, 3, callback);
    }
    
    public static int deleteTopic(long topicId, RequestCallback callback) {
        String url = ApiUrls.buildUrl("game/topic/delete");
        NetRequest request = NetRequestSender.buildRequest(url, true, callback);
        request.addParam("topic_id", String.valueOf(topicId));
        request.setMethod(1);
        // Parsed as TopicFeedResponse, like likeTopic.
        request.setResponseType(TopicFeedResponse.class);
        return NetRequestSender.send(request);
    }
}
