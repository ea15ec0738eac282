/*
 * Collects a problem description and a contact, requires both, and submits them through
 * MyApplication.generateLogAndSubmit while a progress dialog is shown. The submit callback reports
 * success or an error message. Each outcome shows a toast and dismisses the dialog on the UI
 * thread, and the screen is finished in both cases.
 */
package com.example.dwd.myapplication.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.app.MyApplication;
import com.dalvolor.base.BaseActivity;
import com.mob.bbssdk.gui.views.TitleBar;

public class FeedbackActivity extends BaseActivity {
    EditText contentInput;
    EditText contactInput;
    Button submitButton;
    private TitleBar titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        super.initView();

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("\u95ee\u9898\u53cd\u9988");
        titleBar.setLeftImageResource(R.drawable.bbs_ic_back_white);
        titleBar.setBackgroundResource(R.color.bbs_theme0_statusbar_blue);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.getLeftImageView().setOnClickListener((View v) -> {
            onBackClick(v);
        });
        contactInput = (EditText) findViewById(R.id.input_contact);
        contentInput = (EditText) findViewById(R.id.input_content);
        submitButton = (Button) findViewById(R.id.btn_submit_feedback);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentInput.getText().toString();
                String contact = contactInput.getText().toString();

                // Both fields must be non-empty. Text is not trimmed, so whitespace-only input
                // counts as filled.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(contact)) {
                    showToast("\u8bf7\u8f93\u5165\u60a8\u9047\u5230\u7684\u95ee\u9898\u548c\u8054\u7cfb\u65b9\u5f0f");
                } else {
                    submitFeedback(content, contact);
                }
            }
        });
    }

    /**
     * 点击返回按钮的响应事件
     */
    private void onBackClick(View v) {
        finish();
    }

    private void submitFeedback(String content, String contact) {
        // The dialog is dismissed only from the two callbacks below.
        ProgressDialog progressDialog = ProgressDialog.show(FeedbackActivity.this, null, "\u6b63\u5728\u63d0\u4ea4\uff0c\u8bf7\u7a0d\u540e...");
        MyApplication.generateLogAndSubmit(content, contact, new MyApplication.SubmitLogCallback() {
            @Override
            public void finish() {
                // The callbacks wrap their UI work in runOnUiThread, so they can be invoked from a
                // background thread. On success, the toast, dismissal and finish run together on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast("\u60a8\u7684\u53cd\u9988\u6211\u4eec\u5df2\u7ecf\u6536\u5230\u3002");
                        progressDialog.dismiss();
                        FeedbackActivity.this.finish();
                    }
                });
                FeedbackActivity.this.finish();

            }

            @Override
            public void error(String errorMsg) {
                // On error the message from the callback is shown as a toast and the dialog is
                // dismissed. The screen is still finished, so the typed text is not kept for
                // another try.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(errorMsg);
                        progressDialog.dismiss();
                    }
                });
                FeedbackActivity.this.finish();
            }
        });
    }
}
