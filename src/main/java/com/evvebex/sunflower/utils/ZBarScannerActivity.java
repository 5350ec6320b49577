package com.evvebex.sunflower.utils;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * QR scanner: reads the camera preview frames until one holds a QR code, then returns its text
 * as "SCAN_RESULT" and its symbol type as "SCAN_RESULT_TYPE" (RESULT_OK). Leaving without a code
 * gives RESULT_CANCELED. Without a camera the screen is shown without a preview.
 */
public class ZBarScannerActivity extends BaseActivity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    /**
     * ZBar's symbol type of a QR code; only QR codes are read.
     */
    private static final int QRCODE = 64;

    private final QRCodeReader mReader = new QRCodeReader();
    private Camera mCamera;
    /**
     * The preview surface while it exists.
     */
    private SurfaceHolder mHolder;
    /**
     * Set once a code is read, so the frames still arriving are not decoded again.
     */
    private boolean mDecoded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.scan);
        // The preview lies under whatever the layout draws over it (the finder frame).
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        ((FrameLayout) findViewById(R.id.body)).addView(preview, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    public void back(View v) {
        finish();
    }

    private void openCamera() {
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            // The camera is missing or held by another app.
            mCamera = null;
        }
        if (mCamera == null) {
            return;
        }
        // The screens are portrait and the back camera's sensor is landscape.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        if (mHolder != null) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            releaseCamera();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mDecoded) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            onDecoded(text);
        }
    }

    /**
     * Reads a QR code from one preview frame in the camera's default NV21 format, whose first
     * width*height bytes are the luminance. Returns the code's text, or null when the frame holds
     * no readable code.
     */
    String decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        try {
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }

    private void onDecoded(String text) {
        mDecoded = true;
        finishWithResult(text);
    }

    private void finishWithResult(String text) {
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text)
                .putExtra("SCAN_RESULT_TYPE", QRCODE));
        finish();
    }
}
