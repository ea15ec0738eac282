package com.example.dwd.myapplication;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.dwd.myapplication.activity.SplashActivity;
import com.selnedor.download.MyService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): does the phone's part of starting the app — the server stand-in, the application,
 * the launcher activity through to the activity it opens, the download service, the main looper running a few seconds —
 * then prints the texts on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** The phone's part: the external storage, the startup permissions are granted, splash opens the next screen. */
    public static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        phone();
        // Granted before the splash is created, so its startup checks find them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The next screen is whatever splash starts. Its class is read from the intent rather than
        // fixed here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // The system creates the download service that the app starts and binds.
        MyService service = Robolectric.buildService(MyService.class).create().get();
        // Later bindService calls for MyService connect to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class), service.onBind(null));
        // Three seconds of looper time let startup callbacks and posted work run.
        runLooper(3000);
        return main;
    }

    /** The phone's external storage. */
    public static void phone() {
        ShadowEnvironment.addExternalDir("sdcard");
    }

    /** Runs the main looper for about the given time, letting background threads post to it. */
    public static void runLooper(long millis) throws InterruptedException {
        // Steps of 100 ms. idleFor runs the due main-looper tasks, and the sleep lets real
        // background threads make progress and post.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The app's servers are the stand-in, started before the application reads their address. */
    @BeforeClass
    public static void server() {
        // Runs once per class, before any test creates the application that reads the server
        // address.
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        Activity main = startApp();
        View root = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName());
        printTexts(root);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("== dialog");
            printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        // Max with 1, because a view that has not been laid out has size 0 and createBitmap
        // rejects 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working folder. target/ must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // Skips views that are not visible, together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
