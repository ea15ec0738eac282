/*
 * Tests the cloud-download flow against the stub server. The add sheet's netdisk entry is gated on
 * VIP status and leads to a share-link form, and a successful add opens a file browser for that
 * share from which a chosen file is sent back. tap clicks and then runs the looper long enough for
 * the stub's reply, answer clicks a button on the latest dialog, and last reads the newest
 * recorded request. A separate test checks that the result transformer passes a body through and
 * then completes.
 */
package com.example.dwd.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dianping.movieheaven.busEvent.RxBus;
import com.example.dwd.myapplication.retrifit.BaseModel;
import com.example.dwd.myapplication.retrifit.RetrofitUtil;
import com.google.gson.Gson;
import com.mob.bbssdk.gui.GUIManager;
import com.mob.bbssdk.gui.views.TitleBar;
import com.selnedor.videoview.CloudDownloadRefreshEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetdiskTest {

    static final String LINK = "https://pan.baidu.com/s/1stubShare"; // the share in stubs/server/netdisk_share.json

    static void tap(View v) throws Exception {
        v.performClick();
        // One second of looper time lets a request made by the click come back and be shown before
        // the next check.
        AppLauncher.runLooper(1000);
    }

    static void answer(int button) throws Exception {
        // Reads the latest dialog, so it must be called right after that dialog appears.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }

    @Test
    public void resultTransformerCompletesAfterTheBody() throws Exception {
        List<Object> seen = new ArrayList<>();
        // Gson accepts the unquoted keys and single quotes here, and code 0 must make the
        // transformer emit the body.
        BaseModel<Object> model = new Gson().fromJson("{code:0,body:'x'}", BaseModel.class);
        // Errors land in the same list, so the exact list below rules out an error as well as a
        // missing completion.
        Observable.just(model).compose(RetrofitUtil.resultTransformer()).subscribe(seen::add, seen::add, () -> seen.add("done"));
        AppLauncher.runLooper(500);
        assertEquals(List.of("x", "done"), seen);
    }

    static StubServer.Request last() {
        // Throws when nothing has been recorded.
        return StubServer.requests.get(StubServer.requests.size() - 1);
    }

    @BeforeClass
    public static void server() {
        StubServer.start(); // before Robolectric creates the application, which reads the base URLs
    }

    @Test
    public void sharedFilesAreListedAndChosenFileIsAddedAfterVipCheck() throws Exception {
        // The update-check reply turns showYunDown on, so the add sheet offers the netdisk entry.
        StubServer.checkUpdate = "{code:0,body:{config:{showYunDown:[{value:true}]}}}";
        Activity main = AppLauncher.startApp();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;

        // Not a VIP: the add sheet's netdisk entry offers the membership instead.
        main.findViewById(R.id.iv_add).performClick();
        // With no signed-in VIP user, the entry raises a dialog whose positive button opens the
        // mine tab.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_link_netdisk));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("superdownload://main?tab=mine", shadowOf(app).getNextStartedActivity().getDataString());

        // The signed-in VIP user carries uid 7 and token tk, the values the add request must send.
        GUIManager.User user = new GUIManager.User();
        user.uid = 7;
        user.token = "tk";
        user.vip = true;
        GUIManager.setCurrentUser(user);
        main.findViewById(R.id.iv_add).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_link_netdisk));
        Activity add = QrTest.open(shadowOf(app).getNextStartedActivity());
        EditText link = add.findViewById(R.id.add_input);
        EditText pwd = add.findViewById(R.id.add_input_pwd);
        View addButton = add.findViewById(R.id.add_btn);
        // The add button is disabled while the link field is empty.
        assertFalse(addButton.isEnabled());
        link.setText(LINK);
        pwd.setText("abcd");
        List<Object> events = new ArrayList<>();
        RxBus.getDefault().toObserverable(CloudDownloadRefreshEvent.class).subscribe(events::add);
        tap(addButton);
        // Exactly one refresh event is posted for the add.
        assertEquals(1, events.size());
        StubServer.Request r = last();
        assertEquals("netdisk/add", r.uri);
        assertEquals("7", r.params.get("uid"));
        assertEquals("tk", r.params.get("token"));
        // Only the length of sign is checked, 64 characters, and not its value.
        assertEquals(64, r.params.get("sign").length());

        // The share's top level, then a folder browsed on the server, then one file added.
        Activity select = QrTest.open(shadowOf(app).getNextStartedActivity());
        View root = select.getWindow().getDecorView();
        assertTrue(StartTest.shows(root, "视频") && StartTest.shows(root, "readme.txt"));
        RecyclerView list = select.findViewById(R.id.listView);
        list.getChildAt(0).performClick(); // a second tap while it loads is dropped
        tap(list.getChildAt(0));
        // fs_id 100 is the folder tapped at the top of the share.
        assertEquals("100", last().params.get("fs_id"));
        assertTrue(StartTest.shows(root, "movie.mp4") && StartTest.shows(root, "10.00MB"));
        assertFalse(StartTest.shows(root, "readme.txt"));
        tap(list.getChildAt(0));
        // Tapping movie.mp4 raises a confirm dialog, and its positive button sends the file's
        // fs_id, 101, as a JSON array.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("netdisk/selectFiles", last().uri);
        assertEquals("[\"101\"]", last().params.get("fsids"));
        assertEquals("添加云下载成功，可以去云下载页面关注下载情况。", ShadowToast.getTextOfLatestToast());
        // The title bar's back arrow leaves the folder and shows the top level again.
        tap(((TitleBar) select.findViewById(R.id.title_bar)).getLeftImageView());
        assertTrue(StartTest.shows(root, "readme.txt"));

        // The server's refusals and the empty link.
        pwd.setText("wrong");
        // The same form is reused after the file browser, and a wrong code and an unknown link
        // each come back as the server's refusal toast.
        tap(addButton);
        assertEquals("提取码错误", ShadowToast.getTextOfLatestToast());
        link.setText(LINK + "x");
        tap(addButton);
        assertEquals("分享链接不存在或已失效", ShadowToast.getTextOfLatestToast());
        // The request count is taken before the blank link, so the check below proves no request
        // was sent for it.
        int sent = StubServer.requests.size();
        // A link of spaces counts as empty.
        link.setText("  ");
        tap(addButton);
        assertEquals("请输入分享链接.", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, StubServer.requests.size());
    }
}
