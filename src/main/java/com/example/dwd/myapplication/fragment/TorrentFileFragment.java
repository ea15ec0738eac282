/*
 * Lists the files of one torrent. observable() parses the "<hash>.torrent" file through the
 * download engine on an io thread and delivers the result on the main thread to
 * BaseRecyclerListFragment, which stores and shows it. convert() fills each row with an icon
 * chosen from the file name, the name itself and the formatted size, and hides the selection box.
 * The page and size arguments are ignored, so each load returns the whole file list.
 */
package com.example.dwd.myapplication.fragment;

import android.os.Bundle;

import com.dalvolor.base.BaseRecyclerListFragment;
import com.dalvolor.base.baseadapter.BaseAdapterHelper;
import com.dianping.movieheaven.utils.StringUtils;
import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.utils.FileTypeUtils;
import com.norvetra.download.engine.DownloadEngine;
import com.norvetra.download.engine.IDownloadEngine;
import com.norvetra.download.engine.TorrentFileInfo;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The files of the torrent with the given info hash, read from the engine's root folder, where a
 * magnet task saves its torrent as "<hash>.torrent".
 */
public class TorrentFileFragment extends BaseRecyclerListFragment<TorrentFileInfo> {

    /**
     * Values go into the arguments Bundle so they survive the fragment being recreated;
     * observable() reads "hash" back from it.
     */
    public static TorrentFileFragment newInstance(String hash, String title) {
        TorrentFileFragment fragment = new TorrentFileFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hash", hash);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void convert(BaseAdapterHelper helper, TorrentFileInfo item) {
        helper.setImageResource(R.id.download_img, FileTypeUtils.getFileIconRes(item.mFileName));
        helper.setText(R.id.download_name, item.mFileName);
        // For example, a file of 1536 bytes shows "1.50KB".
        helper.setText(R.id.download_info, StringUtils.convertSize(item.mFileSize));
        helper.setVisible(R.id.download_select, false);
    }

    @Override
    protected Observable<List<TorrentFileInfo>> observable(int page, int size) {
        return Observable.fromCallable(() -> {
            IDownloadEngine engine = DownloadEngine.getEngine(getContext());
            if (engine == null) {
                // With no engine, an empty list is returned, which makes the base class show its
                // empty view.
                return Collections.<TorrentFileInfo>emptyList();
            }
            // For example, root /sdcard/dl and hash abc read the file /sdcard/dl/abc.torrent.
            return engine.parseTorrentInfoAndGetVideoFile(engine.rootPath() + "/" + getArguments().getString("hash") + ".torrent");
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected boolean needRefresh() {
        // The torrent is parsed once, on the first resume; later resumes keep the same list.
        return false;
    }

    @Override
    protected int dividerColor() {
        // 0 tells the base class to add no divider between rows.
        return 0;
    }

    @Override
    protected int getListItemLayoutId() {
        return R.layout.view_item_bt_file;
    }
}
