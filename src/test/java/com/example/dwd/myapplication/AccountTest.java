/*
 * A Robolectric test that starts the app and checks the forum plugin settings. It confirms that
 * one login-tip dialog shows, then sets a signed-in user and checks that the analytics profile id
 * follows. It also checks that a new MainActivity with the tip flag saved shows no tip, and that
 * the mine button opens the mine page showing the user.
 */
package com.example.dwd.myapplication;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.example.dwd.myapplication.activity.MainActivity;
import com.example.dwd.myapplication.activity.MainMineActivity;
import com.mob.bbssdk.api.APIPlugin;
import com.mob.bbssdk.gui.GUIManager;
import com.umeng.analytics.MobclickAgent;
import com.dianping.movieheaven.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Counts the dialogs Robolectric has recorded as shown whose window displays the login-tip
     * text, judged by StartTest.shows.
     */
    static long loginTips() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> StartTest.shows(d.getWindow().getDecorView(), "去登陆")).count();
    }

    @Test
    public void loginTipLeadsToLoginThenSignedInUserGetsNoTipAndMinePage() throws Exception {
        Activity main = AppLauncher.startApp();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(APIPlugin.isEnablePluginMode());
        assertEquals("http://bbs.forum.example/plugin.php", APIPlugin.getPluginServerUrl());

        assertEquals(1, loginTips());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the tip's positive button alone signs no one in, so no profile id is set yet.
        assertNull(MobclickAgent.profileId);
        GUIManager.User user = new GUIManager.User();
        user.uid = 42;
        user.token = "tk";
        // Setting the current user is what carries the uid, as the decimal string "42", into the
        // analytics profile id.
        GUIManager.setCurrentUser(user);
        assertEquals("42", MobclickAgent.profileId);

        // With this flag saved as true, the new MainActivity built next is expected to show no
        // tip.
        PreferenceManager.getInstance().saveBoolean("show_login_tips3", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, loginTips());

        while (shadowOf(app).getNextStartedActivity() != null) ;
        main.findViewById(R.id.iv_mine).performClick();
        Intent mine = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager checks which activity the intent reaches, even if
        // it is implicit.
        assertEquals(MainMineActivity.class.getName(), app.getPackageManager().resolveActivity(mine, 0).activityInfo.name);
        Activity page = Robolectric.buildActivity(MainMineActivity.class, mine).setup().get();
        assertTrue(StartTest.shows(page.getWindow().getDecorView(), "用户 42"));
    }
}
