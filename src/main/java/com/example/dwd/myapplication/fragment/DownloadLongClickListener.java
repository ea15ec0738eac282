/*
 * Handles a long press on one download row by opening a bottom sheet of actions for that row's
 * model. Rename appears only when the fragment's canRename allows it, and third-party playback
 * only for video names. The menu's buttons share one click listener. handleMenuClick takes those
 * same views plus the tapped one and dispatches by identity: copy the link or path, confirm and
 * delete, enter multi-select, rename, or hand the video to an external player. Deleting and
 * renaming go back through the service and the fragment, and DeleteDoneRunnable closes the delete
 * progress dialog.
 */
package com.example.dwd.myapplication.fragment;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.app.MyApplication;
import com.example.dwd.myapplication.utils.FileTypeUtils;
import com.norvetra.download.engine.DownloadEngine;
import com.norvetra.download.engine.IDownloadEngine;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadInfo;
import com.selnedor.download.DownloadModel;
import com.selnedor.download.MyService;

import java.io.File;

class DownloadLongClickListener implements View.OnLongClickListener {
    /**
     * Used for its context, toasts, multi-select and rename; DeleteDoneRunnable also reaches the
     * fragment through this field.
     */
    final DownloadListFragment fragment;
    /**
     * The model captured when the row was bound, not reloaded when the menu opens.
     */
    final DownloadModel model;

    DownloadLongClickListener(DownloadListFragment fragment, final DownloadModel model) {
        this.fragment = fragment;
        this.model = model;
    }

    @Override
    public boolean onLongClick(View v) {
        BottomSheetDialog dialog = new BottomSheetDialog(this.fragment.getContext());
        dialog.setContentView(R.layout.view_dialog_download_item_multi_selete);
        final TextView copyButton = (TextView) dialog.findViewById(R.id.tv_copy_link);
        final TextView copyFilePathButton = (TextView) dialog.findViewById(R.id.tv_copy_file_path);
        final TextView deleteButton = (TextView) dialog.findViewById(R.id.tv_delete);
        final TextView multiSeleteButton = (TextView) dialog.findViewById(R.id.tv_multi_select);
        final TextView cancelButton = (TextView) dialog.findViewById(R.id.tv_cancel);
        final TextView renameButton = (TextView) dialog.findViewById(R.id.tv_rename);
        LinearLayout layoutRename = (LinearLayout) dialog.findViewById(R.id.layout_rename);
        // canRename allows every row of the completed list and otherwise only completed sub-tasks.
        if (this.fragment.canRename(model)) {
            layoutRename.setVisibility(View.VISIBLE);
        } else {
            layoutRename.setVisibility(View.GONE);
        }
        final LinearLayout playWithThirdPartyPlayerButton = (LinearLayout) dialog.findViewById
                (R.id.layout_play_with_third_player);
        if (FileTypeUtils.isVideo(model.getFname())) {
            playWithThirdPartyPlayerButton.setVisibility(View.VISIBLE);
        } else {
            playWithThirdPartyPlayerButton.setVisibility(View.GONE);
        }
        View.OnClickListener listener = new DownloadDialogClickListener(this, cancelButton, dialog, copyButton, model,
                copyFilePathButton, deleteButton, multiSeleteButton, renameButton, playWithThirdPartyPlayerButton);
        cancelButton.setOnClickListener(listener);
        copyButton.setOnClickListener(listener);
        copyFilePathButton.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
        multiSeleteButton.setOnClickListener(listener);
        renameButton.setOnClickListener(listener);
        playWithThirdPartyPlayerButton.setOnClickListener(listener);
        dialog.show();
        return false;
    }

    void handleMenuClick(TextView cancelButton, BottomSheetDialog dialog, TextView copyButton, DownloadModel model,
                         TextView copyFilePathButton, TextView deleteButton, TextView multiSeleteButton,
                         TextView renameButton, LinearLayout playWithThirdPartyPlayerButton, View clicked) {
                    // Each branch compares the tapped view with the menu's views by identity.
                    if (clicked == cancelButton) {
                        dialog.cancel();
                    } else if (clicked == copyButton) {
                        String link = model.getUrl();
                        // For folders and URLs ending in .torrent, the engine derives a magnet
                        // link from the torrent before copying; other tasks copy their URL
                        // unchanged.
                        if (model.getIsDir() == 1 || model.getUrl().endsWith(".torrent")) {
                            IDownloadEngine engine = DownloadEngine.getEngine(this.fragment
                                    .getContext());
                            link = engine.getMagnetLintFromTorrentFile(model.getUrl());
                        }
                        ClipboardManager manager = (ClipboardManager) this.fragment.getContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        manager.setPrimaryClip(ClipData.newPlainText("newPlainTextLabel", link));
                        dialog.cancel();
                        this.fragment.showToast("复制成功");
                    } else if (clicked == copyFilePathButton) {
                        ClipboardManager manager = (ClipboardManager) fragment.getContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        manager.setPrimaryClip(ClipData.newPlainText("newPlainTextLabel",
                                model.getSavePath()));
                        dialog.cancel();
                        this.fragment.showToast("复制成功");
                    } else if (clicked == deleteButton) {
                        // The sheet is cancelled right after the confirmation is shown; the alert
                        // is a separate dialog, so it stays until answered.
                        new AlertDialog.Builder(this.fragment.getContext())
                                .setTitle("确定要删除该项目？")
                                .setNegativeButton("取消", (alert, which) -> onCancelled
                                        (alert, which))
                                .setPositiveButton("删除", (alert, which) -> deleteTask(model,
                                        alert, which))
                                .setOnDismissListener(alert -> onDismissed(alert))
                                .show();

                        dialog.cancel();
                    } else if (clicked == multiSeleteButton) {
                        // onShow enters multi-select in the fragment and clears any previous
                        // selection.
                        fragment.onShow();
                        dialog.cancel();
                    } else if (clicked == renameButton) {

                        // renameFromDialog validates the typed name and starts the rename, while
                        // dismissDialog only dismisses the input dialog.
                        new MaterialDialog.Builder(fragment.getActivity()).a("重命名文件")
                                .a("", model.getFname(), (inputDialog, input) -> onInputChanged
                                        (inputDialog, input)).e("取消").c("确定").b((inputDialog, which)
                                        -> dismissDialog(inputDialog, which)).f(false).a((inputDialog,
                                                                                       which) -> renameFromDialog(model, inputDialog, which)).g(false).i();
                        dialog.cancel();
                    } else if (clicked == playWithThirdPartyPlayerButton) {
                        // The sheet is cancelled before the checks, so it also closes on the early
                        // returns below.
                        dialog.cancel();
                        if (!MyApplication.getInstance().isVip()) {
                            this.fragment.showToast("该功能仅VIP用户使用.");
                            return;
                        }
                        MyService myService = DownloadApplication.getInstance().getMyService();
                        if (myService == null || model.getUrl() == null) return;
                        DownloadInfo info = myService.getPlayInfo(model.getUrl(), null);
                        if (info == null) {
                            this.fragment.showToast("获取播放链接失败.");
                            return;
                        }
                        Intent playIntent = new Intent("android.intent.action.VIEW");
                        if (info.getUrl().startsWith("http://")) {
                            playIntent.setDataAndType(Uri.parse(info.getUrl()), "video/*");
                        } else {
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    playIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    String path = info.getUrl().replace("file://", "");

                                    Uri uri = FileProvider.getUriForFile(fragment.getActivity(), "com.norvetra.download.fileprovider", new File(path));

                                    playIntent.setDataAndType(uri, "video/*");
                                } else {
                                    playIntent.setDataAndType(Uri.fromFile(new File(info.getUrl().replace("file://", ""))), "video/*");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 尝试把本地文件变成http链接播放
                                String playUrl = DownloadEngine.getEngine(fragment.getActivity()).getPlayUrl(info.getUrl().replace("file://", ""), model.getUrl(), -1);
                                playIntent.setDataAndType(Uri.parse(playUrl), "video/*");
                            }

                        }
                        playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            fragment.startActivity(playIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            fragment.showToast("没有找到可以播放的第三方播放器。");
                        }
                    }
                }

    private static void onInputChanged(MaterialDialog dialog, CharSequence input) {

    }

    /**
     * With no service nothing is deleted and no progress dialog appears. DeleteDoneRunnable gets
     * this listener so it can reach the fragment when the delete finishes.
     */
    private void deleteTask(final DownloadModel model, DialogInterface dialog, int which) {
        MyService uiService = DownloadApplication.getInstance().getMyService();
        if (uiService != null) {
            final ProgressDialog progressDialog = ProgressDialog.show(fragment.getActivity(), null, "删除中，请稍后...");
            uiService.deleteTaskAsync(model.getUrl(), new DeleteDoneRunnable(this, progressDialog));
        }
        fragment.notifyDataSetChanged();
    }

    private static void onCancelled(DialogInterface dialog, int which) {

    }

    private static void onDismissed(DialogInterface dialog) {

    }

    private static void dismissDialog(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * An empty name, or an unchanged one such as keeping "a.mp4", only shows a toast and leaves
     * the dialog open; any other name goes to renameTask and closes the dialog.
     */
    private void renameFromDialog(DownloadModel model, MaterialDialog dialog, DialogAction which) {
        String newName = dialog.j().getText().toString();
        if (TextUtils.isEmpty(newName)) {
            fragment.showToast("文件名不能为空");
        } else if (newName.equals(model.getFname())) {
            fragment.showToast("您未修改文件名.");
        } else {
            fragment.renameTask(model, newName);
            dialog.dismiss();
        }
    }
}
