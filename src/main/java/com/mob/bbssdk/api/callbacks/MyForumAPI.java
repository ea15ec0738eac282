package com.mob.bbssdk.api.callbacks;

import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.api.ForumAPI;
import com.mob.bbssdk.model.Follower;
import com.mob.bbssdk.model.Following;
import com.mob.bbssdk.model.Notification;
import com.mob.bbssdk.model.User;
import com.mob.bbssdk.model.UserOperations;

import java.util.ArrayList;
import java.util.List;

/**
 * Redeclares several UserAPI style methods on top of ForumAPI so a single forum object can serve
 * both; implementations must provide all of them here.
 */
public interface MyForumAPI extends ForumAPI {

    /**
     * 删除帖子/评论
     *
     * @param type      类型：thread post
     * @param id        主题帖/评论id
     * @param reason    删除原因
     * @param callback  操作结果回调
     */
    void deleteItem(String type,String id, String reason, APICallback<List<String>> callback);

    /**
     * 提交帖子奖励
     *
     * @param forumId    论坛id
     * @param postId     帖子id
     * @param type       类型 放大镜sa 翻译st 鲜花sf
     * @param isPost     1 是创建帖子用 0 是对话 不传则为对话
     * @param price      价格 只能为5 10 30 50
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void forumReword(long forumId, long postId,boolean needLogin,float price,String type,String isPost, APICallback<Boolean> callback);

    /**
     * 根据主题id获取帖子详细
     *
     * @param forumId   论坛ID
     * @param threadId  帖子ID
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getThreadDetailsByMyThreadId(long forumId, long threadId, boolean needLogin, APICallback<MyForumThread> callback);

    /**
     * 根据用户名或用户id获取用户信息
     *
     * @param username    用户名或用户id
     * @param params      参数
     * @param callback    操作结果回调
     */
    void getUserInfo(String username,boolean params, APICallback<User> callback);

    /**
     * 获取用户错误次数
     *
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getUserOperations(Integer userId, boolean needLogin, APICallback<UserOperations> callback);

    /**
     * 获取用户系统消息
     *
     * @param page        页码
     * @param pageSize    每页数量
     * @param needLogin   是否需要登录授权
     * @param callback    操作结果回调
     */
    void getNotificationList(int page, int pageSize,boolean needLogin,APICallback<ArrayList<Notification>> callback);

    /**
     * 获取我关注的列表
     *
     * @param userId    用户Id，可不传
     * @param page      页码
     * @param pageSize  每页数量
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getFollowingList(Integer userId,int page, int pageSize,boolean needLogin,APICallback<List<Following>> callback);


    /**
     * 获取关注我的列表
     *
     * @param userId    用户Id，可不传
     * @param page      页码
     * @param pageSize  每页数量
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getFollowersList(Integer userId,int page, int pageSize,boolean needLogin,APICallback<List<Follower>> callback);



    /**
     * 用户vip
     *
     * @param userId    用户Id
     * @param callback  操作结果回调
     */
    void userVip(long userId, String type,APICallback<Boolean> callback);

}
