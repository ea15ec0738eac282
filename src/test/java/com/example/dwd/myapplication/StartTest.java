package com.example.dwd.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dianping.movieheaven.utils.PreferenceManager;
import com.example.dwd.myapplication.activity.MainActivity;
import com.selnedor.download.DownloadApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown()) return true;
        return false;
    }

    @Test
    public void appStartsOnMainScreenWithServiceBoundAndLoginTip() throws Exception {
        Activity main = AppLauncher.startApp();
        assertTrue(main instanceof MainActivity);
        assertNotNull(DownloadApplication.getInstance().getMyService());
        View root = main.getWindow().getDecorView();
        assertTrue(shows(root, "下载中"));
        assertTrue(shows(root, "已完成"));
        assertTrue(shows(root, "暂无下载任务"));
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(tip.isShowing());
        assertFalse(PreferenceManager.getInstance().getBooleanValue("show_login_tips3", true));
    }
}
