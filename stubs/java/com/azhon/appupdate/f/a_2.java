/* Stand-in for the update library's DownloadManager (obfuscated names as the callers use them): o()
 * shows the version info in an AlertDialog and hands the choice to the configuration's listener,
 * which downloads through the app's own path; without a listener it only keeps the values. */
package com.azhon.appupdate.f;

import android.app.Activity;
import android.app.AlertDialog;

public class a_2 {
    private final Activity activity;
    private String apkName;
    private String apkUrl;
    private int smallIcon;
    private String description;
    private String apkSize;
    private com.azhon.appupdate.b.a_2 config = new com.azhon.appupdate.b.a_2();
    private int versionCode;
    private String downloadPath;
    private String authorities;

    private a_2(Activity activity) {
        this.activity = activity;
    }

    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    public a_2 b(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public a_2 a(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public a_2 b(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public a_2 e(String description) {
        this.description = description;
        return this;
    }

    public a_2 f(String apkSize) {
        this.apkSize = apkSize;
        return this;
    }

    public a_2 a(com.azhon.appupdate.b.a_2 config) {
        this.config = config;
        return this;
    }

    public a_2 a(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public a_2 c(String downloadPath) {
        this.downloadPath = downloadPath;
        return this;
    }

    public a_2 g(String authorities) {
        this.authorities = authorities;
        return this;
    }

    /** Shows the update dialog; a forced update has no cancel button. */
    public void o() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(description + "\n" + apkSize)
                .setCancelable(!config.force)
                .setPositiveButton("升级", (d, w) -> click(0));
        if (!config.force) {
            builder.setNegativeButton("取消", (d, w) -> click(1));
        }
        builder.show();
    }

    private void click(int id) {
        if (config.listener != null) {
            config.listener.onButtonClick(id);
        }
    }
}
