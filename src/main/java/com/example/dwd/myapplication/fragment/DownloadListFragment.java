/*
 * Shows download tasks as a recycler list, either the completed ones or all the others, depending
 * on the "finish" argument that newInstance sets. observable queries the task store off the main
 * thread, and bindItem renders each row's status, progress, hints and open button. handleItemClick
 * either toggles a row's selection or starts, stops or opens the task through the download
 * service. onShow and onHide switch a multi-select mode whose selected URLs are shared by bindItem
 * and the bottom bar and feed a batch delete. Task-change events from the bus trigger reloads, and
 * renames run one at a time on a background executor that posts its outcome back to the main
 * thread.
 */
package com.example.dwd.myapplication.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.busEvent.RxBus;
import com.dianping.movieheaven.utils.StringUtils;
import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.activity.BTFileSelectActivity;
import com.example.dwd.myapplication.app.MyApplication;
import com.example.dwd.myapplication.utils.FileTypeUtils;
import com.example.dwd.myapplication.view.RangeInfoBar;
import com.norvetra.download.engine.DownloadEngine;
import com.norvetra.download.engine.IDownloadEngine;
import com.norvetra.download.engine.TorrentFileInfo;
import com.norvetra.download.engine.TorrentInfo;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadModel;
import com.selnedor.download.DownloadModel_;
import com.selnedor.download.MyService;
import com.selnedor.download.TaskChangeEvent;
import com.selnedor.downengine.Aria2DownloadEngine;
import com.selnedor.videoview.VideoPlayActivity;
import com.dalvolor.base.BaseActivity;
import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dalvolor.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.xigua.Util.LinuxFileCommand;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import io.objectbox.query.QueryBuilder;

public class DownloadListFragment extends BaseRecyclerListFragment<DownloadModel> implements PageVisibilityCallback {
    /**
     * Bus subscription opened in onCreate and released in onDestroy, so onDestroy relies on
     * onCreate having assigned it.
     */
    Subscription subscription;

    private LinearLayout bottomBar;
    private Button selectAllButton;
    private Button actionButton;
    /**
     * True while the bottom selection bar is shown. bindItem shows checkboxes from it,
     * handleItemClick toggles selection instead of acting on the task, and handleEvent skips
     * reloads so the rows under the user's selection stay put.
     */
    boolean multiSelect;
    /**
     * Selected tasks keyed by URL, the same key the service's delete call takes; emptied on every
     * entry to and exit from multi-select.
     */
    private List<String> selectedUrls = new ArrayList<>();
    /**
     * True when this list shows completed tasks. It decides the query, whether every row may be
     * renamed, and whether a task-change event numbered 1 opens the file selector.
     */
    private boolean finishAfterDownload;

    /**
     * A single thread runs renames one after another in submission order, keeping file moves and
     * store writes off the main thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void convert(BaseAdapterHelper helper, DownloadModel item) {
        bindItem(helper, item);
    }

    @Override
    protected void onItemClick(View view, DownloadModel item) {
        handleItemClick(view, item);
    }

    /**
     * Stores the flag as 1 or 0 under "finish", which onCreate reads back; a fragment created
     * without arguments shows the unfinished list.
     */
    public static DownloadListFragment newInstance(boolean loadFinish) {
        DownloadListFragment fragment = new DownloadListFragment();
        Bundle args = new Bundle();
        args.putInt("finish", loadFinish ? 1 : 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onShow() {
        // bottomBar is null until initView has run, so an earlier call changes nothing, not even
        // multiSelect.
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
            selectAllButton.setText("全选");
            actionButton.setText("取消");
            // A TRUE tag marks the left button as "select all" for its next click;
            // onBottomButtonClick reads it.
            selectAllButton.setTag(Boolean.TRUE);
            multiSelect = true;
            selectedUrls.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onHide() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
            multiSelect = false;
            selectedUrls.clear();
            notifyDataSetChanged();
        }

    }

    @Override
    public void initView(View view) {
        super.initView(view);
        bottomBar = (LinearLayout) view.findViewById(R.id.layout_bottom_select);
        selectAllButton = (Button) view.findViewById(R.id.btn_left);
        actionButton = (Button) view.findViewById(R.id.btn_right);
        selectAllButton.setOnClickListener(v -> onBottomButtonClick(v));
        actionButton.setOnClickListener(v -> onBottomButtonClick(v));
    }

    private void onBottomButtonClick(View view) {
        if (view == selectAllButton) {
            // The tag holds the left button's next action: TRUE selects every loaded task, FALSE
            // clears the selection. URLs already selected are not added twice.
            if ((Boolean) selectAllButton.getTag()) {
                for (DownloadModel task : store().list()) {
                    if (!selectedUrls.contains(task.getUrl())) {
                        selectedUrls.add(task.getUrl());
                    }
                }
                selectAllButton.setText("取消全选");
                selectAllButton.setTag(Boolean.FALSE);
            } else {
                selectedUrls.clear();
                selectAllButton.setText("全选");
                selectAllButton.setTag(Boolean.TRUE);
            }
            // The right button's label doubles as state: "取消" means leave multi-select, and any
            // other label, such as "删除(3)" for three selected tasks, means delete.
            if (selectedUrls.isEmpty()) {
                actionButton.setText("取消");
            } else {
                actionButton.setText("删除(" + selectedUrls.size() + ")");
            }
            // Keeps the left button consistent when the selection covers the whole loaded list,
            // e.g. 5 of 5 rows, however that selection was reached.
            if (selectedUrls.size() > 0 && selectedUrls.size() == store().list().size()) {
                selectAllButton.setText("取消全选");
                selectAllButton.setTag(Boolean.FALSE);
            }
            if (selectedUrls.isEmpty()) {
                selectAllButton.setText("全选");
                selectAllButton.setTag(Boolean.TRUE);
            }
            notifyDataSetChanged();
        } else if (view == actionButton) {
            // Compares the visible label, so the cancel/delete decision depends on the text set
            // above and in handleItemClick.
            if ("取消".equals(actionButton.getText().toString())) {
                onHide();
            } else {
                new AlertDialog.Builder(getContext())
                        .setTitle("确定要删除选中项目？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyService uiService = DownloadApplication.getInstance().getMyService();
                                if (uiService != null) {
                                    final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "删除中，请稍后...");
                                    // The URLs are copied because onHide, called right after,
                                    // clears selectedUrls while the asynchronous delete may still
                                    // need its list. With a null service nothing is deleted and no
                                    // progress dialog appears, but multi-select is still left.
                                    uiService.deleteTasksAsync(new ArrayList<>(selectedUrls), () -> dismissDialogAndToast(progressDialog));
                                }
                                onHide();
                                notifyDataSetChanged();
                            }

                            private void dismissDialogAndToast(ProgressDialog progressDialog) {
                                progressDialog.dismiss();
                                showToast("删除成功");
                            }
                        })
                        .setOnDismissListener(dialog -> onDialogDismiss(dialog))
                        .show();
            }
        }
    }

    private static void onDialogDismiss(DialogInterface dialog) {

    }

    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);
        // Arguments are absent when the fragment was not built by newInstance, which leaves the
        // unfinished-task list.
        if (getArguments() != null) {
            finishAfterDownload = getArguments().getInt("finish", 0) == 1;
        }
        // Events are buffered under backpressure and delivered on the main thread, so handleEvent
        // may touch views; errors go to a handler that ignores them.
        subscription =
                RxBus.getDefault().toObserverable(TaskChangeEvent.class)
                        .onBackpressureBuffer()
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(event -> handleEvent(event), throwable -> onError(throwable));
    }

    private static void onError(Throwable e) {

    }

    private void handleEvent(TaskChangeEvent event) {
        // Events numbered -109 are dropped before any refresh.
        if (event.number == -109) {
            return;
        }
        // While the user is selecting rows the list is not reloaded, so a refresh cannot disturb
        // the selection.
        if (!multiSelect) {
            refreshData();
        }
        // On the completed list, an event numbered 1 opens the file selector for the path carried
        // in event.text.
        if (event.number == 1 && finishAfterDownload) {
            BTFileSelectActivity.launch((BaseActivity) getContext(), event.text);
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscription.unsubscribe();
    }

    @Override
    protected Observable observable(int page, int pageSize) {
        if (finishAfterDownload) {
            return Observable.create((Observable.OnSubscribe<Object>)
                    subscriber -> queryFinishedTasks(subscriber)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        } else {
            return Observable.create((Observable.OnSubscribe<Object>)
                    subscriber -> queryUnfinishedTasks(subscriber)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    }

    private static void queryFinishedTasks(Subscriber subscriber) {
        // Emits one list of the tasks whose status equals complete, then completes.
        // queryUnfinishedTasks runs the same query with notEqual, so the two lists together cover
        // every stored task.
        subscriber.onNext(DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query()
                .equal(DownloadModel_.status, DownloadModel.STATUS_COMPLETE).build().find());
        subscriber.onCompleted();
    }

    private static void queryUnfinishedTasks(Subscriber subscriber) {
        subscriber.onNext(DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).query()
                .notEqual(DownloadModel_.status, DownloadModel.STATUS_COMPLETE).build().find());
        subscriber.onCompleted();
    }


    /**
     * Called for each row as it is bound. Most visible attributes are set on both branches because
     * row views are recycled and would otherwise keep another task's state.
     */
    protected void bindItem(BaseAdapterHelper helper, final DownloadModel model) {

        helper.setText(R.id.download_name, model.getFname());
        helper.setVisible(R.id.tv_download_tips, false);

        RangeInfoBar rangeInfoBar = ((RangeInfoBar) helper.getView(R.id.rangeinfo_bar));
        rangeInfoBar.setRangeData(model.getFileSize(), model.getRangeList());
        // per stays 0 and sizeString stays empty when the total size is 0 or less, which also
        // avoids dividing by zero.
        float per = 0;
        String sizeString = "";
        // Statuses not matched by the switch keep the waiting label.
        String type = "等待下载";
        switch (model.getStatus()) {
            case DownloadModel.STATUS_DOWNLOADING: {
                type = "下载中";
                break;
            }
            case DownloadModel.STATUS_WAIT: {
                type = "等待下载";
                break;
            }
            case DownloadModel.STATUS_COMPLETE: {
                type = "下载完成";
                break;
            }
            case DownloadModel.STATUS_PAUSE: {
                type = "已暂停";
                break;
            }
            case DownloadModel.STATUS_QUERING: {
                type = "请求中,无速度暂停重新开始";
                break;
            }
            case DownloadModel.STATUS_HAND_PAUSE:
            case DownloadModel.STATUS_SUB_HAND_PAUSE: {
                type = "已暂停";
                break;
            }
            case DownloadModel.STATUS_FAILED: {
                type = "失败";
                break;
            }
            case DownloadModel.STATUS_TRANSFERRING: {
                type = "文件转存中";
                break;
            }
            default:
                break;
        }
        if (model.getFileSize() > 0) {
            // Example: 25 MB of 100 MB gives per = 25.0, cast later to progress 25, and the text
            // shows both sizes through StringUtils.convertSize.
            per = model.getDownSize() * 100f / model.getFileSize();
            sizeString = StringUtils.convertSize(model.getDownSize()) + "/" + StringUtils.convertSize(model.getFileSize());
        }
        // The health line is hidden first, and only the status checks below can show it again, so
        // a recycled row never keeps an older message.
        helper.setVisible(R.id.tv_download_health, false);

        if (model.getStatus() == DownloadModel.STATUS_DOWNLOADING) {
            sizeString = sizeString + "  " + StringUtils.convertSpeed(model.getRate());
            if (!TextUtils.isEmpty(model.getRemainingTime())) {
                sizeString = sizeString + "  " + model.getRemainingTime();
            }
            // Health below 100 appends a warning that the download may fail.
            if (model.getHealth() > 0) {
                helper.setVisible(R.id.tv_download_health, true);
                String content = "健康度:" + model.getHealth();
                if (model.getHealth() < 100) {
                    content += " (小于100,可能会失败)";
                }
                helper.setText(R.id.tv_download_health, content);
            }
        }
        if (model.getStatus() == DownloadModel.STATUS_FAILED && model.isAria2()) {
            helper.setVisible(R.id.tv_download_health, true);
            // 3600 * 4 * 1000 is 14,400,000 ms, four hours after start. Older failed aria2 tasks
            // get the expired-link message, and newer ones get a suggestion to retry.
            if (System.currentTimeMillis() - model.getStartTime() > 3600 * 4 * 1000) {
                helper.setText(R.id.tv_download_health, "该链接已失效，请重新添加!");
            } else {
                helper.setText(R.id.tv_download_health, "下载失败?可多重试几次哦~");
            }
        }
        // Paused aria2 tasks carry the same four-hour limit, so this notice warns about it before
        // it runs out.
        if ((model.getStatus() == DownloadModel.STATUS_HAND_PAUSE || model.getStatus() == DownloadModel.STATUS_PAUSE) && model.isAria2()) {
            helper.setVisible(R.id.tv_download_health, true);
            helper.setText(R.id.tv_download_health, "该链接有效期为4小时，超时会下载失败哦!");

        }
        helper.setText(R.id.download_info,
                type + "  " + sizeString);


        if (model.getStatus() == DownloadModel.STATUS_COMPLETE) {
            helper.setVisible(R.id.rangeinfo_bar, false);
        } else {
            helper.setVisible(R.id.rangeinfo_bar, true);
        }
        if (model.getIsDir() == 1) {
            helper.setImageResource(R.id.download_img, R.drawable.ic_dl_folder);
        } else {
            helper.setImageResource(R.id.download_img, FileTypeUtils.getFileIcon(model.getFname()));
        }
        helper.setProgress(R.id.download_progress_bar, (int) per);
        if (multiSelect) {
            // The checkbox is not clickable, so taps reach the row, where handleItemClick toggles
            // selection; its checked state is recomputed from selectedUrls just below.
            helper.getView(R.id.checkbox).setClickable(false);
            helper.setVisible(R.id.checkbox, true);
        } else {
            helper.setVisible(R.id.checkbox, false);
        }
        if (multiSelect && selectedUrls.contains(model.getUrl())) {
            helper.setChecked(R.id.checkbox, true);
        } else {
            helper.setChecked(R.id.checkbox, false);
        }
        // The open button appears for completed tasks, and also for videos and folders in any
        // status.
        if (model.getStatus() == DownloadModel.STATUS_COMPLETE) {
            helper.setVisible(R.id.download_layout_open, true);
        } else if (FileTypeUtils.isVideo(model.getFname()) || model.getIsDir() == 1) {
            helper.setVisible(R.id.download_layout_open, true);
        } else {
            helper.setVisible(R.id.download_layout_open, false);
        }
        // Only single video files get the play label and icon; folders keep "打开" even if their
        // name looks like a video.
        if (FileTypeUtils.isVideo(model.getFname()) && model.getIsDir() == 0) {
            helper.setText(R.id.tv_open, "播放");
            helper.setImageResource(R.id.iv_open, R.drawable.ic_play_little);
        } else {
            helper.setText(R.id.tv_open, "打开");
            helper.setImageResource(R.id.iv_open, R.drawable.bt_list_storage_icon_file);
        }
        helper.setOnClickListener(R.id.download_layout_open, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order decides the action: a transferring task is blocked first, a folder opens
                // its sub-task list by id, a video plays from its URL whatever its status, and
                // anything else opens only once complete.
                if (model.getStatus() == DownloadModel.STATUS_TRANSFERRING) {
                    showToast("文件转存中，不允许操作哦。");
                    return;
                }
                if (model.getIsDir() == 1) {
                    startActivity("superdownload://sub_task_list?id=" + model.getId());
                    return;
                }
                if (FileTypeUtils.isVideo(model.getFname())) {
                    VideoPlayActivity.launch(getContext(), model.getUrl());
                    return;
                }
                switch (model.getStatus()) {
                    case DownloadModel.STATUS_COMPLETE: {
                        // Magnet tasks and saved .torrent files go to the BT file selector with
                        // their save path; other files open through FileTypeUtils.
                        if (model.getUrl().startsWith("magnet")
                                || model.getSavePath().endsWith(".torrent")) {
                            BTFileSelectActivity.launch((BaseActivity) getActivity(), model.getSavePath());
                        } else if (FileTypeUtils.isVideo(model.getFname())) {
                            VideoPlayActivity.launch(getContext(), model.getUrl());
                        } else {
                            FileTypeUtils.openFile(getContext(), new File(model.getSavePath()));
                        }
                        break;
                    }
                }
            }
        });
        helper.getConvertView().setLongClickable(true);
        // A new listener on each bind ties the long-press menu to this row's current model.
        helper.getConvertView().setOnLongClickListener(new DownloadLongClickListener(DownloadListFragment.this, model));

        // Only non-magnet tasks that are downloading, have an engine task id and show a total rate
        // of zero are checked.
        if (!model.getUrl().startsWith("magnet") && model.getStatus() == DownloadModel.STATUS_DOWNLOADING && model.getTaskId() > 0 && model.getTotalDownRate() == 0) {
            boolean isSubTask = model.isSubTask();
            // Zero speed counts only after 20 s (20 * 1000 ms) from start. The aria2 engine is
            // then asked for a reason, with the sub-index for sub-tasks and -1 otherwise.
            if (System.currentTimeMillis() - model.getStartTime() > 20 * 1000) {//验证是不是速度为0
                Aria2DownloadEngine aria2Engine = Aria2DownloadEngine.getInstance(DownloadListFragment.this.getContext());
                int error = aria2Engine.checkTaskErrorReason((int) model.getTaskId(), isSubTask ? model.getSubIndex() : -1
                );
                // 0 means no known error and leaves the tip hidden; -1, 403 and 404 map to fixed
                // texts, and any other code is shown as unknown with its number.
                if (error != 0) {
                    helper.setVisible(R.id.tv_download_tips, true);
                    String tips;
                    switch (error) {
                        case -1:
                            tips = "加速服务异常!";
                            break;
                        case 403:
                            tips = "下载积分不足!";
                            break;
                        case 404:
                            tips = "资源无法加速!";
                            break;
                        default:
                            tips = "未知异常:" + error;
                            break;
                    }
                    helper.setText(R.id.tv_download_tips, tips);
                }
            }
        }
    }

    private void collectTorrentFiles(DownloadModel model) {
        // Users who are not VIP get a toast and nothing else happens.
        if (!MyApplication.getInstance().isVip()) {
            showToast("该功能仅限VIP用户使用。");
            return;
        }
        ProgressDialog.show(getContext(), null, "添加中...");
        IDownloadEngine downloadEngine = DownloadEngine.getEngine(DownloadApplication.getAppInstance());
        if (downloadEngine == null) {
            showToast("下载引擎还未初始化");
            return;
        }
        String definiteLink = "";
        // A URL starting with "/" is taken as a local torrent path, otherwise a save path ending
        // in .torrent is used; if neither applies, the result is error 201.
        if (model.getUrl().startsWith("/")) {
            definiteLink = model.getUrl();
        } else if (model.getSavePath().endsWith(".torrent")) {
            definiteLink = model.getSavePath();
        }
        if (TextUtils.isEmpty(definiteLink)) {
            showToast("添加失败201");
            return;
        }
        TorrentInfo torrentInfo = downloadEngine.getInfoFromTorrentFile(definiteLink);
        // A torrent whose file list cannot be read yields error 202, which is also logged with the
        // path.
        if (torrentInfo.mSubFileInfo == null) {
            showToast("添加失败202");
            LogUtils.w("添加失败202:" + definiteLink);
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (TorrentFileInfo subFileInfo : torrentInfo.mSubFileInfo) {
            // 如果文件在子目录中，为了保持路径信息，将子目录名加到文件名上面
            JSONObject jsonObject = new JSONObject();
            // Example: parent "Show", sub-path "S1" and file "e1.mkv" become "Show/S1/e1.mkv";
            // each entry records the index, that name and the size.
            String filename = subFileInfo.mFileName;
            if (!TextUtils.isEmpty(subFileInfo.mSubPath)) {
                filename = subFileInfo.mSubPath + "/" + filename;
            }
            if (!TextUtils.isEmpty(subFileInfo.parent)) {
                filename = subFileInfo.parent + "/" + filename;
            }
            jsonObject.put("index", subFileInfo.mFileIndex);
            jsonObject.put("fname", filename);
            jsonObject.put("fsize", subFileInfo.mFileSize);
            jsonArray.add(jsonObject);
        }

    }


    /**
     * renameFromDialog calls it only with a non-empty name that differs from the current one. The
     * progress dialog is created on the calling thread, and the work then moves to the executor,
     * whose outcomes reach showMessageOnUi, which dismisses the dialog while the fragment is
     * attached.
     */
    void renameTask(DownloadModel model, final String newName) {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "正在重命名。。。");
        executor.execute(() -> renameTaskInBackground(model, progressDialog, newName));
    }

    private void renameTaskInBackground(DownloadModel model, ProgressDialog progressDialog, String newName) {
        // 如果是种子，判断是否正在下载中
        if (model.getSavePath().toLowerCase().endsWith(".torrent")) {
            DownloadModel torrentDownloadTask = DownloadApplication.getInstance()
                    .getBoxStore().boxFor(DownloadModel.class).query()
                    .equal(DownloadModel_.url, model.getSavePath() + "", QueryBuilder.StringOrder.CASE_SENSITIVE
                    ).build().findFirst(); // 只判断是否有还没完成的种子，所以直接使用种子路径
            if (torrentDownloadTask != null && torrentDownloadTask.getStatus() != DownloadModel.STATUS_COMPLETE) {
                showMessageOnUi(progressDialog, "该种子正在下载中，不能重命名.");
                return;
            }
        }
        // 修改文件
        File file = new File(model.getSavePath());
        // The new name stays in the same directory, and an existing file with that name stops the
        // rename, so nothing is overwritten.
        String newPath = file.getParent() + "/" + newName;
        if (new File(newPath).exists()) {
            showMessageOnUi(progressDialog, "重命名失败，文件名已存在。");
        } else {
            try {
                // The model changes only after moveFile returns, so an IOException leaves both the
                // model and the stored record as they were.
                new LinuxFileCommand(Runtime.getRuntime()).moveFile(model.getSavePath(), newPath);
                model.setFname(newName);
                model.setSavePath(newPath);
                // Sub-tasks are not written to the store here; onSubTaskChanged is a hook for
                // subclasses and does nothing in this class.
                if (model.isSubTask()) {
                    onSubTaskChanged(model);
                } else {
                    if (model.getIsDir() == 1) {
                        // For a folder, each sub-task's save path is rebuilt under the new folder:
                        // "/dl/Old/a.mkv", renamed to "New", becomes "/dl/New/a.mkv".
                        List<DownloadModel> subBtTasks = model.getSubBtTasks();
                        for (DownloadModel subTask : subBtTasks) {
                            String oldSavePath = subTask.getSavePath();
                            subTask.setSavePath(newPath + "/" + new File(oldSavePath).getName());
                        }
                    }
                    // Storing the parent model persists its new name and path.
                    DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class)
                            .put(model);
                }
                showMessageOnUi(progressDialog, "重命名成功.");
            } catch (IOException e) {
                e.printStackTrace();
                showMessageOnUi(progressDialog, "重命名失败:" + e.getMessage());

            }
        }
    }

    private void showMessageOnUi(ProgressDialog progressDialog, String message) {
        // Runs on the worker thread, so any UI work must be posted, to the main looper:
        // getActivity() is null once the fragment is detached.
        new Handler(Looper.getMainLooper()).post(() -> showToastAndDismiss(message, progressDialog));
    }

    private void showToastAndDismiss(String message, ProgressDialog dialog) {
        // Once the fragment is detached its activity is gone, and the dialog's window with it.
        if (getActivity() == null) {
            return;
        }
        showToast(message);
        dialog.dismiss();
        // Redraws rows so that a successful rename shows its new name without a reload.
        notifyDataSetChanged();
    }


    protected void onSubTaskChanged(DownloadModel model) {
        // 子任务重命名后调用，由子类实现
    }

    protected void handleItemClick(View view, final DownloadModel model) {
        // super runs first on every tap, including in multi-select and for transferring tasks.
        super.onItemClick(view, model);
        if (model.getStatus() == DownloadModel.STATUS_TRANSFERRING) {
            showToast("文件转存中，不允许操作哦。");
            return;
        }
        // In multi-select a tap toggles the row's URL, then updates both bottom buttons by the
        // same rules as onBottomButtonClick.
        if (multiSelect) {
            if (selectedUrls.contains(model.getUrl())) {
                selectedUrls.remove(model.getUrl());
            } else {
                selectedUrls.add(model.getUrl());
            }
            if (selectedUrls.isEmpty()) {
                actionButton.setText("取消");
            } else {
                actionButton.setText("删除(" + selectedUrls.size() + ")");
            }
            if (selectedUrls.size() > 0 && selectedUrls.size() == store().list().size()) {
                selectAllButton.setText("取消全选");
                selectAllButton.setTag(Boolean.FALSE);
            }
            if (selectedUrls.isEmpty()) {
                selectAllButton.setText("全选");
                selectAllButton.setTag(Boolean.TRUE);
            }
            notifyDataSetChanged();
        } else {
            // Outside multi-select the status picks the action. A null service makes start and
            // stop taps do nothing, and statuses without a case, such as STATUS_PAUSE, are
            // ignored.
            MyService uiService = DownloadApplication.getInstance().getMyService();
            switch (model.getStatus()) {
                // Downloading and waiting tasks are stopped; hand-paused, failed and
                // sub-hand-paused tasks are added back to the service by URL.
                case DownloadModel.STATUS_DOWNLOADING: {
                    if (uiService != null) {
                        uiService.stopDownloadTask(model.getUrl());
                    }
                    break;
                }
                case DownloadModel.STATUS_HAND_PAUSE: {
                    if (uiService != null) {
                        uiService.addTask(model.getUrl());
                    }
                    break;
                }
                // Completed tasks open by type: folders in the sub-task list, magnet or .torrent
                // in the BT selector, videos in the player after an analytics event, and anything
                // else through FileTypeUtils.
                case DownloadModel.STATUS_COMPLETE: {
                    if (model.getIsDir() == 1) {
                        startActivity("superdownload://sub_task_list?id=" + model.getId());
                    } else if (model.getUrl().startsWith("magnet")
                            || model.getSavePath().endsWith(".torrent")) {
                        BTFileSelectActivity.launch((BaseActivity) getContext(), model.getSavePath());
                    } else if (FileTypeUtils.isVideo(model.getFname())) {
                        MobclickAgent.onEvent(getContext(), "event_play_click");
                        VideoPlayActivity.launch(getContext(), model.getUrl());
                    } else {
                        File file = new File(model.getSavePath());
                        FileTypeUtils.openFile(getContext(), file);
                    }
                    break;
                }
                case DownloadModel.STATUS_FAILED:
                case DownloadModel.STATUS_SUB_HAND_PAUSE: {
                    if (uiService != null) {
                        uiService.addTask(model.getUrl());
                    }
                    break;
                }
                case DownloadModel.STATUS_WAIT: {
                    if (uiService != null) {
                        uiService.stopDownloadTask(model.getUrl());
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected int dividerColor() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_list;
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_download;
    }

    @Override
    protected boolean needRefresh() {
        return false;
    }

    protected boolean canRename(DownloadModel model) {
        // Every row of the completed list can be renamed; elsewhere only completed sub-tasks can.
        return finishAfterDownload || (model.isSubTask() && model.getStatus() == DownloadModel.STATUS_COMPLETE);
    }

    @Override
    protected View getEmptyView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_download_list_empty, null);
    }
}
