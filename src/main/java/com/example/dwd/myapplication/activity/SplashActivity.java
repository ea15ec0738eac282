package com.example.dwd.myapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Entry point after a restart (DownloadApplication.reStartApp): opens the main screen. */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        // Finished at once, so Back from the main screen does not return here.
        finish();
    }
}
