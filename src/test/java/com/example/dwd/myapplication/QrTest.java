/*
 * Tests the QR scanner through four paths: the camera permission prompt, a link read from a picked
 * picture and passed to the add screen, login codes handled through QRLoginActivity with the
 * signed-in user's token, and inputs the scanner refuses. png draws real QR images, which native
 * graphics mode makes possible by giving real bitmap pixels and PNG compression. pick feeds an
 * image through the gallery result path, and open creates whatever activity a recorded intent
 * points to. logins sums up the qrlogin requests the stub server recorded.
 */
package com.example.dwd.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;

import com.example.dwd.myapplication.activity.AddDownloadActivity;
import com.example.dwd.myapplication.activity.QRLoginActivity;
import com.example.dwd.myapplication.activity.QrcodeScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mob.bbssdk.gui.GUIManager;
import com.selnedor.download.DownloadApplication;
import com.selnedor.download.DownloadModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrTest {

    @BeforeClass
    public static void server() {
        StubServer.start(); // before Robolectric creates the application, which reads the server's address
    }

    /** A PNG of the text as a QR code, or a blank picture for null. */
    static byte[] png(String text) throws Exception {
        // The 240 by 240 bitmap is filled white first, so pixels the matrix leaves unset stay
        // white around the code.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffffffff);
        if (text != null) {
            // The matrix has the same 240 by 240 size, so each set cell maps to one black pixel.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < 240; y++) for (int x = 0; x < 240; x++) if (m.get(x, y)) bitmap.setPixel(x, y, 0xff000000);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Taps the photo button and hands back the bytes as the gallery's picked image. */
    static void pick(Activity scan, byte[] image) {
        // The photo button must start an ACTION_PICK request, whose result is then supplied with a
        // content URI.
        scan.findViewById(R.id.btn_open_photo).performClick();
        Intent req = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, req.getAction());
        // The URI ends in the image's byte length, so images of different sizes get different
        // addresses.
        Uri uri = Uri.parse("content://media/external/images/media/" + image.length);
        // Registering the stream lets the activity open the URI through its content resolver and
        // read these bytes.
        shadowOf(scan.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(scan).receiveResult(req, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The system's part: the activity an intent resolves to, created. */
    static Activity open(Intent intent) throws Exception {
        // An explicit component is used as is. Otherwise the package manager resolves the intent,
        // and a resolve that finds nothing throws.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup takes the activity through create, start and resume with the intent, so the checks
        // see it on screen.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void qrButtonAsksCameraThenPictureLinkIsAddedAsTask() throws Exception {
        // StubServer.start returns the server's base address, and test.txt on it is the link the
        // QR code carries.
        String link = StubServer.start() + "test.txt";
        Activity main = AppLauncher.startApp();
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        String[] camera = {Manifest.permission.CAMERA};
        // Denied: the code's message and the app's settings screen.
        main.findViewById(R.id.iv_left_qr).performClick();
        // The QR icon asks for the camera with request code 110. Nothing answers the request in
        // the test, so the result is delivered by hand.
        assertEquals(110, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(110, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用缺少必要的权限"));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Allowed: the scanner opens.
        main.findViewById(R.id.iv_left_qr).performClick();
        main.onRequestPermissionsResult(110, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        Activity scan = open(shadowOf(app).getNextStartedActivity());
        assertTrue(scan instanceof QrcodeScanActivity);

        // Scanning the picture must close the scanner and open the add screen with the link filled
        // in.
        pick(scan, png(link));
        assertTrue(scan.isFinishing());
        Activity add = open(shadowOf(app).getNextStartedActivity());
        assertTrue(add instanceof AddDownloadActivity);
        assertEquals(link, ((EditText) add.findViewById(R.id.add_input)).getText().toString());
        add.findViewById(R.id.add_btn).performClick();
        AppLauncher.runLooper(1000);
        assertEquals("添加下载成功.", ShadowToast.getTextOfLatestToast());
        boolean added = false;
        // Any stored task with this URL proves the add.
        for (DownloadModel m : DownloadApplication.getInstance().getBoxStore().boxFor(DownloadModel.class).getAll()) {
            added |= link.equals(m.getUrl());
        }
        assertTrue(added);
    }

    @Test
    public void loginCodeSignsInThroughServerOnlyWhenSignedIn() throws Exception {
        // sid 42 is the value the logins record must show.
        String url = StubServer.start() + "qrlogin?sid=42";
        Activity scan = Robolectric.buildActivity(QrcodeScanActivity.class).setup().get();
        ((QrcodeScanActivity) scan).a(url);
        // Handing the URL to the scanner must start QRLoginActivity, and that intent is opened
        // several times below under different users.
        Intent login = shadowOf(scan).getNextStartedActivity();
        assertEquals(QRLoginActivity.class.getName(), login.getComponent().getClassName());
        // Signed out: sent to sign in, nothing reaches the server.
        assertTrue(open(login).isFinishing());
        assertEquals("您还未登录，请先登录哦~", ShadowToast.getTextOfLatestToast());
        // Cancel closes.
        GUIManager.User user = new GUIManager.User();
        user.token = "tk1";
        GUIManager.setCurrentUser(user);
        Activity cancelled = open(login);
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertTrue(cancelled.isFinishing());
        // Cancel sends nothing to the stub.
        assertEquals("[]", logins());
        // Confirm: the GET with the token reaches the server and the screen closes.
        Activity confirm = open(login);
        assertFalse(confirm.isFinishing());
        confirm.findViewById(R.id.btnLogin).performClick();
        // The reply arrives asynchronously, so the looper runs in 100 ms steps, up to 3 seconds,
        // until the success toast shows.
        for (int i = 0; i < 30 && !"登录成功".equals(ShadowToast.getTextOfLatestToast()); i++) AppLauncher.runLooper(100);
        assertTrue(confirm.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("[GET 42 tk1]", logins());
        // A reply that is no JSON is a failed login.
        open(new Intent(login).putExtra("loginUrl", url.replace("qrlogin?sid=42", "test.txt"))).findViewById(R.id.btnLogin).performClick();
        // The same polling waits for the failure toast, since test.txt is served but is not JSON.
        for (int i = 0; i < 30 && !"登录失败".equals(ShadowToast.getTextOfLatestToast()); i++) AppLauncher.runLooper(100);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // A code for another host never gets the token.
        open(new Intent(login).putExtra("loginUrl", url.replace("127.0.0.1", "localhost").replace("sid=42", "sid=43"))).findViewById(R.id.btnLogin).performClick();
        // Two seconds give any request time to arrive. The record still holds only the first
        // login, so the localhost code with sid 43 sent nothing with the token.
        AppLauncher.runLooper(2000);
        assertEquals("[GET 42 tk1]", logins());
        // Clears the user so later tests start signed out.
        GUIManager.setCurrentUser(null);
    }

    /**
     * Appends each recorded qrlogin request as method, sid and token, with no separator between
     * requests. One request gives [GET 42 tk1], and none gives [].
     */
    static String logins() {
        StringBuilder b = new StringBuilder();
        for (StubServer.Request r : StubServer.requests) {
            if (r.uri.equals("qrlogin")) b.append(r.method).append(' ').append(r.params.get("sid")).append(' ').append(r.params.get("token"));
        }
        return "[" + b + "]";
    }

    @Test
    public void unreadablePicturesAndRefusedTextsKeepScanning() throws Exception {
        Activity scan = Robolectric.buildActivity(QrcodeScanActivity.class).setup().get();
        // A blank picture and bytes that are no picture are both picked without a toast, as the
        // count of one below shows.
        pick(scan, png(null));
        pick(scan, "not a picture".getBytes());
        ((QrcodeScanActivity) scan).a("just some words");
        assertEquals("无法处理扫描结果", ShadowToast.getTextOfLatestToast());
        // Only the toast for the plain text was shown.
        assertEquals(1, ShadowToast.shownToastCount());
        // No activity was started, and the scanner stays open for another try.
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
    }
}
