/*
 * Shows the files of one offline download task inside a fragment. The launching URI's name and
 * hash parameters supply the title bar text and the arguments of TorrentFileFragment, which
 * replaces whatever the container holds. The back arrow just finishes the activity.
 */
package com.example.dwd.myapplication.activity;

import android.graphics.Color;
import android.view.View;

import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.fragment.TorrentFileFragment;
import com.dalvolor.base.BaseActivity;
import com.mob.bbssdk.gui.views.TitleBar;

public class OfflineDownloadSubListActivity extends BaseActivity{

    @Override
    public void initView() {
        super.initView();
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        String title = getQueryParameter("name");
        String hash = getQueryParameter("hash");
        titleBar.setTitle(title);
        titleBar.setLeftImageResource(R.drawable.bbs_ic_back_white);
        titleBar.setBackgroundResource(R.color.bbs_theme0_statusbar_blue);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.getLeftImageView().setOnClickListener(this::goBack);
        // A fresh fragment is built from the hash and name each time initView runs, and it is
        // committed with state loss allowed.
        TorrentFileFragment folderFragment = TorrentFileFragment.newInstance(hash, title);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, folderFragment).commitAllowingStateLoss();
    }

    private void goBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_torrent_folder_list;
    }
}
