/*
 * Account service calls as static helpers. Each method builds one NetRequest for a path given to
 * ApiUrls.buildUrl, passes its RequestCallback and a boolean flag to
 * NetRequestSender.buildRequest, adds named parameters, sets the class the response is typed as,
 * and returns the int that NetRequestSender.send yields. The class holds no fields, so calls share
 * no state and need no particular order. Every password parameter goes through
 * PasswordEncoder.encode before it is added, so callers hand over the plain text.
 */
package com.elmetia.account.api;

import android.text.TextUtils;

import com.lanvotec.net.NetRequest;
import com.lanvotec.net.RequestCallback;
import com.lanvotec.util.PasswordEncoder;
import com.elmetia.core.ApiUrls;
import com.elmetia.model.EmptyParser;
import com.elmetia.model.TextContent;
import com.elmetia.model.User;
import com.elmetia.network.defaults.NetRequestSender;
import com.elmetia.response.GameUserListResponse;
import com.elmetia.response.UserResponse;

/**
 * 账号系统API
 *
 * 注册登陆服务入口
 */
public class AccountApi {

    /**
     * 注册登陆服务入口-免费服务条款
     * @param requestCallback
     */
    public static int getPrivacyPolicy(RequestCallback requestCallback){
        // The only call here that adds no parameters; the reply is typed as TextContent rather
        // than a user model.
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/account/privacypolicy"), false, requestCallback);
        request.setResponseType(TextContent.class);
        return NetRequestSender.send(request);
    }

    /**
     * 修改用户昵称
     * @param user
     * @param requestCallback
     * @return
     */
    public static int modifyNickname(User user, RequestCallback requestCallback) {
        // The flag passed to buildRequest is true here, as in modifyProfile and resetPassword;
        // every other call in this class passes false.
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("game/user/modify_profile"), true, requestCallback);
        // Only the nickname field of user is sent. This call goes to game/user rather than
        // user/account, unlike modifyProfile.
        request.addParam("nickname", user.nickname);
        // setMethod(1) is applied to every call in this class except getPrivacyPolicy, getProfile
        // and getLikerList.
        request.setMethod(1);
        request.setResponseType(User.class);
        return NetRequestSender.send(request);
    }

    /**
     * 注册登陆服务入口-修改用户资料及密码
     * @param user
     * @param password
     * @param photoData
     * @param requestCallback
     * @return
     */
    public static int modifyProfile(User user, String password, byte[] photoData, RequestCallback requestCallback) {
        // Only city, email and gender are copied from user; the nickname is not sent here, since
        // modifyNickname is the call that sends it.
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/account/modifyprofile"), true, requestCallback);
        request.addParam("city", user.city);
        request.addParam("email", user.email);
        request.addParam("gender", user.gender);
        // A null or empty password leaves the password parameter out, so such a call updates the
        // other fields without sending any password; otherwise only the encoded form is sent.
        if (!TextUtils.isEmpty(password)) {
            request.addParam("password", PasswordEncoder.encode(password));
        }
        // photoData is attached as the body part headdata whether or not a password was given.
        request.addBodyPart("headdata", photoData);
        request.setMethod(1);
        request.setResponseType(User.class);
        return NetRequestSender.send(request);
    }

    /**
     * 注册登陆服务入口-获取用户资料
     * @param user_id
     * @param requestCallback
     * @return
     */
    public static int getProfile(String user_id, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/account/profile"), false, requestCallback);
        // user_id is sent as given, with no check for null or empty.
        request.addParam("user_id", user_id);
        request.setResponseType(User.class);
        return NetRequestSender.send(request);
    }

    /**
     * 获取点赞用户列表
     * @param otherUserId
     * @param time
     * @param page
     * @param pageSize
     * @param requestCallback
     */
    public static int getLikerList(String otherUserId, String time, int page, int pageSize, RequestCallback requestCallback){
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/liker/list"), false, requestCallback);
        request.addParam("user_id",otherUserId);
        // time, page and pageSize go out as time, pageindex and pagesize; page and pageSize are
        // added as ints, whereas GameApi.getMessageList turns its counts into strings first.
        request.addParam("time", time);
        request.addParam("pageindex", page);
        request.addParam("pagesize", pageSize);
        request.setResponseType(GameUserListResponse.class);
        return NetRequestSender.send(request);
    }


    /**
     * 注册登陆服务入口-重置密码
     * @param oldPassword
     * @param newPassword
     * @param requestCallback
     * @return
     */
    public static int resetPassword(String oldPassword, String newPassword, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/account/resetpwd"), true, requestCallback);
        // Both passwords are encoded unconditionally, unlike modifyProfile, which skips an empty
        // one; the old password goes under the key password and the new one under newpassword.
        request.addParam("password", PasswordEncoder.encode(oldPassword));
        request.addParam("newpassword", PasswordEncoder.encode(newPassword));
        request.setMethod(1);
        request.setResponseType(EmptyParser.class);
        return NetRequestSender.send(request);
    }

    /**
     * 注册登陆服务入口-通过sns注册KT用户
     * @param nickname
     * @param sns_userid
     * @param snstype
     * @param requestCallback
     * @return
     */
    public static int registerBySns(String nickname, String sns_userid, String snstype, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/account/register_by_sns"), false, requestCallback);
        request.addParam("nickname", nickname);
        // The SNS id is sent under sns_user_id and the type under snstype, the same keys
        // loginBySns uses.
        request.addParam("sns_user_id", sns_userid);
        request.addParam("snstype", snstype);
        request.setMethod(1);
        request.setResponseType(User.class);
        return NetRequestSender.send(request);
    }

    /**
     * 注册登陆服务入口-发送重置密码邮件
     * @param email
     * @param requestCallback
     * @return
     */
    public static int forgetPassword(String email, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/account/forgetpwd"), false, requestCallback);
        request.addParam("email", email);
        request.setMethod(1);
        // Unlike the login and register calls, the reply is typed as UserResponse rather than
        // User.
        request.setResponseType(UserResponse.class);
        return NetRequestSender.send(request);
    }

    /**
     * 注册登陆服务入口-通过KT用户名注册KT用户
     * @param nickname
     * @param password
     * @param requestCallback
     * @return
     */
    public static int registerByNickname(String nickname, String password, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/account/register_by_nickname"), false, requestCallback);
        request.addParam("password", PasswordEncoder.encode(password));
        // The nickname argument is sent under the key username, after the encoded password;
        // loginByNickname sends the same two keys.
        request.addParam("username", nickname);
        request.setMethod(1);
        request.setResponseType(User.class);
        return NetRequestSender.send(request);
    }

    /**
     * 注册登陆服务入口-通过游戏用户ID登陆KT
     * @param gameUserId
     * @param requestCallback
     * @return
     */
    public static int loginByGame(String gameUserId, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/account/login_by_game"), false, requestCallback);
        // The game user id is sent under login_user_id, and no password is involved.
        request.addParam("login_user_id", gameUserId);
        request.setMethod(1);
        request.setResponseType(User.class);
        return NetRequestSender.send(request);
    }

    /**
     * 注册登陆服务入口-通过KT用户名登陆KT
     * @param nickname
     * @param password
     * @param requestCallback
     * @return
     */
    public static int loginByNickname(String nickname, String password, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/account/login_by_nickname"), false, requestCallback);
        request.addParam("password", PasswordEncoder.encode(password));
        request.addParam("username", nickname);
        request.setMethod(1);
        request.setResponseType(User.class);
        return NetRequestSender.send(request);
    }

    /**
     * 注册登陆服务入口-通过Sns用户登陆
     * @param snstype
     * @param sns_userid
     * @param requestCallback
     * @return
     */
    public static int loginBySns(String snstype, String sns_userid, RequestCallback requestCallback) {
        NetRequest request = NetRequestSender.buildRequest(ApiUrls.buildUrl("user/account/login_by_sns"), false, requestCallback);
        request.addParam("snstype", snstype);
        request.addParam("sns_user_id", sns_userid);
        request.setMethod(1);
        request.setResponseType(User.class);
        return NetRequestSender.send(request);
    }
}
