/*
 * Shows the forum screen. BaseFragment inflates fragment_main_forum, and initView then asks the
 * Theme0MainView in that layout to load its data.
 */
package com.example.dwd.myapplication.fragment;

import android.view.View;

import com.example.dwd.myapplication.R;
import com.dalvolor.base.BaseFragment;
import com.mob.bbssdk.theme0.view.Theme0MainView;

public class ForumFragment extends BaseFragment {


    @Override
    public void initView(View view) {
        super.initView(view);
        Theme0MainView mainView = view.findViewById(R.id.mainView);
        mainView.loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_forum;
    }
}
