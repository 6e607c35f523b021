package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the QRCodeReaderView library, which no registry serves. There is no camera here:
 * the preview frames are handed to {@link #onPreviewFrame}, which decodes them with zxing and
 * reports the text and points of a QR code to the listener while decoding is enabled.
 */
public class QRCodeReaderView extends SurfaceView {

    /**
     * Told of each QR code read.
     */
    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    /**
     * The camera: which one, its preview, torch and autofocus.
     */
    public static class Camera {
        public int id;
        public boolean previewing;
        public boolean torch;
        public long autofocusInterval;
    }

    public final Camera camera = new Camera();
    public final QRCodeReader reader = new QRCodeReader();
    public OnQRCodeReadListener listener;
    public boolean decoding;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts the preview. */
    public void startCamera() {
        // This stub only sets a flag, unlike the library, which opens the camera and starts its
        // preview.
        camera.previewing = true;
    }

    /** Stops the preview. */
    public void stopCamera() {
        camera.previewing = false;
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        decoding = enabled;
    }

    public void setAutofocusInterval(long intervalMillis) {
        camera.autofocusInterval = intervalMillis;
    }

    public void setPreviewCameraId(int cameraId) {
        camera.id = cameraId;
    }

    public void setTorchEnabled(boolean enabled) {
        // This stub only records the flag, unlike the library, which switches the camera's torch.
        camera.torch = enabled;
    }

    /**
     * A preview frame as the camera hands it (NV21: the luminance plane first), width by height.
     */
    public void onPreviewFrame(byte[] data, int width, int height) {
        if (!decoding || listener == null) {
            return;
        }
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
        } catch (ReaderException e) {
            return; // no QR code in this frame
        } finally {
            reader.reset();
        }
        ResultPoint[] found = result.getResultPoints();
        PointF[] points = new PointF[found.length];
        for (int i = 0; i < found.length; i++) {
            points[i] = new PointF(found[i].getX(), found[i].getY());
        }
        listener.onQRCodeRead(result.getText(), points);
    }
}
