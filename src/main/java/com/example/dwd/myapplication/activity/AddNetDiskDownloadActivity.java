/*
 * Lets the user submit a netdisk share link and password as a cloud download task on the server.
 * initView fills the two inputs from the launching URI's link and pwd parameters and keeps the add
 * button enabled only while the link field has text. On click it normalises the link, posts it
 * with the current user's uid and shows a progress dialog. The reply is read on the main thread as
 * an instant success, a multi-file share that hands off to the file selection screen through the
 * app's own URI scheme, or a queued task, and each of these is followed by a refresh event for
 * cloud download listeners. checkAdd is the static entry point that opens this screen for VIP
 * users and offers membership to others.
 */
package com.example.dwd.myapplication.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dianping.movieheaven.busEvent.RxBus;
import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.app.MyApplication;
import com.example.dwd.myapplication.retrifit.BaseModel;
import com.example.dwd.myapplication.retrifit.RetrofitUtil;
import com.selnedor.download.DownloadApplication;
import com.selnedor.videoview.CloudDownloadRefreshEvent;
import com.dalvolor.base.BaseActivity;
import com.mob.bbssdk.gui.GUIManager;
import com.mob.bbssdk.gui.views.TitleBar;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddNetDiskDownloadActivity extends BaseActivity {
    private EditText urlInput;
    private EditText pwdInput;
    private Button addButton;

    @Override
    public void initView() {
        super.initView();
        setTitle("添加网盘云下载");

        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("添加网盘云下载");
        titleBar.setLeftImageResource(R.drawable.bbs_ic_back_white);
        titleBar.setBackgroundResource(R.color.bbs_theme0_statusbar_blue);
        titleBar.setTitleColor(Color.WHITE);
        titleBar.getLeftImageView().setOnClickListener(this::goBack);

        // Both values come from the launching URI's query; they are written into the inputs only
        // at the end of initView, after the watcher exists.
        String url = getQueryParameter("link");
        String pwd = getQueryParameter("pwd");
        this.urlInput = (EditText) findViewById(R.id.add_input);
        this.pwdInput = (EditText) findViewById(R.id.add_input_pwd);
        this.addButton = (Button) findViewById(R.id.add_btn);
        // The button starts disabled and gray until the watcher sees text in the link field.
        this.addButton.setEnabled(false);
        this.addButton.setBackgroundResource(R.color.light_gray);
        this.urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change that leaves the field empty disables the button and restores the gray
                // background; any other change enables it with the primary colour.
                if (TextUtils.isEmpty(s)) {
                    AddNetDiskDownloadActivity.this.addButton.setEnabled(false);
                    AddNetDiskDownloadActivity.this.addButton.setBackgroundResource(R.color.light_gray);
                    return;
                }
                AddNetDiskDownloadActivity.this.addButton.setEnabled(true);
                AddNetDiskDownloadActivity.this.addButton.setBackgroundResource(R.color.colorPrimary);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        this.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String link = AddNetDiskDownloadActivity.this.urlInput.getText().toString().trim();
                if (TextUtils.isEmpty(link)) {
                    showToast("请输入分享链接.");
                    return;
                }
                // Without a running download service the click does nothing: no toast and no
                // progress dialog.
                if (DownloadApplication.getInstance().getMyService() == null) {
                    return;
                }
                // Turn an "init?surl=" share address into the short share link form
                Matcher matcher = Pattern.compile("http[s]?://pan\\.baidu\\.com/(wap|share)/init\\?surl=([\\w_\\-=]+)").matcher(link);
                String readyLink = link;
                // Only the surl token is kept, so a link whose query is surl=abc-12 becomes the
                // short form with path s/1abc-12; links that do not match the pattern are sent
                // unchanged.
                if (matcher.find()) {
                    readyLink = "https://pan.baidu.com/s/1" + matcher.group(2);
                }
                // The lambda needs an effectively final copy of the normalised link, which
                // handleResult later passes on to the selection screen.
                final String finalReadylink = readyLink;
                final ProgressDialog progressDialog = ProgressDialog.show(AddNetDiskDownloadActivity.this, null, "正在添加云下载，请稍后...");
                // The request runs on the IO scheduler and both callbacks run on the main thread,
                // so they can touch views and dismiss the dialog directly.
                RetrofitUtil.getApi().add(String.valueOf(GUIManager.getCurrentUser().uid), readyLink,
                        AddNetDiskDownloadActivity.this.pwdInput.getText().toString().trim()).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(model -> {
                            handleResult(finalReadylink, progressDialog, model);
                        }, e -> {
                            handleError(progressDialog, e);
                        });
            }

            // Two codes are checked: model.getCode() of 0 with a non-null body means the call went
            // through, and the body's own code then picks the outcome. Code 200 is an instant
            // transfer, -98 means the share needs a file choice, and any other value is reported
            // as queued. The refresh event is posted for all three inner codes, and the dialog is
            // dismissed on every path.
            private void handleResult(String finalReadylink, ProgressDialog progressDialog, BaseModel<JSONObject> model) {

                String pwd;
                String files;
                JSONObject jsonObject = model.getBody();
                if (model.getCode() == 0 && jsonObject != null) {
                    int code = jsonObject.getIntValue("code");
                    if (code == 200) {
                        showToast("云下载秒下成功，可以去云下载页面下载会本地");
                    } else if (code == -98) {
                        // The share holds several files: open the file selection page
                        String encodedLink = URLEncoder.encode(finalReadylink);
                        pwd = URLEncoder.encode(pwdInput.getText().toString().trim());
                        files = URLEncoder.encode(jsonObject.getJSONArray("files").toJSONString());
                        startActivity("superdownload://baidu_share_select?link=" + encodedLink + "&pwd=" + pwd + "&files=" + files);
                    } else {
                        showToast("添加云下载成功，可以去云下载页面关注下载情况。");
                    }
                    RxBus.getDefault().post(new CloudDownloadRefreshEvent());
                } else {
                    showToast(model.getMessage());
                }
                progressDialog.dismiss();
            }

            // Any failure of the request ends here; dismissing the dialog makes the screen usable
            // again.
            private void handleError(ProgressDialog progressDialog, Throwable e) {
                showToast("添加云下载失败，请稍后再试~");
                progressDialog.dismiss();
            }
        });
        // Setting the text after the listeners are attached fires onTextChanged, so a prefilled
        // non-empty link leaves the button enabled.
        this.urlInput.setText(url);
        this.pwdInput.setText(pwd);
    }

    private void goBack(View v) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_netdisk_download;
    }

    @Keep
    public static void checkAdd(Activity activity, String surl, String pwd) {
        if (MyApplication.getInstance().isVip()) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("superdownload://add_netdisk?link=" + surl + "&pwd=" + pwd)));
        } else {
            new AlertDialog.Builder(activity).setMessage("该功能为会员功能").setTitle((CharSequence) null)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("购买会员", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("superdownload://main?tab=mine")));
                        }
                    })
                    .show();
        }
    }
}
