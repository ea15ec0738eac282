/*
 * Shows UserProfileFragment in the container of the shared download-center layout, using a commit
 * that goes through even after state has been saved.
 */
package com.example.dwd.myapplication.activity;

import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.fragment.UserProfileFragment;
import com.dalvolor.base.BaseActivity;

public class MainMineActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_dowload_center;
    }

    @Override
    public void initView() {
        super.initView();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new UserProfileFragment()).commitAllowingStateLoss();
    }
}
