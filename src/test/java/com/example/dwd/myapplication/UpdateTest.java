/*
 * Tests update checks and remote config against StubServer, whose checkUpdate field is the body
 * returned for each check request. One test launches the app with a newer version and config: it
 * follows the update link, waits for the engine library download, sees the add sheet change and
 * routes to the finished tab. Another forces checks from SettingActivity with no update and with a
 * truncated body. The last feeds AppConfigManager rules directly. The server must be started
 * before the application is created.
 */
package com.example.dwd.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dianping.movieheaven.utils.PreferenceManager;
import com.example.dwd.myapplication.activity.SettingActivity;
import com.selnedor.download.AppConfigManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import androidx.test.platform.app.InstrumentationRegistry;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Scans every shown dialog and returns the first whose window shows text; it returns null when
     * none does.
     */
    static Dialog shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (StartTest.shows(d.getWindow().getDecorView(), text)) return d;
        return null;
    }

    @BeforeClass
    public static void server() {
        StubServer.start(); // before Robolectric creates the application, which reads the base URLs
    }

    @Test
    public void newerVersionShowsUpdateConfigSwitchesStoreModeAndEngineAndFinishLinkOpensFinished() throws Exception {
        // The returned base URL points the engine download at the same server.
        String base = StubServer.start();
        // vcode 40001 is above the app's 40000 (the vcode sent on the first request), so an update
        // dialog appears. The config turns storeMode on and offers engine version 400001 from base
        // + "test.txt".
        StubServer.checkUpdate = "{code:0,body:{update:{vcode:40001,downloadurl:'https://www.lanzou.example/flash',updateInfo:'修复若干问题',size:'12M'},"
                + "config:{storeMode:[{value:true}],newDownloadEngineConfig:[{value:{engineVersion:400001,engineUrl_:'" + base + "test.txt'}}]}}}";
        Activity main = AppLauncher.startApp();
        assertEquals("40000", StubServer.requests.get(0).params.get("vcode"));
        AlertDialog update = (AlertDialog) shown("修复若干问题");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work is posted, so the main looper is idled before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("https://www.lanzou.example/flash"), shadowOf(main).getNextStartedActivity().getData());

        // The engine library is fetched, its version and path kept for the next start, a restart offered.
        AppLauncher.runLooper(3000);
        assertEquals(400001, (int) PreferenceManager.getInstance().getIntegerValue("newCurrentEngineVersion_", 0));
        assertTrue(new File(PreferenceManager.getInstance().getStringValue("newCurrentEnginePath_", "")).isFile());
        assertNotNull(shown("已加载最新下载引擎，是否立马重启生效?"));

        main.findViewById(R.id.iv_add).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // With storeMode on, the add sheet hides this entry.
        assertEquals(View.GONE, sheet.findViewById(R.id.layout_add_baidu_netdisk).getVisibility());
        sheet.dismiss();

        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        // A new intent with tab=downlist&secTag=finish moves the pager from page 0 to page 1.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
                new Intent(Intent.ACTION_VIEW, Uri.parse("superdownload://main?tab=downlist&secTag=finish")));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void forcedCheckTellsNoUpdateAndFailedRequestShowsNothing() throws Exception {
        // With no update body, the forced check must end in the 暂无新版本 toast.
        StubServer.checkUpdate = null;
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.layoutCheckUpdate).performClick();
        AppLauncher.runLooper(1500);
        assertEquals("暂无新版本", ShadowToast.getTextOfLatestToast());

        // This body is truncated JSON.
        StubServer.checkUpdate = "{code:0,body:";
        ShadowToast.reset();
        // The dialog from before the click is kept, so assertSame proves that no new dialog
        // appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.layoutCheckUpdate).performClick();
        AppLauncher.runLooper(1500);
        // The request still went out, so the silence comes from the failed parse, not from a
        // skipped call.
        assertEquals("flash/checkUpdate", StubServer.requests.get(StubServer.requests.size() - 1).uri);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void configRulesPickByPriorityVersionAndChannel() {
        // App version 40000, channel "download".
        AppConfigManager.getInstance().update(JSON.parseObject("{storeMode:[{version:'>40000',value:true},{version:'<40000',value:true},"
                + "{version:'=40001',value:true},{version:'40000',value:true},{channel:['google'],value:true}],"
                + "showYunDown:[{priority:1,version:'>=40000',channel:['download'],value:false},{priority:2,version:'<=40000',value:true}]}"));
        // The test expects no storeMode rule to apply at version 40000 and channel download: not
        // >, < or =40001, not the bare '40000', and not the google channel.
        assertFalse(AppConfigManager.getInstance().storeMode());
        // Both showYunDown rules match 40000, and the test expects the priority-2 rule's true to
        // win over priority 1's false.
        assertTrue(AppConfigManager.getInstance().getValue("showYunDown", false));
    }
}
