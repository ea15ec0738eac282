/*
 * Confirms a login at the URL given in the loginUrl parameter by sending the SDK's access token to
 * it. initView sends users who are not logged in to the login screen and closes this one. btnLogin
 * accepts the URL only if its scheme, host and port match the app's base URL, then appends the
 * token and sends an asynchronous GET with OkHttp. A JSON reply whose code is 0 closes the screen
 * with a success toast; any other reply, or a network failure, shows a failure toast. OkHttp
 * callbacks run off the main thread, so their toasts go through showToastOnUiThread.
 */
package com.example.dwd.myapplication.activity;

import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.retrifit.RetrofitUtil;
import com.dalvolor.base.BaseActivity;
import com.mob.bbssdk.gui.GUIManager;
import com.mob.bbssdk.impl.BBSSDKCache;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class QRLoginActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_login;
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        // Both listener bodies are empty, so the activity finishes whether or not the login
        // succeeds.
        if (!GUIManager.isLogin()) {
            GUIManager.showLogin(QRLoginActivity.this, new GUIManager.LoginListener() {

                @Override
                public void OnLoggedIn() {

                }

                @Override
                public void OnCancel() {

                }
            });
            showToast("您还未登录，请先登录哦~");
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnLogin) {
            String loginUrl = getQueryParameter("loginUrl");
            // The token goes only to the app's own server: same scheme, host and port as its base URL.
            HttpUrl server = HttpUrl.parse(RetrofitUtil.BASE_URL), target = HttpUrl.parse(loginUrl);
            // A missing or unparsable loginUrl gives a null target and is rejected, as is one that
            // differs from the base URL only in scheme (http vs https) or port.
            if (target == null || !target.scheme().equals(server.scheme()) || !target.host().equals(server.host()) || target.port() != server.port()) {
                showToast("登录失败");
                return;
            }
            Uri loginUri = Uri.parse(loginUrl);
            // appendQueryParameter encodes the token and keeps any query parameters already in
            // loginUrl.
            loginUri = loginUri.buildUpon().appendQueryParameter("token", BBSSDKCache.getCacheInstance().getAccessToken()).build();
            Request request = new Request.Builder().url(loginUri.toString()).build();
            OkHttpClient okHttpClient = new OkHttpClient();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showToastOnUiThread("登录失败,请重试~");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    JSONObject jsonObject = null;
                    try {
                        // The body can be read only once; its text goes straight to the JSON
                        // parser.
                        jsonObject = JSON.parseObject(response.body().string());
                    } catch (JSONException e) {
                        // An error page or other non-JSON reply counts as a failed login.
                    }
                    if (jsonObject != null && jsonObject.getIntValue("code") == 0) {
                        showToastOnUiThread("登录成功");
                        finish();
                    } else {
                        showToastOnUiThread("登录失败");
                    }
                }
            });

        } else if (v.getId() == R.id.btnCancel) {
            finish();
        }
    }

    /**
     * Needed because OkHttp delivers onFailure and onResponse on a background thread.
     */
    private void showToastOnUiThread(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }
}
