/*
 * Lists stored play history from ObjectBox, dropping entries whose parent download no longer
 * exists. Each row shows the title and the played and total times, and tapping a row plays that
 * entry's download url in VideoPlayActivity. Loading runs on the io scheduler and results arrive
 * on the main thread.
 */
package com.example.dwd.myapplication.fragment;

import android.os.Bundle;
import android.view.View;

import com.dianping.movieheaven.utils.StringUtils;
import com.example.dwd.myapplication.R;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadModel;
import com.selnedor.download.DownloadModel_;
import com.selnedor.download.PlayHistory;
import com.selnedor.videoview.VideoPlayActivity;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import io.objectbox.query.QueryBuilder;

public class PlayHistoryFragment extends BaseRecyclerListFragment<PlayHistory> {

    @Override
    protected void convert(BaseAdapterHelper helper, PlayHistory item) {
        bindHistory(helper, item);
    }

    @Override
    protected void onItemClick(View view, PlayHistory item) {
        onHistoryClick(view, item);
    }

    @Override
    protected Observable observable(int page, int size) {
        return Observable.create(new Observable.OnSubscribe<List<PlayHistory>>() {

            @Override
            public void call(Subscriber<? super List<PlayHistory>> subscriber) {
                queryHistory(subscriber);
            }

            private void queryHistory(Subscriber<? super List<PlayHistory>> subscriber) {
                // Loads every PlayHistory record at once.
                List<PlayHistory> list = DownloadApplication.getInstance().getBoxStore()
                        .boxFor(PlayHistory.class).getAll();
                List<PlayHistory> remove = new ArrayList<>();
                for (PlayHistory history : list) {
                    // Runs one count query per history entry against DownloadModel.url, comparing
                    // case-sensitively with the entry's parent url. A count of 0 marks the entry
                    // for exclusion; for example, an entry whose parent url differs only in letter
                    // case from a stored url is still excluded.
                    if (DownloadApplication.getInstance().getBoxStore()
                            .boxFor(DownloadModel.class).query().equal(DownloadModel_.url, history.getParrentDownUrl(), QueryBuilder.StringOrder.CASE_SENSITIVE)
                            .build().count() == 0) {
                        //该任务已删除
                        remove.add(history);
                    }
                }
                // Excluded entries are removed only from the emitted list; their stored records
                // are left as they are.
                list.removeAll(remove);
                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    protected void bindHistory(BaseAdapterHelper helper, PlayHistory item) {
        helper.setText(R.id.download_name, item.getTitle());
        // Both position and duration are formatted through StringUtils.generateTime into one info
        // line.
        helper.setText(R.id.download_info, "已播放：" + StringUtils.generateTime(item.getPosition()) + "   总时长：" + StringUtils.generateTime(item.getDuration()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onHistoryClick(View view, PlayHistory history) {
        // The base handling runs before the player is launched with the stored download url.
        super.onItemClick(view, history);
        VideoPlayActivity.launch(getContext(), history.getDownUrl());
    }

    @Override
    protected int dividerColor() {
        return 0;
    }


    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_play_history;
    }
}
