/*
 * Reads the task id from the route or extras and loads that DownloadModel from the app's object
 * box to set the bar's title. It then shows a DownloadTaskFragment for the same id in the
 * container.
 */
package com.example.dwd.myapplication.activity;

import android.graphics.Color;

import com.dalvolor.base.BaseActivity;
import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.fragment.DownloadTaskFragment;
import com.mob.bbssdk.gui.views.TitleBar;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadModel;

/** Host of superdownload://sub_task_list?id=N: the sub-tasks of one download task. */
public class SubTaskListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_torrent_folder_list;
    }

    @Override
    public void initView() {
        super.initView();
        // A missing or non-numeric id makes parseInt throw NumberFormatException, so callers must
        // pass id.
        int id = Integer.parseInt(getQueryParameter("id"));
        DownloadModel model = DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).get(id);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        // An id with no stored task shows an empty title but still opens the list.
        titleBar.setTitle(model == null ? "" : model.getFname());
        titleBar.setLeftImageResource(R.drawable.bbs_ic_back_white);
        titleBar.setBackgroundResource(R.color.bbs_theme0_statusbar_blue);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.getLeftImageView().setOnClickListener(v -> finish());
        // commitAllowingStateLoss lets the transaction run even after state has been saved.
        // replace means a recreated activity swaps in a fresh fragment rather than stacking a
        // second one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, DownloadTaskFragment.newInstance(id)).commitAllowingStateLoss();
    }
}
