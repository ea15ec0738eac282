/*
 * Checks the feedback screen, where content and contact are both required before anything is sent
 * and a full form posts them with the app's log to the stub server.
 */
package com.example.dwd.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.logan.Logan;
import com.example.dwd.myapplication.activity.FeedbackActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** Before the application reads its base URL. */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void feedbackNeedsContentAndContactThenReachesServerWithLog() throws Exception {
        // The log line is written first, and the posted log parameter must contain it.
        Logan.w("engine log line", 1);
        Activity f = Robolectric.buildActivity(FeedbackActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("superdownload://feedback"))).setup().get();
        EditText content = f.findViewById(R.id.input_content), contact = f.findViewById(R.id.input_contact);
        content.setText("下载卡在99%");
        f.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals("请输入您遇到的问题和联系方式", ShadowToast.getTextOfLatestToast());
        // Clearing the content tests the other half, where a contact alone is refused just as
        // content alone was.
        content.setText("");
        contact.setText("qq 10001");
        f.findViewById(R.id.btn_submit_feedback).performClick();
        assertEquals("请输入您遇到的问题和联系方式", ShadowToast.getTextOfLatestToast());
        // Neither refused tap sent a request.
        assertTrue(StubServer.requests.isEmpty());

        content.setText("下载卡在99%");
        f.findViewById(R.id.btn_submit_feedback).performClick();
        // The submission completes asynchronously, so await polls until the thanks toast appears.
        DownloadTest.await(() -> "您的反馈我们已经收到。".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(f.isFinishing());
        // The feedback post is the first recorded request, as the refused taps sent none.
        StubServer.Request r = StubServer.requests.get(0);
        assertEquals("POST flash/feedback", r.method + " " + r.uri);
        assertEquals("下载卡在99%", r.params.get("content"));
        assertEquals("qq 10001", r.params.get("contact"));
        assertTrue(r.params.get("log").contains("engine log line"));
    }
}
