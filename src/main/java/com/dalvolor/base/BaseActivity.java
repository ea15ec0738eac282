/*
 * Gives each screen a fixed start-up order. onCreate runs onBeforeSetContentLayout, applies the
 * full-screen flag when fullScreen() returns true, sets the layout from getLayoutId(), then calls
 * initView() and initData(). Subclasses override these hooks instead of onCreate. Routes open as
 * ACTION_VIEW intents, and query values are read through BaseFragment's shared static helper.
 */
package com.dalvolor.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

/** Base screen: builds its layout, then calls initView() and initData(). */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onBeforeSetContentLayout();
        // The flag is set before setContentView so the window is already full screen when the
        // layout first appears.
        if (fullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A layout id of 0 skips setContentView, for screens that build their content another way.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected void onBeforeSetContentLayout() {
    }

    protected boolean fullScreen() {
        return false;
    }

    public void initView() {
    }

    public void initData() {
    }

    public void onClick(View v) {
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** Opens a route such as superdownload://add. */
    public void startActivity(String route) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(route)));
    }

    protected String getQueryParameter(String name) {
        return BaseFragment.getQueryParameter(getIntent(), name);
    }
}
