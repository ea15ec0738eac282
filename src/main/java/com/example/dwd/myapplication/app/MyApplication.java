package com.example.dwd.myapplication.app;

import android.text.TextUtils;

import com.dianping.logan.Logan;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.example.dwd.myapplication.retrifit.RetrofitUtil;
import com.mob.bbssdk.gui.GUIManager;
import com.selnedor.GlobalConfig;
import com.selnedor.download.DownloadApplication;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The application: sets up the app-wide config and answers sign-in state from the forum SDK. */
public class MyApplication extends DownloadApplication {

    /**
     * Called on OkHttp's worker thread, not the main thread.
     */
    public interface SubmitLogCallback {
        void finish();

        void error(String errorMsg);
    }

    public static MyApplication getInstance() {
        // The cast holds only while this class is the application class.
        return (MyApplication) DownloadApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, because GlobalConfig.init is handed RetrofitUtil.retrofit.
        RetrofitUtil.init(this);
        // 40000 is the patch channel MainActivity and ApplicationInitUtils use; appId is the version sent as "v".
        GlobalConfig.init(this, verisonCode(), 40000, RetrofitUtil.retrofit);
    }

    public boolean isLogin() {
        return GUIManager.isLogin();
    }

    public boolean isVip() {
        GUIManager.User user = GUIManager.getCurrentUser();
        // Signed out counts as not VIP.
        return user != null && user.vip;
    }

    public long userId() {
        GUIManager.User user = GUIManager.getCurrentUser();
        // 0 means signed out.
        return user == null ? 0 : user.uid;
    }

    @Override
    public String token() {
        GUIManager.User user = GUIManager.getCurrentUser();
        // Never null: "" when signed out or when there is no token.
        return user == null || user.token == null ? "" : user.token;
    }

    /** "token#uid" when signed in, else "". */
    @Override
    public String tokenWithInfo() {
        // Token "abc" with uid 42 gives "abc#42".
        return isLogin() ? token() + "#" + userId() : "";
    }

    /** A random id made once per install and kept in preferences. */
    @Override
    public String getPeerid() {
        // An empty stored value counts as missing. The new id is 32 hex characters, with the
        // dashes removed.
        String peerid = PreferenceManager.getInstance().getStringValue("peerid", "");
        if (TextUtils.isEmpty(peerid)) {
            peerid = UUID.randomUUID().toString().replace("-", "");
            PreferenceManager.getInstance().saveString("peerid", peerid);
        }
        return peerid;
    }

    /** Called by reflection from the player: no ads for VIPs or when ads are closed. */
    public boolean showAd(boolean show) {
        // Ads show only if the caller asks and the user is neither VIP nor has closed ads.
        return show && !isVip() && !isCloseAd();
    }

    /** Posts the text, the contact and the log file to the app server; callbacks run off the main thread. */
    public static void generateLogAndSubmit(String content, String contact, SubmitLogCallback callback) {
        // uid is sent as "0" when signed out.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("content", content)
                .addFormDataPart("contact", contact)
                .addFormDataPart("uid", String.valueOf(getInstance().userId()))
                .addFormDataPart("guid", getInstance().getPeerid());
        File log = Logan.getLogFile();
        // The log part is left out until the file exists.
        if (log.exists()) {
            body.addFormDataPart("log", log.getName(), RequestBody.create(MediaType.parse("text/plain"), log));
        }
        Request request = new Request.Builder().url(RetrofitUtil.BASE_URL + "flash/feedback").post(body.build()).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure. A non-2xx reply gets the other message below.
                callback.error("提交失败，请检查网络后重试~");
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    callback.finish();
                } else {
                    callback.error("提交失败，请稍后再试~");
                }
                // Closed on both branches to release the connection.
                response.close();
            }
        });
    }
}
