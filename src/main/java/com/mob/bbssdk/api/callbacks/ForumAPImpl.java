/*
 * Turns a ForumAPI action code into the URL this BaseAPI subclass supplies, by adding one fixed
 * query string per action to a single base address.
 */
package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.api.ForumAPI;

public class ForumAPImpl extends BaseAPI {

    @Override
    protected String getActionUrl(int action) {
        String actionUrl = "http://bbs.forum.example/plugin.php";

        // For example, ACTION_CREATE_THREAD (5) matches the fifth branch and yields the base
        // address plus ?id=bbssdk:api&mod=forum&action=item.
        if (action == ForumAPI.ACTION_GET_FORUM_LIST) {
            actionUrl += "?id=bbssdk:api&mod=menu&action=list";
        } else if (action == ForumAPI.ACTION_GET_THREAD_LIST_BY_FORUM_ID) {
            actionUrl += "?id=bbssdk:api&mod=forum&action=list";
        } else if (action == ForumAPI.ACTION_GET_THREAD_DETAILS_BY_ID) {
            actionUrl += "?id=bbssdk:api&mod=forum&action=detail";
        } else if (action == ForumAPI.ACTION_GET_POST_LIST_BY_THREAD_ID) {
            actionUrl += "?id=bbssdk:api&mod=comment&action=list";
        } else if (action == ForumAPI.ACTION_CREATE_THREAD) {
            actionUrl += "?id=bbssdk:api&mod=forum&action=item";
        } else if (action == ForumAPI.ACTION_CREATE_POST) {
            actionUrl += "?id=bbssdk:api&mod=Comment&action=item";
        }

        // Codes without a branch, such as ACTION_UPLOAD_IMAGE, get the bare base address.
        return actionUrl;
    }
}
