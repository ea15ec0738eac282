/*
 * Finishes a single-task delete: dismisses its progress dialog, then shows the success toast only
 * while the fragment reached through the listener still has an activity.
 */
package com.example.dwd.myapplication.fragment;

import android.app.ProgressDialog;

class DeleteDoneRunnable implements Runnable {
    final DownloadLongClickListener listener;
    final ProgressDialog dialog;

    DeleteDoneRunnable(DownloadLongClickListener listener, ProgressDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        if (listener.fragment.getActivity() != null) {
            listener.fragment.showToast("删除成功");
        }
    }
}
