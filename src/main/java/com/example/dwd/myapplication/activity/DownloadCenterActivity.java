/*
 * Hosts the download list: initView puts a new DownloadListFragment into the container view,
 * committing with state loss allowed so the transaction still runs after the activity's state has
 * been saved.
 */
package com.example.dwd.myapplication.activity;

import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.fragment.DownloadListFragment;
import com.dalvolor.base.BaseActivity;

public class DownloadCenterActivity extends BaseActivity {

    @Override
    public void initView() {
        super.initView();

        this.getSupportFragmentManager().beginTransaction().replace(R.id.container, new DownloadListFragment()).commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dowload_center;
    }
}
