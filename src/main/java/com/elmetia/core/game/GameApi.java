/*
 * Static helpers that send game service requests, all under game/ except one under query/. Each
 * method builds a NetRequest from a path given to ApiUrls.buildUrl, adds its parameters, sometimes
 * sets a response class, and returns the int from NetRequestSender.send. There are no fields, so
 * calls share no state and may come in any order. Five calls set no response class:
 * getGameBaseInfo, getPromotionMessage, deleteMessage, emptyMessageBox and uploadStartup.
 */
package com.elmetia.core.game;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.elmetia.core.ApiUrls;
import com.elmetia.model.RewardInfo;
import com.elmetia.model.Statistics;
import com.elmetia.network.defaults.NetRequestSender;
import com.elmetia.response.GameListResponse;
import com.elmetia.response.MessageListResponse;
import com.elmetia.response.RewardListResponse;
import com.elmetia.response.TopicListResponse;

/**
 * 游戏系统API
 */
public class GameApi {

    /**
     * 游戏基本消息-获取应用的基本信息
     *
     * @param requestCallback
     * @return
     */
    public static int getGameBaseInfo(RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/general/baseinfo"), false, requestCallback);
        // Sets the option skip-ktenabled-check to true; no other request in either API class sets
        // an option.
        request.setOption("skip-ktenabled-check", true);
        return NetRequestSender.send(request);
    }

    /**
     * 游戏基本消息-获取精彩推广消息
     *
     * @param msgId
     * @param requestCallback
     * @return
     */
    public static int getPromotionMessage(String msgId, RequestCallback requestCallback) {
        // msgId is sent as given under msg_id, with setMethod(1), yet no response class is set.
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/message/promotion"), false, requestCallback);
        request.addParam("msg_id", msgId);
        request.setMethod(1);
        return NetRequestSender.send(request);
    }

    /**
     * 主页相关 - 获取主页的内容
     *
     * @param requestCallback
     * @return
     */
    public static int getMainPage(RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/mainpage/content_v_1_3_4"), false, requestCallback);
        request.setResponseType(TopicListResponse.class);
        return NetRequestSender.send(request);
    }

    /**
     * 消息系统 - 收件箱消息
     *
     * @param lastMsgId
     * @param pageSize
     * @param requestCallback
     * @return
     */
    public static int getMessageList(int lastMsgId, int pageSize, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/msgbox/list"), false, requestCallback);
        // Both ints are turned into strings with "" + before being added, so a lastMsgId of 0 goes
        // out as "0".
        request.addParam("last_msg_id", "" + lastMsgId);
        request.addParam("pagesize", "" + pageSize);
        request.setResponseType(MessageListResponse.class);
        return NetRequestSender.send(request);
    }

    /**
     * 消息系统 - 收件箱最新消息
     *
     * @param lastMsgId
     * @param requestCallback
     * @return
     */
    public static int getLatestMessages(String lastMsgId, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/msgbox/latest"), false, requestCallback);
        // lastMsgId is already a String, so the concatenation leaves it unchanged, except that a
        // null becomes the text "null".
        request.addParam("last_msg_id", "" + lastMsgId);
        request.setResponseType(MessageListResponse.class);
        return NetRequestSender.send(request);
    }

    /**
     * 消息系统 - 批量标记用户的消息为已读
     *
     * @param ids
     * @param requestCallback
     * @return
     */
    public static int markMessagesRead(String ids, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/msgbox/read"), false, requestCallback);
        // The ids are passed as one string under msg_ids, and the reply is typed as
        // RewardListResponse, the same type requestReward uses.
        request.addParam("msg_ids", ids);
        request.setMethod(1);
        request.setResponseType(RewardListResponse.class);
        return NetRequestSender.send(request);
    }

    /**
     * 消息系统 - 收件箱内删除选中的信息
     *
     * @param ids
     * @param requestCallback
     * @return
     */
    public static int deleteMessage(String ids, RequestCallback requestCallback) {
        // Passes true as the buildRequest flag, as do emptyMessageBox, requestReward and
        // queryMessageState; the other calls here pass false.
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/msgbox/delete"), true, requestCallback);
        // The ids string is sent under msg_id, singular, not under the msg_ids key that
        // markMessagesRead uses.
        request.addParam("msg_id", ids);
        request.setMethod(1);
        return NetRequestSender.send(request);
    }

    /**
     * 消息系统 - 收件箱内清空所有消息
     *
     * @param requestCallback
     * @return
     */
    public static int emptyMessageBox(RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/msgbox/empty"), true, requestCallback);
        request.setMethod(1);
        return NetRequestSender.send(request);
    }

    /**
     * 消息系统收取消息奖励。
     *
     * @param ids
     * @param requestCallback
     * @return
     */
    public static int requestReward(String ids, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/rewards/request"), true, requestCallback);
        // Same msg_id key as deleteMessage; the reply is typed as a RewardListResponse.
        request.addParam("msg_id", ids);
        request.setMethod(1);
        request.setResponseType(RewardListResponse.class);
        return NetRequestSender.send(request);
    }

    /**
     * 消息中心获取消息状态
     *
     * @param time
     * @param requestCallback
     * @return
     */
    public static int queryMessageState(long time, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("query/state/messages"), true, requestCallback);
        // time is a long added as is, unlike getMessageList, which converts its ints to strings;
        // this is the only path here outside game/.
        request.addParam("time", time);
        request.setResponseType(Statistics.class);
        return NetRequestSender.send(request);
    }

    /**
     * 分享-提交用户分享状态
     *
     * @param requestCallback
     */
    public static int reportShared(RequestCallback requestCallback) {
        // No parameters are sent; the reply is typed as a single RewardInfo rather than a list.
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/share/shared"), false, requestCallback);
        request.setMethod(1);
        request.setResponseType(RewardInfo.class);
        return NetRequestSender.send(request);
    }

    /**
     * 商城--获取商城的游戏列表
     *
     * @param requestCallback
     */
    public static int getStoreContent(RequestCallback requestCallback) {
        // Takes no parameters; the reply is typed as GameListResponse.
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/store/content"), false, requestCallback);
        request.setResponseType(GameListResponse.class);
        return NetRequestSender.send(request);
    }

    /**
     * 上传游戏启动事件
     *
     * @param requestCallback
     * @return
     */
    public static int uploadStartup(RequestCallback requestCallback) {
        // Carries no parameters and sets no response class.
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/startup/upload"), false, requestCallback);
        request.setMethod(1);
        return NetRequestSender.send(request);
    }

}
