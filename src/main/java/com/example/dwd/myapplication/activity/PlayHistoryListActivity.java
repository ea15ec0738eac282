/*
 * Shows the play history list: initView styles the title bar with a white title, a back icon and a
 * blue background, makes the back icon finish the activity, and places PlayHistoryFragment in the
 * container.
 */
package com.example.dwd.myapplication.activity;

import android.view.View;

import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.fragment.PlayHistoryFragment;
import com.dalvolor.base.BaseActivity;
import com.mob.bbssdk.gui.views.TitleBar;

public class PlayHistoryListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_torrent_folder_list;
    }


    @Override
    public void initView() {
        super.initView();

        // The layout must provide title_bar as a TitleBar and a container view; otherwise this
        // cast or the fragment replace fails.
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("播放记录");
        titleBar.setLeftImageResource(R.drawable.bbs_ic_back_white);
        titleBar.setBackgroundResource(R.color.bbs_theme0_statusbar_blue);
        titleBar.setTitleColor(0xffffffff);
        titleBar.getLeftImageView().setOnClickListener(this::onBackClick);

        getSupportFragmentManager().beginTransaction().replace(R.id.container, new PlayHistoryFragment()).commitAllowingStateLoss();
    }

    private void onBackClick(View v) {
        finish();
    }
}
