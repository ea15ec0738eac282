/*
 * Lets the user type or receive a download link and queue it with the running MyService. The add
 * button is enabled only while the field has text, and a tap hands the text to MyService.addTask
 * and then posts an EmptyController on the RxBus. The field can be prefilled from an "__url"
 * extra, which is passed through SafeDecodeUrl.decode, or, if that extra is empty, from the
 * intent's data URI, where two schemes have the real link pulled out of the URI. After a
 * successful add, a "finish" query value of "true" just closes the screen; otherwise MainActivity,
 * or the download-center link in store mode, is opened before closing.
 */
package com.example.dwd.myapplication.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dianping.movieheaven.busEvent.RxBus;
import com.example.dwd.myapplication.R;
import com.selnedor.download.AppConfigManager;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.MyService;
import com.selnedor.utils.SafeDecodeUrl;
import com.selnedor.videoview.EmptyController;
import com.dalvolor.base.BaseActivity;
import com.mob.bbssdk.gui.views.TitleBar;

public class AddDownloadActivity extends BaseActivity {
    private EditText urlInput; // 用户输入下载地址的输入框
    private Button addButton; // 确认下载按钮

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_download;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("\u6dfb\u52a0\u4e0b\u8f7d");

        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setTitle("\u6dfb\u52a0\u4e0b\u8f7d");
        titleBar.setLeftImageResource(R.drawable.bbs_ic_back_white);
        titleBar.setBackgroundResource(R.color.bbs_theme0_statusbar_blue);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.getLeftImageView().setOnClickListener((View v) -> {
            onBackClick(v);
        });

        urlInput = (EditText) findViewById(R.id.add_input);
        addButton = (Button) findViewById(R.id.add_btn);
        // 设置按钮的初始状态
        addButton.setEnabled(false);
        addButton.setBackgroundResource(R.color.light_gray);

        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also fires for the setText calls at the end of initView, so a prefilled
                // link leaves the button enabled without any typing.
                if (TextUtils.isEmpty(s)) {
                    addButton.setEnabled(false);
                    addButton.setBackgroundResource(R.color.light_gray);
                } else {
                    addButton.setEnabled(true);
                    addButton.setBackgroundResource(R.color.colorPrimary);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlString = urlInput.getText().toString();
                // The button is normally disabled on empty text, so this toast is only a fallback.
                if (TextUtils.isEmpty(urlString)) {
                    showToast("\u8bf7\u8f93\u5165\u4e0b\u8f7d\u94fe\u63a5.");
                } else {
                    MyService myService = DownloadApplication.getInstance().getMyService();
                    // When the application has no MyService instance, the tap does nothing at all:
                    // no toast is shown, and the screen stays open so the user can tap again.
                    if(myService == null){
                        return;
                    }else{
                        // The link is passed exactly as typed, with no trimming. The RxBus post
                        // comes after addTask, so it is only sent once the task has been handed to
                        // the service.
                        myService.addTask(urlString);
                        RxBus.getDefault().post(new EmptyController());
                        showToast("\u6dfb\u52a0\u4e0b\u8f7d\u6210\u529f.");

                        if ("true".equals(getQueryParameter("finish"))) {
                            finish();
                        } else {
                            // Both branches end in finish(), so this screen never stays on the
                            // back stack after a successful add. Store mode only changes which
                            // screen is opened.
                            if (!AppConfigManager.getInstance().storeMode()) {
                                Intent intent = new Intent(AddDownloadActivity.this, MainActivity.class);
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

        // The extra takes priority over the data URI, and only the extra is decoded. The URI path
        // is used as it stands.
        String urlString = getIntent().getStringExtra("__url");
        if (!TextUtils.isEmpty(urlString)) {
            urlInput.setText(SafeDecodeUrl.decode(urlString));
        } else {
            Uri u = getIntent().getData();
            // A data URI whose text starts with "superdownload" is ignored and leaves the field
            // empty. Any other non-empty URI is taken as the link itself, unless one of the two
            // prefixes below needs unwrapping.
            if (u != null && !TextUtils.isEmpty(u.toString()) && !u.toString().startsWith("superdownload")) { // 别人的app通过我们的scheme来调用我们
                urlString = u.toString();
                if (urlString.startsWith("xunleiapp://")) {
                    // For this scheme the real link is the taskDownload query parameter rather
                    // than the whole URI.
                    urlString = u.getQueryParameter("taskDownload");
                } else if (urlString.startsWith("jianpian://")) {
                    String[] arr = urlString.split("&path=");
                    if (arr.length == 2) {
                        urlString = arr[1];
                    }
                }
                urlInput.setText(urlString);
            }
        }
    }

    /**
     * 点击返回按钮的响应事件
     */
    private void onBackClick(View v) {
        finish();
    }
}
