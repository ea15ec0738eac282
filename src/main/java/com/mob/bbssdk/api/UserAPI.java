package com.mob.bbssdk.api;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.BbsException;
import com.mob.bbssdk.impl.RequestCallback;
import com.mob.bbssdk.model.Banner;
import com.mob.bbssdk.model.FavoriteReturn;
import com.mob.bbssdk.model.FavoriteThread;
import com.mob.bbssdk.model.Follower;
import com.mob.bbssdk.model.Following;
import com.mob.bbssdk.model.ForumThread;
import com.mob.bbssdk.model.Notification;
import com.mob.bbssdk.model.User;
import com.mob.bbssdk.model.UserOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Action codes 1 to 26 identify user operations; they collide numerically with ForumAPI and
 * NewsAPI codes, so dispatch must also know which API issued them.
 */
public interface UserAPI extends API {

    /**
     * 用户注册
     */
    int ACTION_REGISTER = 1;

    /**
     * 用户登录
     */
    int ACTION_LOGIN = 2;

    /**
     * 发送重置密码邮件
     */
    int ACTION_FORGOT_PWD = 3;

    /**
     * 发送找回密码邮件
     */
    int ACTION_SEND_AUTH_EMAIL = 4;

    /**
     * 修改用户资料
     */
    int ACTION_UPDATE_USER_INFO = 5;

    /**
     * 获取用户详细资料
     */
    int ACTION_GET_USER_INFO = 6;

    /**
     * 获取用户错误数
     */
    int ACTION_GET_USER_OPERATIONS = 7;

    /**
     * 举报信息
     */
    int ACTION_REPORT_ACCUSATION = 8;

    /**
     * 点赞某帖子
     */
    int ACTION_RECORD_LIKEPOST = 9;

    /**
     * 收藏某帖子
     */
    int ACTION_FAVORITEPOST = 10;

    /**
     * 取消收藏某帖子
     */
    int ACTION_UNFAVORITEPOST = 11;

    /**
     * 获取个人发帖列表
     */
    int ACTION_GET_PERSONALPOSTLIST = 12;

    /**
     * 获取收藏列表
     */
    int ACTION_GET_FAVORITEPOSTLIST = 13;

    /**
     * 获取指定类型空间搜索数据列表
     */
    int ACTION_SEARCH_POSTS = 14;

    /**
     * 根据用户名或用户id获取用户系统消息（包括关注与否）
     */
    int ACTION_GET_NOTIFICATIONLIST = 15;

    /**
     * 关注用户
     */
    int ACTION_FOLLOW_USER = 16;

    /**
     * 取消关注
     */
    int ACTION_UNFOLLOW_USER = 17;

    /**
     * 获取我关注的列表
     */
    int ACTION_GET_FOLLOWINGLIST = 18;

    /**
     * 获取关注我的列表
     */
    int ACTION_GET_FOLLOWERLIST = 19;

    /**
     * 获取首页Banner
     */
    int ACTION_GET_BANNER = 20;

    /**
     * 设置消息状态为已读
     */
    int ACTION_SET_MESSAGEREADED = 21;

    /**
     * 删除某条消息
     */
    int ACTION_DEL_MESSAGE = 22;

    /**
     * 推出账号
     */
    int ACTION_LOGOUT = 23;

    /**
     * 第三方登录
     */
    int ACTION_SOCIAL_AUTH_LOGIN = 24;

    /**
     * 根据用户名获取用户信息
     */
    int ACTION_GET_USER_INFO_BY_NAME = 25;

    /**
     * 获取我关注的人的帖子列表
     */
    int ACTION_GETFOLLOWINGSPOSTSLIST = 26;

    /**
     * Generic request codes sit at 1000 and up, well clear of the 1 to 26 user actions, so adding
     * named actions will not collide with them.
     */
    int ACTION_POSTREQEUST = 1000;

    /**
     * Paired with the post code above; the two differ only in HTTP method, so keep them adjacent
     * when adding further generic codes.
     */
    int ACTION_GETREQEUST = 1001;

    /**
     * 用户注册
     *
     * @param username  用户名
     * @param email     用户邮箱
     * @param password  用户密码
     * @param latitude  纬度
     * @param longitude 经度
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void register(String username, String email, String password, Double latitude, Double longitude, boolean needLogin, APICallback<User> callback);

    /**
     * 发送重置密码邮件
     *
     * @param email     用户邮箱
     * @param captcha   验证码
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void forgotPwd(String email, String captcha, boolean needLogin, APICallback<Boolean> callback);

    /**
     * 发送登录步骤邮件
     *
     * @param email     登录邮箱
     * @param type      发送邮件事件名称(有4种固定字符串，请直接传递对应字符串){login:登录,register:注册,password:忘记密码,newemail:绑定新邮件}
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void sendAuthEmail(String email, String type, boolean needLogin, APICallback<Boolean> callback);

    /**
     * @param username  用户名
     * @param password  用户密码
     * @param loginType 登录类型
     *                  1 代表手机号+密码登录
     *                  2 代表邮箱+密码登录
     *                  3 代表用户名+密码登录
     *                  4 代表手机号+验证码登录
     *                  5 代表邮箱+验证码登录
     * @param token     验证码标识
     * @param latitude  纬度
     * @param longitude 经度
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void login(String username, String password, int loginType, String token, Double latitude, Double longitude, boolean needLogin, APICallback<User> callback);


    /**
     * 获取用户详细资料
     *
     * @param userId 用户ID
     * @param args   通用参数
     */
    void getUserInfo(long userId, boolean args, APICallback<User> callback);

    /**
     * 获取用户详细资料
     *
     * @param username  用户名或用户id
     * @param args      通用参数
     * @param callback  操作结果回调
     */
    void getUserInfo(String username, boolean args, APICallback<User> callback);


    /**
     * 修改用户资料
     *
     * @param username  昵称
     * @param password  密码
     * @param email     邮箱
     * @param phone     手机号码
     * @param verifyId  认证ID
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void updateUserInfo(Integer verifyId, String username, String password, String email, String phone, boolean needLogin, APICallback<User> callback);


    /**
     * 获取用户错误次数
     *
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getUserOperations(Integer userId, boolean needLogin, APICallback<UserOperations> callback);

    /**
     * 获取当前用户
     */
    User getCurrentUser() throws BbsException;

    /**
     * 注销
     *
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void logout(boolean needLogin,APICallback<Boolean> callback);


    /**
     * 举报信息
     *
     * @param title     举报标标题（必选）
     * @param detail    举报详情（可选）
     * @param commentId 评论ID（可选）
     * @param topicId   文章ID（可选）
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void resportAccusation(String title,Long commentId, Long topicId, String detail, boolean needLogin, APICallback<Boolean> callback);



    /**
     * 获取个人发帖列表
     *
     * @param userId    用户id，可不传
     * @param page      页码
     * @param pageSize  每页数量
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getPersonalPostList(Integer userId,int page,int pageSize,boolean needLogin,APICallback<ArrayList<ForumThread>> callback);

    /**
     * 获取个人收藏列表
     *
     * @param page      页码
     * @param pageSize  每页数量
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getFavoritePostList(int page,int pageSize,boolean needLogin,APICallback<ArrayList<FavoriteThread>> callback);

    /**
     * 点赞
     *
     * @param forumId   论坛id
     * @param postId    帖子id
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void recordLikePost(long forumId,long postId,boolean needLogin,APICallback<Boolean> callback);

    /**
     * 收藏
     *
     * @param forumId   论坛id
     * @param postId    帖子id
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void favoritePost(long forumId,long postId,boolean needLogin,APICallback<FavoriteReturn> callback);



    /**
     * 获取指定类型空间搜索数据列表
     *
     * @param keyword   关键词
     * @param type      搜索类型
     * @param page      页码
     * @param pageSize  每页数量
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void searchPosts(String keyword,SEARCH_TYPE type,int page,int pageSize,boolean needLogin,APICallback<ArrayList<Object>> callback);



    /**
     * 获取用户系统消息（包括关注与否）
     *
     * @param page        页码
     * @param pageSize    每页数量
     * @param needLogin   是否需要登录授权
     * @param callback    操作结果回调
     */
    void getNotificationList(int page, int pageSize,boolean needLogin,APICallback<ArrayList<Notification>> callback);


    /**
     * 关注用户
     *
     * @param userId    用户id
     * @param needLogin 是否需要登录授权
     * @param callback    操作结果回调
     */
    void followUser(int userId,boolean needLogin,APICallback<Boolean> callback);

    /**
     * 取消关注
     *
     * @param userId    用户id
     * @param needLogin 是否需要登录授权
     * @param callback    操作结果回调
     */
    void unfollowUser(int userId,boolean needLogin,APICallback<Boolean> callback);

    /**
     * 获取我关注的人的帖子列表
     *
     * @param page      页码
     * @param pageSize  每页数量
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getFollowingsPostsList(int page,int pageSize,boolean needLogin,APICallback<ArrayList<ForumThread>> callback);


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
    void getFollowersList(Integer userId,int page,int pageSize,boolean needLogin,APICallback<List<Follower>> callback);

    /**
     * 获取首页Banner
     *
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getBannerList(boolean needLogin,APICallback<List<Banner>> callback);



    /**
     * 设置消息状态为已读
     *
     * @param notificationId    消息id
     * @param needLogin         是否需要登录授权
     * @param callback          操作结果回调
     */
    void setNotificationReaded(String notificationId,boolean needLogin,APICallback<Boolean> callback);


    /**
     * 删除消息
     *
     * @param id        消息id
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void delNotification(String id,boolean needLogin,APICallback<Boolean> callback);

    /**
     * 第三方登录
     *
     * @param openId    用户id
     * @param token     凭证
     * @param username  用户名
     * @param appname   应用名称
     * @param nickname  昵称
     * @param avatar    用户头像
     * @param gender    性别
     * @param city      所在地
     * @param latitude  纬度
     * @param longitude 经度
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void socialAuthLogin(String openId,String token, String username,Integer appname,String nickname,String avatar ,int gender,String city,Double latitude,Double longitude, boolean needLogin,APICallback<User> callback);

    /**
     * 搜索类型
     */
    enum SEARCH_TYPE {
        /**
         * Each constant carries the literal string sent as the search type, so renaming a constant
         * is harmless but changing its string alters the request.
         */
        THREAD("thread"),
        POST("post"),
        USER("user"),
        PORTAL("portal"),
        ALL("all");

        /**
         * Starts empty and is always overwritten by the constructor, since every constant passes a
         * type string.
         */
        private String strType = "";
        SEARCH_TYPE(String type){
            strType = type;
        }

        public String getType() {
            return strType;
        }
    }


    /**
     * 增加请求接口
     * @param strUrl        请求地址
     * @param params        请求参数
     * @param headers       头文件
     * @param callback      回调
     * @param needLogin     是否需要登录
     */
    void doPostRequest(String strUrl,HashMap<String, Object> params, HashMap<String, Object> headers, RequestCallback<Map<String, Object>> callback,boolean needLogin);

    /**
     * Same parameters and callback shape as doPostRequest; only the HTTP method differs.
     */
    void doGetRequest(String strUrl,HashMap<String, Object> params, HashMap<String, Object> headers, RequestCallback<Map<String, Object>> callback,boolean needLogin);

    /**
     * 获取签名字符串
     */
    String getSignUrl(String equipmentId,int siteId,int userId);
}
