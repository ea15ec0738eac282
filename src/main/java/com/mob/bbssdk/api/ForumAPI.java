package com.mob.bbssdk.api;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.ForumForum;
import com.mob.bbssdk.model.ForumPost;
import com.mob.bbssdk.model.ForumThread;

import java.util.ArrayList;

/**
 * 帖子接口
 *
 */
public interface ForumAPI extends API {

    /**
     * 获取菜单栏
     */
    int ACTION_GET_FORUM_LIST = 1;
    /**
     * 获取帖子列表
     */
    int ACTION_GET_THREAD_LIST_BY_FORUM_ID = 2;

    /**
     * 获取帖子明细
     */
    int ACTION_GET_THREAD_DETAILS_BY_ID = 3;

    /**
     * 获取帖子回复列表
     */
    int ACTION_GET_POST_LIST_BY_THREAD_ID = 4;

    /**
     * 发表帖子
     */
    int ACTION_CREATE_THREAD = 5;

    /**
     * 回复帖子
     */
    int ACTION_CREATE_POST = 6;

    /**
     * 图片上传
     */
    int ACTION_UPLOAD_IMAGE = 7;

    /**
     * 初始化配置数据
     */
    int ACTION_SETTINGS = 8;

    /**
     * 配置插件信息
     */
    int ACTION_PLUGS_SETTINGS = 9;


    /**
     * 获取论坛菜单栏
     *
     * @param forumId   论坛编号
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getForumList(long forumId, boolean needLogin, APICallback<ArrayList<ForumForum>> callback);

    /**
     * 获取 帖子列表
     *
     * @param forumId   论坛编号
     * @param sortBy    排序
     * @param filterBy  过滤
     * @param page      页码
     * @param pageSize  每页数量
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getThreadListByForumId(long forumId, String sortBy, String filterBy, int page, int pageSize, boolean needLogin, APICallback<ArrayList<ForumThread>> callback);


    /**
     * 获取 帖子详细
     *
     * @param forumId   论坛ID
     * @param threadId  帖子ID
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getThreadDetailsByThreadId(long forumId, long threadId, boolean needLogin, APICallback<ForumThread> callback);

    /**
     * 根据帖子ID查询回复列表
     *
     * @param forumId   论坛ID
     * @param threadId  帖子ID
     * @param postId    回复ID，不传则取全部
     * @param page      页码
     * @param pageSize  每页数量
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getPostListByThreadId(long forumId, long threadId, long postId, int page, int pageSize, boolean needLogin, APICallback<ArrayList<ForumPost>> callback);

    /**
     * 发布 主题帖/回复
     *
     * @param forumId   回复所属论坛ID
     * @param threadId  回复帖子ID,回复帖子时必传
     * @param atPost    所引用的评论Id
     * @param title     标题
     * @param content   内容
     * @param images    图片
     * @param latitude  纬度，服务端根据地址坐标获取地址
     * @param longitude 经度，服务端根据地址坐标获取地址
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void createPost(long forumId, long threadId, ForumPost atPost, String title, String content, String images, Double latitude, Double longitude, boolean needLogin, APICallback<ForumPost> callback);

    /**
     * 发表帖子
     *
     * @param forumId   所属论坛
     * @param title     标题
     * @param content   内容
     * @param typeId    分类
     * @param sortId    分类
     * @param tags      标签
     * @param images    图片
     * @param latitude  纬度
     * @param longitude 经度
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void createThread(long forumId, String title, String content, int typeId, int sortId, String tags, String images, Double latitude, Double longitude, boolean needLogin, APICallback<ForumThread> callback);

    /**
     * 上传图片
     *
     * @param path      图片路径
     * @param needLogin 是否需要登录授权
     */
    void uploadImage(String path, boolean needLogin, APICallback<String> callback);

    /**
     * 获取论坛系统的参数配置
     *
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void initSettings(boolean needLogin, APICallback<Boolean> callback);

}
