package com.mob.bbssdk.api;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.model.Banner;
import com.mob.bbssdk.model.NewsArticle;
import com.mob.bbssdk.model.NewsArticleComment;
import com.mob.bbssdk.model.NewsCategory;
import com.mob.bbssdk.model.NewsLikeReturn;

import java.util.ArrayList;

/**
 * Action codes here restart at 2 and overlap ForumAPI and UserAPI codes, so a code is only
 * meaningful together with the interface that defines it.
 */
public interface NewsAPI extends API {

    /**
     * 获取新闻首页Banner
     */
    int ACTION_GET_NEWS_BANNER = 2;

    /**
     * 获取新闻分类标签
     */
    int ACTION_GET_NEWS_CATEGORIES = 3;

    /**
     * 获取指定新闻分类下的文章列表
     */
    int ACTION_GET_NEWS_LIST_BY_CATEGORY_ID = 4;

    /**
     * 获取新闻评论列表
     */
    int ACTION_GET_COMMENT_LIST_BY_ARTICLE_ID = 5;

    /**
     * 喜欢/反对新闻
     */
    int ACTION_LIKE_NEWS_ARTICLE = 6;

    /**
     * 获取新闻文章详细
     */
    int ACTION_GET_NEWS_ARTICLE_DETAIL = 7;

    /**
     * 发表新闻评论
     */
    int ACTION_ADD_NEWS_ARTICLE_COMMENT = 8;

    /**
     * 获取新闻首页Banner
     *
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getNewsBanners(boolean needLogin, APICallback<ArrayList<Banner>> callback);

    /**
     * 获取新闻分类标签
     *
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getNewsCategories(boolean needLogin, APICallback<ArrayList<NewsCategory>> callback);

    /**
     * 获取指定新闻分类下的文章列表
     *
     * @param categoryId 分类ID
     * @param page       分页，当前页码
     * @param pageSize   每页数量
     * @param needLogin  是否需要登录授权
     * @param callback   操作结果回调
     */
    void getNewsArticleListByCategoryId(long categoryId, int page, int pageSize, boolean needLogin, APICallback<ArrayList<NewsArticle>> callback);

    /**
     * 获取新闻评论列表
     *
     * @param articleId 文章ID
     * @param page      分页，当前页码
     * @param pageSize  每页数量
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getCommentListByArticleId(long articleId, int page, int pageSize, boolean needLogin, APICallback<ArrayList<NewsArticleComment>> callback);

    /**
     * 喜欢/反对新闻
     *
     * @param articleId 主题帖/回复ID
     * @param liked     0 反对 1 喜欢
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void likeNewsArticle(long articleId, int liked, boolean needLogin, APICallback<NewsLikeReturn> callback);

    /**
     * 获取新闻文章详细
     *
     * @param articleId 文章ID
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void getNewsArticleDetail(long articleId, boolean needLogin, APICallback<NewsArticle> callback);

    /**
     * 发表新闻评论
     *
     * @param articleId 文章ID
     * @param replyId   所引用的评论ID
     * @param subject   评论标题-选填
     * @param author    评论作者
     * @param contact   联系方式
     * @param message   评论内容
     * @param latitude  纬度，服务端根据地址坐标获取地址
     * @param longitude 经度，服务端根据地址坐标获取地址
     * @param needLogin 是否需要登录授权
     * @param callback  操作结果回调
     */
    void addNewsArticleComment(long articleId, long replyId, String subject, String message, String author, String contact, Double latitude, Double longitude, boolean needLogin, APICallback<NewsArticleComment> callback);
}
