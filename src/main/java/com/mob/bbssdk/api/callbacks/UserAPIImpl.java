/*
 * Maps a UserAPI action code to its request URL. Every branch has two forms: a path appended to
 * this.a() when plugin mode is off, or a mod/action query on a fixed plugin.php URL when it is on.
 * Several queries are the same ones MyForumAPIImpl appends to APIPlugin.getPluginServerUrl(), such
 * as profile, getuserbyname, followers, followings, notice list and vip.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.api.APIPlugin;
import com.mob.bbssdk.api.UserAPI;

/**
 * Subclass of v that overrides only a(int), the action-to-URL lookup.
 */
public class UserAPIImpl extends v {

    @Override
    protected String a(int action) {
        String url = "https://forum.example/plugin.php";
        // Plugin mode is always switched on, so the plugin URLs are the ones used
        APIPlugin.setEnablePluginMode(true);
        // Branches are tested in order with ==, so if two constants share a value, the earlier
        // branch wins.
        if (action == UserAPI.ACTION_REGISTER) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/register" : (url + "?id=bbssdk:api&mod=member&action=register");
        } else if (action == UserAPI.ACTION_LOGIN) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/login" : (url + "?id=bbssdk:api&mod=member&action=login");
        } else if (action == UserAPI.ACTION_FORGOT_PWD) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/sendResetPassword" : (url + "?id=bbssdk:api&mod=member&action=lostpasswd");
        } else if (action == UserAPI.ACTION_SEND_AUTH_EMAIL) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/sendIdentyEmail" : (url + "?id=bbssdk:api&mod=member&action=resendmail");
        } else if (action == UserAPI.ACTION_UPDATE_USER_INFO) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/editUserInfo" : (url + "?id=bbssdk:api&mod=member&action=editprofile");
        } else if (action == UserAPI.ACTION_GET_USER_INFO_BY_NAME) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/getUserInfo" : (url + "?id=bbssdk:api&mod=member&action=getuserbyname");
        } else if (action == UserAPI.ACTION_GET_USER_INFO) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/getUserInfo" : (url + "?id=bbssdk:api&mod=member&action=getuserbyuid");
        } else if (action == UserAPI.ACTION_GET_USER_OPERATIONS) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/profile/count" : (url + "?id=bbssdk:api&mod=member&action=profile");
        } else if (action == UserAPI.ACTION_REPORT_ACCUSATION) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/accusation" : (url + "?id=bbssdk:api&mod=report&action=add");
        } else if (action == UserAPI.ACTION_RECORD_LIKEPOST) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/thread/like" : (url + "?id=bbssdk:api&mod=member&action=recommend");
        } else if (action == UserAPI.ACTION_FAVORITEPOST) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/thread/favorite" : (url + "?id=bbssdk:api&mod=favorite&action=add");
        } else if (action == UserAPI.ACTION_UNFAVORITEPOST) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/thread/unfavorite" : (url + "?id=bbssdk:api&mod=favorite&action=delete");
        } else if (action == UserAPI.ACTION_GET_PERSONALPOSTLIST) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/thread/list" : (url + "?id=bbssdk:api&mod=member&action=my");
        } else if (action == UserAPI.ACTION_GET_FAVORITEPOSTLIST) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/thread/favorites" : (url + "?id=bbssdk:api&mod=favorite&action=mine");
        } else if (action == UserAPI.ACTION_SEARCH_POSTS) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/search" : (url + "?id=bbssdk:api&mod=forum&action=search");
        } else if (action == UserAPI.ACTION_GET_NOTIFICATIONLIST) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/notifications" : (url + "?id=bbssdk:api&mod=notice&action=list");
        } else if (action == UserAPI.ACTION_FOLLOW_USER) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/follow" : (url + "?id=bbssdk:api&mod=member&action=follow");
        } else if (action == UserAPI.ACTION_UNFOLLOW_USER) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/unfollow" : (url + "?id=bbssdk:api&mod=member&action=unfollow");
        } else if (action == UserAPI.ACTION_GET_FOLLOWINGLIST) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/firends" : (url + "?id=bbssdk:api&mod=member&action=followers");
        } else if (action == UserAPI.ACTION_GET_FOLLOWERLIST) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/followers" : (url + "?id=bbssdk:api&mod=member&action=followings");
        } else if (action == UserAPI.ACTION_SET_MESSAGEREADED) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/notification/read" : (url + "?id=bbssdk:api&mod=notice&action=read");
        } else if (action == UserAPI.ACTION_SOCIAL_AUTH_LOGIN) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/auth/login" : (url + "?id=bbssdk:api&mod=member&action=oauthstatus");
        } else if (action == UserAPI.ACTION_LOGOUT) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/logout" : (url + "?id=bbssdk:api&mod=member&action=logout");
        } else if (action == UserAPI.ACTION_GETFOLLOWINGSPOSTSLIST) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/follow/threads" : (url + "?id=bbssdk:api&mod=forum&action=followings");
        } else if (action == 27) {
            url = (url + "?id=bbssdk:api&mod=member&action=vip");
        }

        return url;
    }
}
