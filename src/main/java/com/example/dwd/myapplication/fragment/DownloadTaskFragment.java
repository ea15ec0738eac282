/*
 * Lists the sub-tasks of one stored download task, reusing DownloadListFragment's row binding.
 * newInstance stores the task id under "id" in the fragment arguments, and onCreate reads it back
 * into taskId. observable then loads the parent DownloadModel from ObjectBox on the io scheduler
 * and emits its getSubBtTasks, or an empty list when no task has that id, on the main thread.
 * onSubTaskChanged writes the loaded parent back to ObjectBox so changes to its sub-tasks are
 * stored.
 */
package com.example.dwd.myapplication.fragment;

import android.os.Bundle;

import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadModel;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class DownloadTaskFragment extends DownloadListFragment {

    private int taskId;

    private DownloadModel downloadModel;

    public static DownloadTaskFragment newInstance(int taskId){
        DownloadTaskFragment downloadTaskFragment = new DownloadTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id",taskId);
        downloadTaskFragment.setArguments(bundle);
        return downloadTaskFragment;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, DownloadModel item) {
        bindItem(helper, item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            // Without arguments, taskId stays 0.
            taskId = getArguments().getInt("id");
        }
    }

    @Override
    protected void bindItem(BaseAdapterHelper helper, DownloadModel model) {
        super.bindItem(helper, model);
    }

    @Override
    protected Observable observable(int page, int num) {
        return Observable.create(new Observable.OnSubscribe<List<DownloadModel>>() {
            @Override
            public void call(Subscriber<? super List<DownloadModel>> subscriber) {
                querySubTasks(subscriber);
            }

            public void querySubTasks(Subscriber<? super List<DownloadModel>> subscriber) {
                // ObjectBox's Box.get returns null when no entity has that id. The result is kept
                // in the downloadModel field, which onSubTaskChanged later saves.
                downloadModel = DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).get(taskId);
                if (downloadModel == null) {
                    // A missing parent task still produces one emission, an empty list, followed
                    // by onCompleted.
                    subscriber.onNext(new ArrayList<DownloadModel>());
                } else {
                    subscriber.onNext(downloadModel.getSubBtTasks());
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    @Override
    protected void onSubTaskChanged(DownloadModel model) {
        super.onSubTaskChanged(downloadModel);
        // The put is skipped while the parent has not been loaded or was not found.
        if(downloadModel!=null){
            //保存以更新信息
            DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).put(downloadModel);
        }
    }

}
