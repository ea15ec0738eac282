package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.api.APIPlugin;

public class UserAPIImpl extends v {

    /**
     * Maps an action number to the request URL. Unknown numbers return the bare plugin base URL
     * with no query.
     */
    @Override
    protected String a(int action) {
        String url = "https://forum.example/plugin.php";
        // Plugin mode is always switched on, so the plugin URLs are the ones used
        APIPlugin.setEnablePluginMode(true);
        // Because plugin mode is set just above, the non-plugin "/v2" branch of each ternary is
        // never chosen here.
        if (action == 1) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/register" : (url + "?id=bbssdk:api&mod=member&action=register");
        } else if (action == 2) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/login" : (url + "?id=bbssdk:api&mod=member&action=login");
        } else if (action == 3) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/sendResetPassword" : (url + "?id=bbssdk:api&mod=member&action=lostpasswd");
        } else if (action == 4) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/sendIdentyEmail" : (url + "?id=bbssdk:api&mod=member&action=resendmail");
        } else if (action == 5) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/editUserInfo" : (url + "?id=bbssdk:api&mod=member&action=editprofile");
        } else if (action == 25) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/getUserInfo" : (url + "?id=bbssdk:api&mod=member&action=getuserbyname");
        } else if (action == 6) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/getUserInfo" : (url + "?id=bbssdk:api&mod=member&action=getuserbyuid");
        } else if (action == 7) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/profile/count" : (url + "?id=bbssdk:api&mod=member&action=profile");
        } else if (action == 8) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/accusation" : (url + "?id=bbssdk:api&mod=report&action=add");
        } else if (action == 9) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/thread/like" : (url + "?id=bbssdk:api&mod=member&action=recommend");
        } else if (action == 10) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/thread/favorite" : (url + "?id=bbssdk:api&mod=favorite&action=add");
        } else if (action == 11) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/thread/unfavorite" : (url + "?id=bbssdk:api&mod=favorite&action=delete");
        } else if (action == 12) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/thread/list" : (url + "?id=bbssdk:api&mod=member&action=my");
        } else if (action == 13) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/thread/favorites" : (url + "?id=bbssdk:api&mod=favorite&action=mine");
        } else if (action == 14) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/search" : (url + "?id=bbssdk:api&mod=forum&action=search");
        } else if (action == 15) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/notifications" : (url + "?id=bbssdk:api&mod=notice&action=list");
        } else if (action == 16) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/follow" : (url + "?id=bbssdk:api&mod=member&action=follow");
        } else if (action == 17) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/unfollow" : (url + "?id=bbssdk:api&mod=member&action=unfollow");
        } else if (action == 18) {
            // Action 18 maps to plugin action "followers", and action 19 maps to "followings".
            // getFollowingList and getFollowersList use these in the same crossed way.
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/firends" : (url + "?id=bbssdk:api&mod=member&action=followers");
        } else if (action == 19) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/followers" : (url + "?id=bbssdk:api&mod=member&action=followings");
        } else if (action == 21) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/notification/read" : (url + "?id=bbssdk:api&mod=notice&action=read");
        } else if (action == 24) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/auth/login" : (url + "?id=bbssdk:api&mod=member&action=oauthstatus");
        } else if (action == 23) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/user/logout" : (url + "?id=bbssdk:api&mod=member&action=logout");
        } else if (action == 26) {
            url = !APIPlugin.isEnablePluginMode() ? this.a() + "/v2/member/follow/threads" : (url + "?id=bbssdk:api&mod=forum&action=followings");
        } else if (action == 27) {
            url = (url + "?id=bbssdk:api&mod=member&action=vip");
        }

        return url;
    }
}
