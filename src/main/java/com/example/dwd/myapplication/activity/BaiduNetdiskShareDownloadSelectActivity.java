/*
 * Shows the files of a netdisk share and lets the user browse its folders and queue cloud
 * downloads. The root listing arrives as a JSON array in the launching URI's files parameter,
 * while deeper folders are fetched with listFiles and cached by fs_id. pathStack holds the folders
 * from the root to the one on screen, and fileList is the single list the adapter draws, refilled
 * in place by showFolder. The loading flag allows one folder load at a time, and the back arrow
 * and Back key both go through navigateUp, which pops the stack and reopens the parent. Tapping a
 * file or long-pressing a folder asks for confirmation and sends its fs_id to selectFiles.
 */
package com.example.dwd.myapplication.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.example.dwd.myapplication.FileListAdapter;
import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.retrifit.BaseModel;
import com.example.dwd.myapplication.retrifit.RetrofitUtil;
import com.dalvolor.base.BaseActivity;
import com.dalvolor.widget.RecycleViewDivider;
import com.mob.bbssdk.gui.GUIManager;
import com.mob.bbssdk.gui.views.TitleBar;
import com.pan.bean.FileItemVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaiduNetdiskShareDownloadSelectActivity extends BaseActivity{

    String shareLink;
    String sharePwd;
    String filesJson;
    TitleBar titleBar;
    private List<FileItemVo> fileList;
    private FileListAdapter fileAdapter;
    /**
     * Set by openFolder and cleared by showFolder and the error handlers; while true, folder taps,
     * navigateUp and new openFolder calls are ignored.
     */
    boolean loading = false;



    /**
     * The bottom entry is a synthetic root with fs_id root; the top entry is the folder whose
     * contents are on screen.
     */
    private Stack<FileItemVo> pathStack = new Stack<>();
    /**
     * Folder contents keyed by fs_id, each stored as its own copy so that refilling fileList never
     * changes a cached entry.
     */
    private Map<String, List<FileItemVo>> folderCache = new ConcurrentHashMap<>();

    @Override
    public void initView() {
        super.initView();
        setTitle("选择下载文件");

        this.titleBar = (TitleBar) findViewById(R.id.title_bar);
        this.titleBar.setTitle("选择下载文件");
        this.titleBar.setLeftImageResource(R.drawable.bbs_ic_back_white);
        this.titleBar.setBackgroundResource(R.color.bbs_theme0_statusbar_blue);
        this.titleBar.setTitleColor(Color.WHITE);
        this.titleBar.getLeftImageView().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // At the root the arrow closes the screen; deeper in the tree it moves up one
                // folder.
                if (BaiduNetdiskShareDownloadSelectActivity.this.canNavigateUp()) {
                    BaiduNetdiskShareDownloadSelectActivity.this.navigateUp();
                } else {
                    BaiduNetdiskShareDownloadSelectActivity.this.finish();
                }
            }
        });

        RecyclerView listView = (RecyclerView) findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL,
                1, getResources().getColor(R.color.bbs_list_divider_bg)));

        this.shareLink = getQueryParameter("link");
        this.sharePwd = getQueryParameter("pwd");
        this.filesJson = getQueryParameter("files");
        this.fileList = JSON.parseArray(this.filesJson, FileItemVo.class);
        // A null or empty parse result closes the screen before any stack, cache or adapter state
        // is built.
        if (this.fileList == null || this.fileList.isEmpty()) {
            finish();
            return;
        }
        FileItemVo rootItem = new FileItemVo();
        rootItem.setPath("/");
        rootItem.setFs_id("root");
        this.pathStack.push(rootItem);
        // The root's cache entry is a copy because showFolder clears and refills fileList in
        // place; caching fileList itself would lose the root listing as soon as the first folder
        // opened.
        this.folderCache.put(this.pathStack.peek().getFs_id(), new ArrayList(this.fileList));
        // The adapter holds this same list object, which is why showFolder mutates it instead of
        // replacing it.
        this.fileAdapter = new FileListAdapter(this.fileList) {
            @Override
            protected void onItemLongClick(View itemView, final int position) {
                // Long press acts only on folders; an isdir of 0 marks a plain file.
                if (BaiduNetdiskShareDownloadSelectActivity.this.fileList.get(position).getIsdir() == 0) {
                    return;
                }
                new AlertDialog.Builder(BaiduNetdiskShareDownloadSelectActivity.this).setTitle(null).setMessage("是否批量下载文件夹所有文件？").setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item is looked up by position when the user confirms, from the list
                        // shown at that moment.
                        FileItemVo item = BaiduNetdiskShareDownloadSelectActivity.this.fileList.get(position);
                        BaiduNetdiskShareDownloadSelectActivity.this.addDownloadTask(item, "", "");
                    }
                }).setNegativeButton("取消", null).show();
            }
        };
        listView.setAdapter(this.fileAdapter);
        this.fileAdapter.notifyDataSetChanged();
        this.fileAdapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, final int position) {
                if (BaiduNetdiskShareDownloadSelectActivity.this.fileList.get(position).getIsdir() == 1) {
                    // The folder is pushed before it loads. A tap while a load is in progress is
                    // dropped, as openFolder would drop it, so the stack stays in step with the screen.
                    if (BaiduNetdiskShareDownloadSelectActivity.this.loading) {
                        return;
                    }
                    BaiduNetdiskShareDownloadSelectActivity.this.pathStack.push(BaiduNetdiskShareDownloadSelectActivity.this.fileList.get(position));
                    BaiduNetdiskShareDownloadSelectActivity.this.openFolder(BaiduNetdiskShareDownloadSelectActivity.this.fileList.get(position), true);
                    return;
                }
                // A plain file gets a confirmation dialog before its fs_id is sent.
                new AlertDialog.Builder(BaiduNetdiskShareDownloadSelectActivity.this).setTitle(null).setMessage("是否下载文件？").setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileItemVo item = BaiduNetdiskShareDownloadSelectActivity.this.fileList.get(position);
                        BaiduNetdiskShareDownloadSelectActivity.this.addDownloadTask(item, "", "");
                    }
                }).setNegativeButton("取消", null).show();
            }
        });
        showToast("长按可批量下载文件夹哦。");
    }


    /**
     * Works only from a cached listing: each child with a non-empty dlink is queued with the
     * folder's name as saveName, and with no cached listing only a progress dialog is shown.
     */
    private void downloadFolder(FileItemVo item) {
        List<FileItemVo> items = this.folderCache.get(item.getFs_id());
        if (items == null || items.isEmpty()) {
            ProgressDialog.show(this, null, "正在获取下载链接...");
            return;
        }
        for (FileItemVo file : items) {
            if (!TextUtils.isEmpty(file.getDlink())) {
                addDownloadTask(file, "", item.getServer_filename());
            }
        }
    }

    /**
     * Only the uid, the share link and a one-element JSON array of the fs_id reach the server, so
     * fs_id 42 is sent as ["42"]; saveDir and saveName are not part of the request.
     */
    private void addDownloadTask(FileItemVo item, String saveDir, String saveName) {
        List fsidList = new ArrayList();
        fsidList.add(item.getFs_id());
        RetrofitUtil.getApi().selectFiles(String.valueOf(GUIManager.getCurrentUser().uid),
                this.shareLink, JSON.toJSONString(fsidList)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(model->{
                    onAddResult(model);
                }, e->{
                    onAddError(e);
                });
    }

    private void showDownloadProgress(final ProgressDialog progressDialog, FileItemVo item, String saveDir, String saveName) {

    }

    private void onAddResult(BaseModel model) {
        // A code of 0 counts as added; any other code shows the failure toast.
        if (model.getCode() == 0) {
            showToast("添加云下载成功，可以去云下载页面关注下载情况。");
        } else {
            showToast("添加云下载失败，请稍后再试~");
        }
    }

    private void onAddError(Throwable e) {
        showToast("添加云下载失败，请稍后再试~");
        this.loading = false;
    }

    /**
     * The flag is set before the cache check, so even an instant cache hit passes through
     * showFolder, which clears it. With useCache false, or when the cached list is missing or
     * empty, the listing is fetched for the item's fs_id and handled by onFolderLoaded or
     * onFolderError.
     */
    public void openFolder(final FileItemVo item, boolean useCache) {
        if (this.loading) {
            return;
        }
        this.loading = true;
        if (useCache) {
            List<FileItemVo> items = this.folderCache.get(item.getFs_id());
            if (items != null && !items.isEmpty()) {
                showFolder(item, items);
                return;
            }
        }
        RetrofitUtil.getApi().listFiles(this.shareLink, item.getFs_id()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    onFolderLoaded(item, model);
                },e->{
                    onFolderError(e);
                });
    }

    /**
     * The folder is shown first, then its body is copied into the cache under its fs_id, so a
     * later return to it through navigateUp skips the network.
     */
    private void onFolderLoaded(FileItemVo item, BaseModel<List<FileItemVo>> model) {
        showFolder(item, model.getBody());
        this.folderCache.put(item.getFs_id(), new ArrayList<>(model.getBody()));
    }

    /**
     * Clearing the flag lets the user tap another folder or move up after a failed fetch.
     */
    private void onFolderError(Throwable e) {
        showToast("添加远程下载失败，请稍后再试~");
        this.loading = false;
    }

    /**
     * The flag is cleared even when items is null, which leaves the current list and title
     * unchanged. The root item has no server_filename, so returning to it restores the default
     * title.
     */
    void showFolder(final FileItemVo item, final List<FileItemVo> items) {
        this.loading = false;
        if (items != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    BaiduNetdiskShareDownloadSelectActivity.this.fileList.clear();
                    BaiduNetdiskShareDownloadSelectActivity.this.fileList.addAll(items);
                    BaiduNetdiskShareDownloadSelectActivity.this.fileAdapter.notifyDataSetChanged();
                    String title = TextUtils.isEmpty(item.getServer_filename()) ? "选择下载文件" : item.getServer_filename();
                    BaiduNetdiskShareDownloadSelectActivity.this.titleBar.setTitle(title);
                }
            });
        }
    }

    public void navigateUp() {
        // The root is never popped, and a pop during a load is refused so the stack keeps matching
        // the listing on screen.
        if (this.loading || this.pathStack.size() == 1) {
            return;
        }
        this.pathStack.pop();
        // The parent reopens with useCache true; it was cached when it was shown unless its
        // listing was empty, so this usually needs no request.
        openFolder(this.pathStack.peek(), true);
    }

    public boolean canNavigateUp() {
        // True whenever a folder below the root is open.
        return this.pathStack.size() > 1;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves up one folder until the root is reached, and only then falls through to the
        // default behaviour.
        if (keyCode != KeyEvent.KEYCODE_BACK || !canNavigateUp()) {
            return super.onKeyDown(keyCode, event);
        }
        navigateUp();
        return true;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.activity_baidu_share_download_select;
    }
}
