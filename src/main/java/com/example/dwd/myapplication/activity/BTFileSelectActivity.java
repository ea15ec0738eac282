/*
 * Shows the files inside a torrent, lets the user tick which ones to download, and queues the
 * chosen file indexes with MyService. The torrent path comes from a "path" query parameter.
 * Without one, the intent's content URI is copied into the download engine's root directory under
 * an MD5-based ".torrent" name. The path is then decoded and parsed by the engine into
 * TorrentFileInfo entries. Indexes stored in ObjectBox for an earlier download of the same path
 * are preselected and locked, and video files are ticked by default. selectedIndexes is the shared
 * state: row taps and the select-all toggle change it, refreshFileList redraws rows from it, and
 * refreshSelectionState updates the title and button. Without a usable path the screen closes at
 * once.
 */
package com.example.dwd.myapplication.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.movieheaven.busEvent.RxBus;
import com.dianping.movieheaven.utils.StringUtils;
import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.utils.FileTypeUtils;
import com.norvetra.download.engine.DownloadEngine;
import com.norvetra.download.engine.IDownloadEngine;
import com.norvetra.download.engine.TorrentFileInfo;
import com.selnedor.download.AppConfigManager;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadModel;
import com.selnedor.download.DownloadModel_;
import com.selnedor.download.MyService;
import com.selnedor.utils.FileIOUtils;
import com.selnedor.utils.MD5;
import com.selnedor.utils.SafeDecodeUrl;
import com.selnedor.videoview.EmptyController;
import com.dalvolor.base.BaseActivity;
import com.dalvolor.utils.ViewUtil;
import com.mob.bbssdk.gui.views.TitleBar;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import io.objectbox.query.QueryBuilder;

public class BTFileSelectActivity extends BaseActivity {

    /**
     * Null when parsing gives no result. The select-all handler checks for this, and the list is
     * only built when it is non-null.
     */
    List<TorrentFileInfo> torrentFiles; // 存放从bt或者磁力中解析出来的文件
    private LinearLayout fileListLayout; // 存放文件列表的视图
    /**
     * Holds TorrentFileInfo.mFileIndex values, not row positions, and is passed to
     * addTaskWithIndexList as is. A contains check before every single add keeps it free of
     * duplicates.
     */
    private List<Integer> selectedIndexes = new ArrayList<>(); // 用来记录用户选中的文件
    /**
     * Indexes chosen in an earlier download of this same path. Their rows are shown checked and
     * disabled, and cancelling select-all falls back to exactly this set.
     */
    private List<Integer> preselectedIndexes = new ArrayList<>();
    private Button downloadButton; // 确认开始下载按钮
    private TitleBar titleBar;
    /**
     * Holds either the query value or the local copy's path, then its decoded form. The same value
     * is the ObjectBox lookup key and the source given to addTaskWithIndexList.
     */
    private String path;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bt_file_select;
    }

    @Override
    public void initView() {
        super.initView();
        path = getQueryParameter("path");

        // 从intent传入的uri读取bt文件,复制到下载引擎目录
        if (TextUtils.isEmpty(path)) {
            try {
                Uri uri = getIntent().getData();
                // path is set before the copy is attempted. If opening or copying then throws, the
                // catch leaves path as the URI's own path. If there is no data URI, the exception
                // leaves path empty and the screen finishes below.
                path = getIntent().getData().getPath();
                ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(getIntent().getData(), "r");
                if (parcelFileDescriptor != null && parcelFileDescriptor.getFileDescriptor() != null) {
                    FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                    // The name is the MD5 of the URI path, so the same URI always maps to the same
                    // local file. An existing non-empty copy is reused instead of being written
                    // again.
                    String localPath = DownloadEngine.getEngine(BTFileSelectActivity.this).rootPath() + "/" + MD5.getMD5(uri.getPath()) + ".torrent";
                    File f = new File(localPath);
                    if (!f.exists() || f.length() == 0) {
                        FileIOUtils.writeFileFromIS(localPath, inputStream);
                    }
                    parcelFileDescriptor.close();
                    path = localPath;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(path)) {
            // bt地址经过url编码的,需要解码
            path = SafeDecodeUrl.decode(path);

            // 通过下载库,解析出torrent文件的信息(文件名,文件大小,等等)
            IDownloadEngine downloadEngine = DownloadEngine.getEngine(DownloadApplication.getAppInstance());
            // With no engine the method returns after the toast, before any view or listener is
            // set up, so the screen stays open with an unwired layout.
            if (downloadEngine == null) {
                showToast("\u4e0b\u8f7d\u5f15\u64ce\u8fd8\u672a\u521d\u59cb\u5316");
                return;
            }
            // The result may be null; the torrentFiles != null check below decides whether any
            // list, title or selection state is set up.
            torrentFiles = downloadEngine.parseTorrentInfoAndGetVideoFile(path);

            // 视图控件的初始化
            fileListLayout = (LinearLayout) findViewById(R.id.layout_list);
            downloadButton = (Button) findViewById(R.id.btn_download);

            titleBar = (TitleBar) findViewById(R.id.title_bar);
            titleBar.setTitle("\u8bf7\u9009\u62e9\u4e0b\u8f7d\u6587\u4ef6");
            titleBar.setLeftImageResource(R.drawable.bbs_ic_back_white);
            titleBar.setBackgroundResource(R.color.bbs_theme0_statusbar_blue);
            titleBar.setTitleColor(Color.WHITE);
            titleBar.getLeftImageView().setOnClickListener((View v) -> {
                onBackClick(v);
            });

            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty selection makes the tap a no-op; refreshSelectionState also
                    // disables the button in that case.
                    if (selectedIndexes.size() > 0) {

                        MyService myService = DownloadApplication.getInstance().getMyService();
                        if(myService == null){
                            return;
                        }else{
                            // selectedIndexes includes the preselected indexes, so downloading a
                            // torrent again sends the earlier files along with any newly ticked
                            // ones.
                            myService.addTaskWithIndexList(path, "",selectedIndexes,null);
                            RxBus.getDefault().post(new EmptyController());

                            // Same exit rules as adding a link: "finish=true", which launch()
                            // always sets, only closes this screen. Otherwise MainActivity, or the
                            // download-center link in store mode, is opened and then this screen
                            // closes.
                            if ("true".equals(getQueryParameter("finish"))) {
                                finish();
                            } else {
                                if (!AppConfigManager.getInstance().storeMode()) {
                                    Intent intent = new Intent(BTFileSelectActivity.this, MainActivity.class);
                                    startActivity(intent);
                                } else {
                                    startActivity("superdownload://download_center?showback=false");
                                }
                                finish();
                            }
                        }


                    }
                }
            });

            titleBar.setTvRight("\u5168\u9009");
            titleBar.getRightTextView().setTextColor(Color.WHITE);
            // The tag holds the toggle state: true means the next tap selects every file, false
            // means the next tap reverts to the preselected set.
            titleBar.getRightTextView().setTag(true);
            titleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A torrent that could not be parsed has no files to select.
                    if (torrentFiles == null) {
                        return;
                    }
                    boolean selectAll = (boolean) v.getTag();
                    if (selectAll) {
                        titleBar.setTvRight("\u53d6\u6d88\u5168\u9009");
                        v.setTag(false);
                        // Clearing first and then adding every file's index in torrent order
                        // avoids duplicates with the default-ticked videos.
                        selectedIndexes.clear();
                        for (TorrentFileInfo fileInfo : torrentFiles) {
                            selectedIndexes.add(fileInfo.mFileIndex);
                        }
                        refreshFileList();
                    } else {
                        titleBar.setTvRight("\u5168\u9009");
                        v.setTag(true);
                        selectedIndexes.clear();
                        // Reverting keeps only the locked preselected indexes, so default-ticked
                        // videos are dropped as well. For example, with preselected [0] and files
                        // 0 to 3, select-all gives [0,1,2,3] and cancelling gives [0].
                        selectedIndexes.addAll(preselectedIndexes);
                        refreshFileList();
                    }
                    refreshSelectionState();
                }
            });

            if (torrentFiles != null) {

                // 因为有一种情况,有可能已经下载过这个链接了.需要把上次下载过的文件标记出来
                DownloadModel oldDownloadObj = DownloadApplication.getInstance().getBoxStore()
                        .boxFor(DownloadModel.class).query().equal(DownloadModel_.url, path, QueryBuilder.StringOrder.CASE_SENSITIVE).build().findFirst();
                if (oldDownloadObj != null && oldDownloadObj.getIndexList() != null) {
                    selectedIndexes.addAll(oldDownloadObj.getIndexList());
                    preselectedIndexes.addAll(oldDownloadObj.getIndexList());
                }

                // 默认把视频文件选好
                for (TorrentFileInfo torrentFileInfo : torrentFiles) {
                    if (FileTypeUtils.isVideoFile(torrentFileInfo.mFileName)) {
                        if (!selectedIndexes.contains(torrentFileInfo.mFileIndex)) {
                            selectedIndexes.add(torrentFileInfo.mFileIndex);
                        }
                    }
                }
                // Both refresh calls run only here and from the listeners, after the views above
                // are found. They are skipped when parsing failed.
                refreshSelectionState();
                refreshFileList();
            }
        } else {
            finish();
        }


    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 把每一个torrent文件用户选择结果写到UI上
     */
    private void refreshFileList() {
        // Rebuilds every row from scratch, so it is used after bulk changes. A single row tap only
        // flips its own checkbox.
        fileListLayout.removeAllViews();

        for (TorrentFileInfo fileInfo : torrentFiles) {

            View contentView = LayoutInflater.from(BTFileSelectActivity.this).inflate(R.layout.view_item_bt_file, null);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.download_img);
            TextView nameView = (TextView) contentView.findViewById(R.id.download_name);
            TextView sizeView = (TextView) contentView.findViewById(R.id.download_info);
            CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.download_select);

            nameView.setText(fileInfo.mFileName);
            sizeView.setText(StringUtils.convertSize(fileInfo.mFileSize));
            imageView.setImageResource(FileTypeUtils.getFileIconRes(fileInfo.mFileName));

            // The checkbox is display-only; the whole row takes the tap instead.
            checkBox.setClickable(false);
            // A disabled checkbox also makes the row's tap handler return early, so preselected
            // indexes cannot be removed by tapping.
            if (preselectedIndexes.contains(fileInfo.mFileIndex)) {
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
            } else if (selectedIndexes.contains(fileInfo.mFileIndex)) {
                checkBox.setChecked(true);
            }

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkBox.isEnabled()) {
                        return;
                    }
                    int fileIndex = fileInfo.mFileIndex;
                    if (selectedIndexes.contains(fileIndex)) {
                        // The element's position is looked up first because remove with an int
                        // argument removes by position; passing fileIndex directly would drop the
                        // wrong entry.
                        int i = selectedIndexes.indexOf(fileIndex);
                        selectedIndexes.remove(i);
                        checkBox.setChecked(false);
                    } else {
                        selectedIndexes.add(fileIndex);
                        checkBox.setChecked(true);
                    }
                    refreshSelectionState();
                }
            });
            contentView.setTag(fileInfo); // 通过setTag的方式在视图上放torrentFileInfo对象,方便之后根据视图获取到对应的torrentFileInfo
            // Each row is a fixed 65dp tall with a 5dp gap below, converted to pixels for the
            // screen density.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtil.dp2px(BTFileSelectActivity.this, 65));
            layoutParams.bottomMargin = ViewUtil.dp2px(BTFileSelectActivity.this, 5);
            fileListLayout.addView(contentView, layoutParams);
        }
    }

    /**
     * 每次操作(添加或删除选中的bt文件)后,更新一下最上方的标题和bt下载按钮的状态
     */
    private void refreshSelectionState() {
        // The title shows the live count, for example 3 selected indexes put the number 3 into the
        // title text.
        if (selectedIndexes.isEmpty()) {
            titleBar.setTitle("\u8bf7\u9009\u62e9\u6587\u4ef6");
            downloadButton.setEnabled(false);
            downloadButton.setBackgroundResource(R.color.light_gray);
        } else {
            titleBar.setTitle("\u5df2\u9009\u62e9" + selectedIndexes.size() + "\u4e2a\u9879\u76ee");
            downloadButton.setEnabled(true);
            downloadButton.setBackgroundResource(R.color.colorPrimary);
        }
    }

    public static void launch(BaseActivity activity, String path) {
        // The path is URL-encoded into the query and decoded again in initView. "finish=true"
        // makes the screen just close after queueing instead of opening another screen.
        activity.startActivity("superdownload://open_bt?finish=true&path=" + URLEncoder.encode(path));
    }
}
