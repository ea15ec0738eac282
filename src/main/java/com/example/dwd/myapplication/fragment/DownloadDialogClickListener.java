/*
 * Forwards a click on any view of a download's bottom-sheet menu to
 * DownloadLongClickListener.handleMenuClick. The listener holds no logic of its own; it only hands
 * over the dialog, the download model and every menu view it captured when it was built.
 */
package com.example.dwd.myapplication.fragment;

import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnedor.download.DownloadModel;

public final class DownloadDialogClickListener implements View.OnClickListener {

    private final TextView copyButton;

    private final BottomSheetDialog dialog;

    private final DownloadModel model;

    private final TextView copyFilePathButton;

    private final TextView deleteButton;

    private final TextView multiSeleteButton;

    private final TextView renameButton;

    private final LinearLayout playWithThirdPartyPlayerButton;

    private final TextView cancelButton;

    private final DownloadLongClickListener listener;

    /**
     * Stores references only. The parameter order here differs from the argument order used in
     * onClick, so keep both in step when adding or removing a menu view.
     */
    public DownloadDialogClickListener(DownloadLongClickListener listener, TextView cancelButton, BottomSheetDialog dialog, TextView copyButton, DownloadModel model, TextView copyFilePathButton, TextView deleteButton, TextView multiSeleteButton, TextView renameButton, LinearLayout playWithThirdPartyPlayerButton) {
        super();
        this.listener = listener;
        this.cancelButton = cancelButton;
        this.dialog = dialog;
        this.copyButton = copyButton;
        this.model = model;
        this.copyFilePathButton = copyFilePathButton;
        this.deleteButton = deleteButton;
        this.multiSeleteButton = multiSeleteButton;
        this.renameButton = renameButton;
        this.playWithThirdPartyPlayerButton = playWithThirdPartyPlayerButton;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed last, after the captured menu views, so handleMenuClick
        // receives both the clicked view and the views it can compare it with.
        listener.handleMenuClick(cancelButton, dialog, copyButton, model, copyFilePathButton, deleteButton, multiSeleteButton, renameButton, playWithThirdPartyPlayerButton, view);
    }
}
