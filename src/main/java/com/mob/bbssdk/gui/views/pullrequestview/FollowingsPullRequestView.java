/*
 * Shows a paged, pull-to-refresh list of the accounts a user follows. Each row has follow and
 * unfollow buttons, and tapping the row opens that account's profile. init installs a request
 * listener that asks MyForumAPI for one page of Following records for the stored user id and hands
 * the result to the adapter callback. getContentView binds each row and wires its buttons to
 * UserAPI calls. The listener reads the user id each time a page is requested, so setUserId only
 * affects requests made after it is called.
 */
package com.mob.bbssdk.gui.views.pullrequestview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mob.bbssdk.API;
import com.mob.bbssdk.APICallback;
import com.mob.bbssdk.BBSSDK;
import com.mob.bbssdk.api.UserAPI;
import com.mob.bbssdk.api.callbacks.MyForumAPI;
import com.mob.bbssdk.gui.BBSViewBuilder;
import com.mob.bbssdk.gui.GUIManager;
import com.mob.bbssdk.gui.builder.ListViewItemBuilder;
import com.mob.bbssdk.gui.helper.ErrorCodeHelper;
import com.mob.bbssdk.gui.pages.profile.PageOtherUserProfile;
import com.mob.bbssdk.gui.ptrlistview.BasePagedItemAdapter;
import com.mob.bbssdk.gui.utils.ToastUtils;
import com.mob.bbssdk.gui.views.GlideImageView;
import com.mob.bbssdk.model.Following;
import com.mob.bbssdk.model.User;
import com.mob.tools.utils.ResHelper;

import java.util.List;

public class FollowingsPullRequestView extends BBSPullToRequestView<Following> {
    /**
     * Stays null until setUserId is called, and is passed unchanged to getFollowingList on every
     * page request.
     */
    private Integer nUserID = null;


    public FollowingsPullRequestView(Context context) {
        super(context);
    }

    public FollowingsPullRequestView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FollowingsPullRequestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only stores the id and does not start a reload, so pages already shown keep the earlier
     * user's data.
     */
    public void setUserId(Integer nUserID) {
        this.nUserID = nUserID;
    }

    @Override
    protected void init() {
        super.init();

        setOnRequestListener(new OnRequestListener() {
            @Override
            public void onRequest(int pageIndex, final BasePagedItemAdapter.RequestCallback callback) {
                MyForumAPI forumAPI = BBSSDK.getApi(MyForumAPI.class);
                // nDefaultLoadOnceCount sets the page size. On success, hasMoreData judges from
                // the returned page whether the adapter should ask for another.
                forumAPI.getFollowingList(nUserID, pageIndex, nDefaultLoadOnceCount, false, new APICallback<List<Following>>() {
                    @Override
                    public void onSuccess(API api, int action, final List<Following> followings) {
                        callback.onFinished(true, hasMoreData(followings), followings);
                    }

                    @Override
                    public void onError(API api, int action, int errorCode, final Throwable details) {
                        ErrorCodeHelper.toastError(getContext(), errorCode, details);
                        // Shows the error as a toast, then reports a failed load with no further
                        // pages and no items.
                        callback.onFinished(false, false, null);
                    }
                });
            }
        });
    }

    @Override
    protected View getContentView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as is. A new row comes from ListViewItemBuilder first and falls
        // back to the bbs_item_following layout when the builder returns null.
        if (view == null) {
            view = ListViewItemBuilder.getInstance().buildFollowingsItemView(view, parent);

            if (view == null) {
                view = layoutInflater.inflate(ResHelper.getLayoutRes(getContext(), "bbs_item_following"), parent, false);
            }
        }

        // These views are looked up by resource name on every bind, so a custom row layout must
        // contain all four ids or the calls below dereference null.
        final GlideImageView aivAvatar = view.findViewById(ResHelper.getIdRes(getContext(), "aivAvatar"));
        final TextView textViewName = view.findViewById(ResHelper.getIdRes(getContext(), "textViewName"));
        final ImageView imageViewFollow = view.findViewById(ResHelper.getIdRes(getContext(), "imageViewFollow"));
        final ImageView imageViewUnfollow = view.findViewById(ResHelper.getIdRes(getContext(), "imageViewUnfollow"));

        final Following item = getItem(position);

        aivAvatar.setExecuteRound();
        aivAvatar.execute(item.avatar, null);
        textViewName.setText(item.userName);
        // Every row starts in the followed state. It is reset on each bind because a recycled view
        // may still show a button toggled for another row.
        imageViewUnfollow.setVisibility(View.VISIBLE);
        imageViewFollow.setVisibility(View.GONE);
        imageViewUnfollow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAPI userAPI = BBSSDK.getApi(UserAPI.class);
                userAPI.unfollowUser(item.uid, false, new APICallback<Boolean>() {
                    @Override
                    public void onSuccess(API api, int action, Boolean aBoolean) {
                        // Only the buttons are swapped. The item stays in the adapter, so
                        // rebinding this position later shows the unfollow button again.
                        imageViewUnfollow.setVisibility(View.GONE);
                        imageViewFollow.setVisibility(View.VISIBLE);
                        ToastUtils.showToast(getContext(), ResHelper.getStringRes(getContext(), "bbs_unfollow_success"));
                    }

                    @Override
                    public void onError(API api, int action, int errorCode, final Throwable details) {
                        ErrorCodeHelper.toastError(getContext(), errorCode, details);
                    }
                });
            }
        });
        imageViewFollow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                User currentUser = GUIManager.getCurrentUser();
                // Stops the user from following their own account. The check is skipped when no
                // current user is available.
                if (currentUser != null && item.uid == currentUser.uid) {
                    ToastUtils.showToast(getContext(), ResHelper.getStringRes(getContext(), "bbs_cant_follower_yourself"));
                    return;
                }

                UserAPI userAPI = BBSSDK.getApi(UserAPI.class);
                userAPI.followUser(item.uid, false, new APICallback<Boolean>() {
                    @Override
                    public void onSuccess(API api, int action, Boolean aBoolean) {
                        imageViewUnfollow.setVisibility(View.VISIBLE);
                        imageViewFollow.setVisibility(View.GONE);
                        ToastUtils.showToast(getContext(), ResHelper.getStringRes(getContext(), "bbs_follow_success"));
                    }

                    @Override
                    public void onError(API api, int action, int errorCode, final Throwable details) {
                        ErrorCodeHelper.toastError(getContext(), errorCode, details);
                    }
                });
            }
        });
        // Tapping the row outside the buttons opens the profile page for this row's uid.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PageOtherUserProfile pageOtherUserProfile = BBSViewBuilder.getInstance().buildPageOtherUserProfile();
                pageOtherUserProfile.initPage(item.uid);
                pageOtherUserProfile.show(getContext());
            }
        });

        return view;
    }
}
