package com.example.dwd.myapplication.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.example.dwd.myapplication.activity.AddDownloadActivity;
import com.example.dwd.myapplication.activity.QRLoginActivity;

/** Acts on a scanned QR text: a sign-in code or a download link. */
public class ScanResultHandler {

    private static final String[] DOWNLOAD_PREFIXES = {"http://", "https://", "ftp://", "thunder://", "ed2k://", "magnet:"};

    /** An http(s) URL whose path contains "login" opens QRLoginActivity; a download link opens the add screen; false otherwise. */
    public static boolean handle(Activity activity, String text) {
        // Trimmed once. The trimmed text is what gets matched and passed on.
        String t = text.trim();
        String lower = t.toLowerCase();
        // String.valueOf turns a null path into "null", so this cannot throw. Checked before the
        // prefixes, since an http login link also matches them.
        if (lower.startsWith("http") && String.valueOf(Uri.parse(t).getPath()).toLowerCase().contains("login")) {
            activity.startActivity(new Intent(activity, QRLoginActivity.class).putExtra("loginUrl", t));
            return true;
        }
        for (String prefix : DOWNLOAD_PREFIXES) {
            if (lower.startsWith(prefix)) {
                activity.startActivity(new Intent(activity, AddDownloadActivity.class).putExtra("__url", t));
                return true;
            }
        }
        return false;
    }
}
