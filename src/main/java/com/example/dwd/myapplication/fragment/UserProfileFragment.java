/*
 * Wraps a Theme0PageUserProfile page in a fragment and forwards the host activity, view creation,
 * view setup, resume and pause to it. onCreateView does not call the base implementation, so the
 * shown view is the one the profile page builds rather than a layout from getLayoutId.
 */
package com.example.dwd.myapplication.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvolor.base.BaseFragment;
import com.mob.bbssdk.theme0.page.user.Theme0PageUserProfile;

public class UserProfileFragment extends BaseFragment {

    /**
     * Created together with the fragment; getProfile returns this same instance.
     */
    Theme0PageUserProfile profile = new Theme0PageUserProfile();

    @Override
    public void onResume() {
        super.onResume();
        profile.onResume();
    }

    public Theme0PageUserProfile getProfile() {
        return profile;
    }

    @Override
    public void onPause() {
        super.onPause();
        profile.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is handed to the page first, and then the page builds the view from
        // the context.
        profile.setActivity(getActivity());
        return profile.onCreateView(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page receives the view it created once the base fragment has finished its own
        // onViewCreated.
        profile.onViewCreated(view);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
    }
}
