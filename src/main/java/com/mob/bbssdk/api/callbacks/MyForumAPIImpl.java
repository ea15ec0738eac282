/*
 * Builds member and forum requests for the plugin server and turns their response maps into model
 * objects handed to an APICallback. Each method that sends a request fills the map from c()
 * through a(params, key, value), builds its URL, and passes a.b an integer code, a refresh flag, a
 * key string made from the method name and arguments, b(), the params and an anonymous
 * com.mob.bbssdk.impl.b. That object's first a method reads the "res" map from the result and
 * converts it, and its second forwards errCode and the throwable to onError. The static
 * parseThread turns thread details into a MyForumThread.
 */
package com.mob.bbssdk.api.callbacks;

import com.alibaba.fastjson.JSON;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.api.APIPlugin;
import com.mob.bbssdk.api.ForumAPI;
import com.mob.bbssdk.impl.BBSSDKCache;
import com.mob.bbssdk.model.Follower;
import com.mob.bbssdk.model.Following;
import com.mob.bbssdk.model.ForumThreadAttachment;
import com.mob.bbssdk.model.Notification;
import com.mob.bbssdk.model.User;
import com.mob.bbssdk.model.UserOperations;
import com.mob.bbssdk.utils.RspMapHelper;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends d and implements MyForumAPI without declaring any fields, so each call carries all of
 * its input in its own arguments and callback.
 */
public class MyForumAPIImpl extends d implements MyForumAPI {

    @Override
    public void getThreadDetailsByMyThreadId( long fid, long tid, boolean forceRefresh, final APICallback<MyForumThread> apiCallback) {
        HashMap<String, Object> params = c();
        a(params, "fid", fid);
        a(params, "tid", tid);
        a.a(true);
        String url = a(ForumAPI.ACTION_GET_THREAD_DETAILS_BY_ID);
        a.b(this, ForumAPI.ACTION_GET_THREAD_DETAILS_BY_ID, forceRefresh, "getThreadDetailsByThreadId" + fid + tid + forceRefresh, url, b(), params, new com.mob.bbssdk.impl.b<Map<String, Object>>() {
            @Override
            public void a(API api, int accessMode, Map<String, Object> result) {
                // The "res" map is parsed only when a callback is present, so with a null callback
                // the result is dropped unparsed.
                if (apiCallback != null) {
                    apiCallback.onSuccess(api, accessMode, MyForumAPIImpl.parseThread((Map) result.get("res")));
                }
            }

            @Override
            public void a(API api, int accessMode, int errCode, Throwable thr) {
                if (apiCallback != null) {
                    apiCallback.onError(api, accessMode, errCode, thr);
                }
            }
        });
    }

    @Override
    public void forumReword(long fid,long tid, boolean reached, float price , String orderNo, String userId, final APICallback<Boolean> apiCallback) {
        HashMap<String, Object> params = c();
        a(params, "fid", fid);
        a(params, "tid",tid);
        a(params, "reword_money", price);
        a(params, "ticketId", orderNo);
        a(params, "trade_no", userId);
        String url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=member&action=reword";

        a.b(this, 33, reached,  "forumReword" + fid + tid + reached, url, b(), params, new com.mob.bbssdk.impl.b<Map<String, Object>>() {
            @Override
            public void a(API api, int accessMode, Map<String, Object> result) {
                // The whole result map is printed as JSON through fastjson before the callback
                // check, so it is printed even when apiCallback is null.
                System.out.println("ok result ->" + JSON.toJSONString(result));
                if (apiCallback != null) {
                    // The outcome comes from res.code: 0 gives onSuccess(true), and any other
                    // value, such as 1 or -1, gives onSuccess(false). A nonzero code therefore
                    // never reaches onError. The (int) cast unboxes an Integer, so code is
                    // expected to be an Integer.
                    int code = (int)((Map) result.get("res")).get("code");
                    if(code == 0){
                        apiCallback.onSuccess(api, accessMode, true);
                    }else{
                        apiCallback.onSuccess(api, accessMode, false);
                    }
                }
            }

            @Override
            public void a(API api, int accessMode, int errCode, Throwable thr) {
                // The stack trace is printed before the null check, so errors are logged even when
                // no callback is given.
                thr.printStackTrace();
                if (apiCallback != null) {
                    apiCallback.onError(api, accessMode, errCode, thr);
                }
            }
        });
    }

    @Override
    public void userVip(long userId, String tradeNo , final APICallback<Boolean> apiCallback) {
        HashMap<String, Object> params = c();
        a(params, "uid", userId);
        a(params, "trade_no",tradeNo);
        String url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=member&action=vip";

        a.b(this, 34, true,  "forumReword" + userId + tradeNo, url, b(), params, new com.mob.bbssdk.impl.b<Map<String, Object>>() {
            @Override
            public void a(API api, int accessMode, Map<String, Object> result) {
                System.out.println("ok result ->" + JSON.toJSONString(result));
                if (apiCallback != null) {
                    int code = (int)((Map) result.get("res")).get("code");
                    if(code == 0){
                        apiCallback.onSuccess(api, accessMode, true);
                    }else{
                        apiCallback.onSuccess(api, accessMode, false);
                    }
                }
            }

            @Override
            public void a(API api, int accessMode, int errCode, Throwable thr) {
                thr.printStackTrace();
                if (apiCallback != null) {
                    apiCallback.onError(api, accessMode, errCode, thr);
                }
            }
        });
    }

    @Override
    public void deleteItem(String type, String id, String extra, final APICallback<List<String>> listAPICallback) {
    }

    @Override
    public void getFollowingList(Integer authorid, final int pageIndex, int pageSize, boolean forceRefresh, final APICallback<List<Following>> listAPICallback) {
        HashMap<String, Object> params = c();
        a(params, "pageIndex", pageIndex);
        a(params, "pageSize", pageSize);
        a(params, "authorid", authorid);
        String url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=member&action=followers";
        // The cache key holds the author, the page and the refresh flag.
        a.b(this, 18, forceRefresh, "getFollowingList" + authorid + pageIndex + forceRefresh, url, b(), params, new com.mob.bbssdk.impl.b<Map<String, Object>>() {
            @Override
            public void a(API api, int accessMode, Map<String, Object> result) {
                if (listAPICallback != null) {
                    // res is cast and dereferenced without a null check, so a successful response
                    // is expected to carry a res map. A missing or empty firends list still ends
                    // in onSuccess, with an empty list.
                    Map res = (Map) result.get("res");
                    List firends = (List) res.get("firends");
                    ArrayList followingList = new ArrayList();
                    if (firends != null && !firends.isEmpty()) {
                        Iterator iterator = firends.iterator();

                        while (iterator.hasNext()) {
                            Map followingMap = (Map) iterator.next();
                            RspMapHelper rspMapHelper = new RspMapHelper(followingMap);
                            Following f = new Following();
                            // The numeric fields pass Integer 0 as forceCast's second argument.
                            // avatar and userName go through String.valueOf(Object), which turns a
                            // missing key into the four-letter string "null" rather than a null
                            // reference.
                            f.uid = (int) ResHelper.forceCast(followingMap.get("uid"), Integer.valueOf(0));
                            f.mutual = (int) ResHelper.forceCast(followingMap.get("mutual"), Integer.valueOf(0));
                            f.gender = (int) ResHelper.forceCast(followingMap.get("gender"), Integer.valueOf(0));
                            f.avatar = String.valueOf(followingMap.get("avatar"));
                            f.userName = String.valueOf(followingMap.get("userName"));
                            // isFollow is read through RspMapHelper.getBoolean rather than
                            // forceCast, using a helper built around this entry's map alone.
                            f.isFollow = rspMapHelper.getBoolean("isFollow");
                            followingList.add(f);
                        }
                    }
                    listAPICallback.onSuccess(api, accessMode, followingList);
                }
            }

            @Override
            public void a(API api, int accessMode, int errCode, Throwable thr) {
                thr.printStackTrace();
                if (listAPICallback != null) {
                    listAPICallback.onError(api, accessMode, errCode, thr);
                }
            }
        });
    }

    @Override
    public void getFollowersList(Integer authorid, final int pageIndex, int pageSize, boolean forceRefresh, final APICallback<List<Follower>> listAPICallback) {
        HashMap<String, Object> params = c();
        a(params, "pageIndex", pageIndex);
        a(params, "pageSize", pageSize);
        a(params, "authorid", authorid);
        String url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=member&action=followings";
        // For authorid 7, pageIndex 1 and forceRefresh true, the key string is
        // "getFollowersList71true".
        a.b(this, 19, forceRefresh, "getFollowersList" + authorid + pageIndex + forceRefresh, url, b(), params, new com.mob.bbssdk.impl.b<Map<String, Object>>() {
            @Override
            public void a(API api, int accessMode, Map<String, Object> result) {
                if (listAPICallback != null) {
                    Map res = (Map) result.get("res");
                    List followers = (List) res.get("followers");
                    ArrayList followerList = new ArrayList();
                    if (followers != null && !followers.isEmpty()) {
                        Iterator iterator = followers.iterator();

                        while (iterator.hasNext()) {
                            Map followersMap = (Map) iterator.next();
                            RspMapHelper rspMapHelper = new RspMapHelper(followersMap);
                            Follower f = new Follower();
                            f.uid = (int) ResHelper.forceCast(followersMap.get("uid"), Integer.valueOf(0));
                            f.mutual = (int) ResHelper.forceCast(followersMap.get("mutual"), Integer.valueOf(0));
                            f.gender = (int) ResHelper.forceCast(followersMap.get("gender"), Integer.valueOf(0));
                            f.avatar = String.valueOf(followersMap.get("avatar"));
                            f.userName = String.valueOf(followersMap.get("userName"));
                            f.isFollow = rspMapHelper.getBoolean("isFollow");
                            followerList.add(f);
                        }
                    }
                    listAPICallback.onSuccess(api, accessMode, followerList);
                }
            }

            @Override
            public void a(API api, int accessMode, int errCode, Throwable thr) {
                thr.printStackTrace();
                if (listAPICallback != null) {
                    listAPICallback.onError(api, accessMode, errCode, thr);
                }
            }
        });
    }

    @Override
    public void getNotificationList(final int pageIndex, int pageSize, boolean forceRefresh, final APICallback<ArrayList<Notification>> listAPICallback) {
        HashMap<String, Object> params = c();
        a(params, "pageIndex", pageIndex);
        a(params, "pageSize", pageSize);
        String url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=notice&action=list";
        // As with the follow lists, the cache key holds the page and the refresh flag.
        a.b(this, 15, forceRefresh, "getNotificationList" + pageIndex + forceRefresh, url, b(), params, new com.mob.bbssdk.impl.b<Map<String, Object>>() {
            @Override
            public void a(API api, int accessMode, Map<String, Object> result) {
                if (listAPICallback != null) {
                    Map res = (Map) result.get("res");
                    List notifications = (List) res.get("notifications");
                    ArrayList notificationList = new ArrayList();
                    if (notifications != null && !notifications.isEmpty()) {
                        Iterator iterator = notifications.iterator();

                        while (iterator.hasNext()) {
                            Map n = (Map) iterator.next();
                            Notification notification = new Notification();
                            // The notification's tid is taken from the from_id key. authorid and
                            // isnew use forceCast with Integer 0, and dateline uses Long 0L
                            // followed by longValue().
                            notification.tid = (int) ResHelper.forceCast(n.get("from_id"), Integer.valueOf(0));
                            // The text fields are cast straight to String, so each must be a
                            // String or absent. An absent key leaves the field null, unlike the
                            // "null" strings that String.valueOf produces in the follow lists.
                            notification.title = (String) n.get("title");
                            notification.noid = (String) n.get("noid");
                            notification.authorid = (int) ResHelper.forceCast(n.get("authorid"), Integer.valueOf(0));
                            notification.dateline = ResHelper.forceCast(n.get("dateline"), Long.valueOf(0L)).longValue();
                            notification.isnew = (int) ResHelper.forceCast(n.get("isnew"), Integer.valueOf(0));
                            notification.type = (String) n.get("type");
                            notification.avatar = (String) n.get("avatar");
                            notification.author = (String) n.get("author");
                            notification.note = (String) n.get("note");
                            notificationList.add(notification);
                        }
                    }
                    listAPICallback.onSuccess(api, accessMode, notificationList);
                }
            }

            @Override
            public void a(API api, int accessMode, int errCode, Throwable thr) {
                thr.printStackTrace();
                if (listAPICallback != null) {
                    listAPICallback.onError(api, accessMode, errCode, thr);
                }
            }
        });
    }

    @Override
    public void getUserOperations(Integer authorid, boolean forceRefresh, final APICallback<UserOperations> apiCallback) {
        HashMap<String, Object> params = c();
        a(params, "time", Long.valueOf(System.currentTimeMillis()));
        a(params, "authorid", authorid);
        String url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=member&action=profile";
        a.b(this, 7, forceRefresh, "getUserOperations" + authorid + forceRefresh, url, b(), params, new com.mob.bbssdk.impl.b<Map<String, Object>>() {
            @Override
            public void a(API api, int accessMode, Map<String, Object> result) {
                // When res is absent, neither onSuccess nor onError is called. When res is present
                // it is parsed before the callback check, so parsing happens even with a null
                // apiCallback.
                Map res = (Map) result.get("res");
                if (res != null) {
                    UserOperations opt = new UserOperations();
                    // Each counter passes Integer 0 as forceCast's second argument, while signurl
                    // uses the one-argument forceCast.
                    opt.followers = (int) ResHelper.forceCast(res.get("followers"), Integer.valueOf(0));
                    opt.firends = (int) ResHelper.forceCast(res.get("firends"), Integer.valueOf(0));
                    opt.threads = (int) ResHelper.forceCast(res.get("threads"), Integer.valueOf(0));
                    opt.favorites = (int) ResHelper.forceCast(res.get("favorites"), Integer.valueOf(0));
                    opt.notices = (int) ResHelper.forceCast(res.get("notices"), Integer.valueOf(0));
                    opt.signurl = (String) ResHelper.forceCast(res.get("signurl"));
                    // userInfo is read from res and handed to b.b without a null check, and b.b's
                    // result becomes opt.userInfo.
                    Map userInfoMap = (Map) res.get("userInfo");
                    userInfoMap.get("isVip");
                    opt.userInfo = b.b(userInfoMap);
                    if (apiCallback != null) {
                        apiCallback.onSuccess(api, accessMode, opt);
                    }
                }

            }

            @Override
            public void a(API api, int accessMode, int errCode, Throwable thr) {
                thr.printStackTrace();
                if (apiCallback != null) {
                    apiCallback.onError(api, accessMode, errCode, thr);
                }

            }
        });
    }

    @Override
    public void getUserInfo(String userName, boolean forceRefresh, final APICallback<User> apiCallback) {
        if (userName == null) {
            try {
                User cache = BBSSDKCache.getCacheInstance().getBufferedUser();
                if (cache != null) {
                    userName = cache.userName;
                }
            } catch (Exception e) {
                // Any exception while reading the cache is replaced by an IllegalStateException,
                // thrown synchronously before any request is built and without the original
                // exception as its cause.
                throw new IllegalStateException("user name and user are all invalid!");
            }
        }

        HashMap<String, Object> params = c();
        a(params, "userName", userName);
        String url = APIPlugin.getPluginServerUrl() + "?id=bbssdk:api&mod=member&action=getuserbyname";
        a.b(this, 255, forceRefresh, "getUserInfo" + userName + forceRefresh, url, this.b(), params, new com.mob.bbssdk.impl.b<Map<String, Object>>() {
            @Override
            public void a(API api, int accessMode, Map<String, Object> result) {
                Map res = (Map) result.get("res");
                if (res != null) {
                    // The vip flag is stored in PreferenceManager under the uid followed by
                    // "_is_vip". For uid 42 and is_vip 1, the key "42_is_vip" gets true; is_vip 0,
                    // the String "1" or a missing value all store false. This runs before the
                    // callback check.
                    Object is_vip = res.get("is_vip");
                    final User user = b.b(res);
                    PreferenceManager.getInstance().saveBoolean(user.uid+"_is_vip",is_vip instanceof Integer?((Integer)is_vip) == 1 : false);
                    if (user != null && apiCallback != null) {
                        apiCallback.onSuccess(api, accessMode, user);
                    }

                }
            }

            @Override
            public void a(API api, int accessMode, int errCode, Throwable thr) {
                thr.printStackTrace();
                if (apiCallback != null) {
                    apiCallback.onError(api, accessMode, errCode, thr);
                }

            }
        });
    }

    /**
     * Copies a thread-details map into a MyForumThread through RspMapHelper getters, unboxing each
     * result with longValue, intValue, floatValue or doubleValue. A getter that returned null
     * would therefore throw here.
     */
    static MyForumThread parseThread(Map<String, Object> result) {
        MyForumThread forumThread = new MyForumThread();
        RspMapHelper rspMapHelper = new RspMapHelper(result);
        forumThread.tid = rspMapHelper.getLong("tid").longValue();
        forumThread.fid = rspMapHelper.getLong("fid").longValue();
        forumThread.subject = rspMapHelper.getString("subject");
        forumThread.heatLevel = rspMapHelper.getInteger("heatLevel").intValue();
        forumThread.forumName = rspMapHelper.getString("forumName");
        forumThread.displayOrder = rspMapHelper.getInteger("displayOrder").intValue();
        forumThread.digest = rspMapHelper.getInteger("digest").intValue();
        // Response keys do not always match field names; here the key highLight fills the field
        // highlight.
        forumThread.highlight = rspMapHelper.getInteger("highLight").intValue();
        forumThread.deviceName = rspMapHelper.getString("deviceName");
        forumThread.lastPost = rspMapHelper.getLong("lastPost").longValue();
        forumThread.summary = rspMapHelper.getString("summary");
        // images is cast to ArrayList, so the value must be an ArrayList or null, and b.a's result
        // is stored in images.
        ArrayList images = (ArrayList) result.get("images");
        forumThread.images = b.a(images);
        forumThread.message = rspMapHelper.getString("message");
        List attachments = (List) result.get("attachments");
        // attachmentList is assigned only for a non-empty attachments list. For a missing or empty
        // list, the field keeps whatever ForumThread gives it.
        if (attachments != null && !attachments.isEmpty()) {
            forumThread.attachmentList = new ArrayList();
            Iterator iterator = attachments.iterator();

            while (iterator.hasNext()) {
                Map attachmentMap = (Map) iterator.next();
                RspMapHelper attachmentHelper = new RspMapHelper(attachmentMap);
                ForumThreadAttachment at = new ForumThreadAttachment();
                at.createdOn = attachmentHelper.getLong("createdOn").longValue();
                at.fileName = attachmentHelper.getString("fileName");
                at.fileSize = attachmentHelper.getLong("fileSize").longValue();
                at.isImage = attachmentHelper.getInteger("isImage").intValue();
                at.price = attachmentHelper.getFloat("price").floatValue();
                at.readPerm = attachmentHelper.getInteger("readPerm").intValue();
                at.uid = attachmentHelper.getLong("uid").longValue();
                at.url = attachmentHelper.getString("url");
                at.width = attachmentHelper.getInteger("width").intValue();
                // extension comes from b.a applied to fileName, so fileName has to be read before
                // this line.
                at.extension = b.a(at.fileName);
                forumThread.attachmentList.add(at);
            }
        }

        forumThread.author = rspMapHelper.getString("author");
        forumThread.authorId = rspMapHelper.getLong("authorId").longValue();
        forumThread.avatar = rspMapHelper.getString("avatar");
        forumThread.createdOn = rspMapHelper.getLong("createdOn").longValue();
        forumThread.replies = rspMapHelper.getInteger("replies").intValue();
        forumThread.views = rspMapHelper.getInteger("views").intValue();
        forumThread.favtimes = rspMapHelper.getInteger("favtimes").intValue();
        // The underscored keys recommend_add and recommend_sub fill recommendadd and recommendsub.
        forumThread.recommendadd = rspMapHelper.getInteger("recommend_add").intValue();
        forumThread.recommendsub = rspMapHelper.getInteger("recommend_sub").intValue();
        forumThread.recommends = rspMapHelper.getInteger("recommends").intValue();
        forumThread.threadurl = rspMapHelper.getString("threadurl");
        forumThread.follow = rspMapHelper.getBoolean("follow");
        forumThread.favid = rspMapHelper.getLong("favid").longValue();
        forumThread.forumPic = rspMapHelper.getString("forumPic");
        // The key POITitle fills strPOITitle.
        forumThread.strPOITitle = rspMapHelper.getString("POITitle");
        forumThread.address = rspMapHelper.getString("address");
        forumThread.lat = rspMapHelper.getDouble("lat").doubleValue();
        forumThread.lon = rspMapHelper.getDouble("lon").doubleValue();
        forumThread.replyShow = rspMapHelper.getInteger("replyShow").intValue();
        // These are the two fields that only MyForumThread has. The boxed Long and Integer from
        // the helper are unboxed into the setters' long and int parameters.
        forumThread.setRewardid(rspMapHelper.getLong("rewardid"));
        forumThread.setRewards(rspMapHelper.getInteger("rewards"));
        return forumThread;
    }
}
