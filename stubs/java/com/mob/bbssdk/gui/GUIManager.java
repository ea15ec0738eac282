/* Stand-in for the forum SDK's GUIManager: sign-in is a service not rebuilt (signed out and unpaid
 * unless a test calls setCurrentUser); the cache calls work on the app's cache dir. */
package com.mob.bbssdk.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnedor.download.DownloadApplication;

import java.io.File;
import java.util.Locale;

public class GUIManager {

    public interface LoginListener {
        void OnLoggedIn();

        void OnCancel();
    }

    public interface ClearCacheListener {
        void CacheCleared();
    }

    public static class User {
        public long uid;
        public String token;
        public boolean vip;
    }

    private static User currentUser;
    private static LoginListener openLogin;

    /** For tests: null = signed out; signing in completes a login left open. */
    public static void setCurrentUser(User user) {
        currentUser = user;
        if (user != null && openLogin != null) {
            openLogin.OnLoggedIn();
            openLogin = null;
        }
    }

    public static User getCurrentUser() {
        return currentUser;
    }

    public static boolean isLogin() {
        return currentUser != null;
    }

    /** There is no sign-in screen: a signed-in user is reported at once, else the login stays open for setCurrentUser. */
    public static void showLogin(Context context, LoginListener listener) {
        if (isLogin()) {
            listener.OnLoggedIn();
        } else {
            openLogin = listener;
        }
    }

    /** Empties the cache dir on a worker thread, then calls back on the main thread. */
    public static void clearCache(ClearCacheListener listener) {
        new Thread(() -> {
            clear(cacheDir());
            new Handler(Looper.getMainLooper()).post(listener::CacheCleared);
        }).start();
    }

    public static String getCacheSizeText() {
        long bytes = size(cacheDir());
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", bytes / 1024.0);
        }
        if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fG", bytes / (1024.0 * 1024 * 1024));
    }

    private static File cacheDir() {
        return DownloadApplication.getAppInstance().getCacheDir();
    }

    private static long size(File f) {
        if (f.isFile()) {
            return f.length();
        }
        long sum = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                sum += size(c);
            }
        }
        return sum;
    }

    private static void clear(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                clear(c);
                c.delete();
            }
        }
    }
}
