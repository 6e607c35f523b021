/*
 * Scans for a QR code with the camera and returns the first decoded text to the caller as the
 * "url" extra with RESULT_OK, so callers start it through start with a request code. The camera
 * runs only between onResume and onPause, while a looping scan-frame animation plays over the
 * preview. A torch button switches the flash, and a black view is kept behind the transparent
 * status bar.
 */
package com.welrito.browserz.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.browser.ui.BaseActivity;

import app.util.Utils;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.welrito.browserz.R;
import com.welrito.browserz.view.ScanFrameView;

public class QrCodeScanActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener {
    public boolean torchOn = false;
    public ImageView flashButton;
    public ScanFrameView scanFrameView;
    public QRCodeReaderView qrCodeReaderView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_scan);

        Utils.setStatusBarDarkIcons(this, false);
        Utils.setTransparentStatusBar(this);
        // Show a black view behind the status bar
        ViewGroup decorView = (ViewGroup)getWindow().getDecorView();
        // The view is looked up by its tag so an existing one is reused instead of a second being
        // added; when none exists, a new one is added at the system status bar height.
        View statusBarView = decorView.findViewWithTag("TAG_STATUS_BAR");
        if(statusBarView != null) {
            if (statusBarView.getVisibility() == View.GONE) {
                statusBarView.setVisibility(View.VISIBLE);
            }
            statusBarView.setBackgroundColor(Color.BLACK);
        } else {
            statusBarView = new View(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android")));
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setBackgroundColor(Color.BLACK);
            statusBarView.setTag("TAG_STATUS_BAR");
            decorView.addView(statusBarView);
        }

        flashButton = (ImageView) findViewById(R.id.flash);
        scanFrameView = (ScanFrameView) findViewById(R.id.scan_frame_anim);
        // Loop the scan frame animation
        scanFrameView.animator.setRepeatMode(ValueAnimator.RESTART);
        scanFrameView.animator.setRepeatCount(ValueAnimator.INFINITE);
        scanFrameView.animator.addUpdateListener(scanFrameView.updateListener);
        scanFrameView.animator.setDuration(2000L);
        scanFrameView.animator.start();

        qrCodeReaderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setQRDecodingEnabled(true);
        // Autofocus is triggered again every 3000 ms.
        qrCodeReaderView.setAutofocusInterval(3000L);
        qrCodeReaderView.setPreviewCameraId(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the camera in onPause and starting it again in onResume keeps it released while
        // another screen is in front.
        qrCodeReaderView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        qrCodeReaderView.startCamera();
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The decoded text is returned as it is, without checking that it is a URL, and the screen
        // closes after the first result.
        Intent data = new Intent();
        data.putExtra("url", text);
        setResult(RESULT_OK, data);
        finish();
    }

    public void backClicked(View view) {
        finish();
    }

    public void toggleTorch(View v) {
        // The flag is the only record of the torch state, and the icon is switched to match it on
        // each tap.
        torchOn = !torchOn;
        qrCodeReaderView.setTorchEnabled(torchOn);
        flashButton.setImageResource(torchOn ? R.drawable.ic_flash : R.drawable.ic_flash_off);
    }

    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, QrCodeScanActivity.class);
        context.startActivityForResult(intent, requestCode);
    }
}
