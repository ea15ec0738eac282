/*
 * Runs a QR scanning screen around a ZXingView, which initView sets up and which the start, stop
 * and destroy callbacks then drive. The class implements QRCodeView.a_2, and the view reports back
 * through the three a(...) methods. A non-empty result vibrates for 200 ms and goes to
 * ScanResultHandler; if it is handled the screen closes, otherwise a toast is shown and
 * zxingView.f() is called. One button alternates between zxingView.j() and k(), keeping its state
 * in its tag. Another opens an image picker, and the picked file's path is passed to zxingView.a.
 */
package com.example.dwd.myapplication.activity;

import android.content.Intent;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.example.dwd.myapplication.R;
import com.example.dwd.myapplication.utils.ScanResultHandler;
import com.example.dwd.myapplication.utils.UriUtils;
import com.dalvolor.base.BaseActivity;
import com.mob.bbssdk.gui.views.TitleBar;

public class QrcodeScanActivity extends BaseActivity implements QRCodeView.a_2 {
    private ZXingView zxingView;
    private TitleBar titleBar;
    private Button flashLightButton;
    private Button photoButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_scan;
    }

    @Override
    public void initView() {
        super.initView();

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle("扫一扫");
        titleBar.setLeftImageResource(R.drawable.bbs_ic_back_white);
        titleBar.setBackgroundResource(R.color.bbs_theme0_statusbar_blue);
        titleBar.setTitleColor(0xffffffff);
        titleBar.getLeftImageView().setOnClickListener(this::onBackClick);

        zxingView = (ZXingView) findViewById(R.id.zxingview);
        zxingView.setDelegate(this);
        flashLightButton = (Button) findViewById(R.id.btn_open_flash_light);
        photoButton = (Button) findViewById(R.id.btn_open_photo);
        // The click handler unboxes this tag as a Boolean, so it must be set before the first
        // click; false means j() is the next call.
        flashLightButton.setTag(false);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == flashLightButton) {
                    Boolean isOpen = (Boolean) flashLightButton.getTag();
                    if (isOpen) {
                        zxingView.k();
                        flashLightButton.setTag(false);
                        flashLightButton.setText("打开闪光灯");
                    } else {
                        zxingView.j();
                        flashLightButton.setTag(true);
                        flashLightButton.setText("关闭闪光灯");
                    }
                } else if (v == photoButton) {
                    //打开相册
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Request code 2222 is the one onActivityResult checks.
                    startActivityForResult(intent, 2222);
                }
            }
        };
        flashLightButton.setOnClickListener(clickListener);
        photoButton.setOnClickListener(clickListener);
    }


    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        zxingView.d();
        zxingView.i();
    }

    @Override
    protected void onStop() {
        super.onStop();
        zxingView.e();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        zxingView.l();
    }

    @Override
    public void a(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);

        boolean handled = ScanResultHandler.handle(this, result);
        if (handled) {
            finish();
        } else {
            showToast("无法处理扫描结果");
            zxingView.f();
        }
    }


    @Override
    public void a(boolean isDark) {
        String tipText = zxingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                zxingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                zxingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void a() {
        showToast("打开相机失败。");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that returns data is used; a null or empty path from UriUtils is
        // skipped.
        if (requestCode == 2222 && resultCode == RESULT_OK && data != null) {
            String picturePath = UriUtils.getPathFromUri(this, data.getData());
            if (!TextUtils.isEmpty(picturePath)) {
                zxingView.a(picturePath);
            }
        }
    }
}
