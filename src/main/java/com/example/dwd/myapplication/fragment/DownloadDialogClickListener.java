package com.example.dwd.myapplication.fragment;

import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnedor.download.DownloadModel;

/**
 * Holds the dialog's views so one listener instance can forward any menu click, together with the
 * clicked view, to handleMenuClick.
 */
public final class DownloadDialogClickListener implements View.OnClickListener {

    private final TextView secondText;

    private final BottomSheetDialog dialog;

    private final DownloadModel model;

    private final TextView thirdText;

    private final TextView fourthText;

    private final TextView fifthText;

    private final TextView sixthText;

    private final LinearLayout layout;

    private final TextView firstText;

    private final DownloadLongClickListener listener;

    public DownloadDialogClickListener(DownloadLongClickListener listener, TextView firstText, BottomSheetDialog dialog, TextView secondText, DownloadModel model, TextView thirdText, TextView fourthText, TextView fifthText, TextView sixthText, LinearLayout layout) {
        super();
        this.listener = listener;
        this.firstText = firstText;
        this.dialog = dialog;
        this.secondText = secondText;
        this.model = model;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.layout = layout;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is passed last so the handler can tell which menu entry was tapped.
        listener.handleMenuClick(firstText, dialog, secondText, model, thirdText, fourthText, fifthText, sixthText, layout, view);
    }
}
