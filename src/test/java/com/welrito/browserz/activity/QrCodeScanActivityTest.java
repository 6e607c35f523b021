/*
 * Tests the QR scanner screen by starting it for a result the way a caller does, then feeding its
 * reader view synthetic camera frames and clicking its torch and back buttons. start launches from
 * a bare activity, takes the intent that was started and builds the scanner from it, so the
 * scanner sees the same extras. frame renders a ZXing-encoded code into a luminance plane of the
 * kind a camera preview delivers. Only a frame holding a decodable code may finish the scanner,
 * with the decoded text returned as the "url" extra.
 */
package com.welrito.browserz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welrito.browserz.R;
import com.welrito.browserz.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QrCodeScanActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Starts the scanner as the home page does, for request 102. */
    private QrCodeScanActivity start() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        QrCodeScanActivity.start(home, 102);
        // This holds only what was launched through startActivityForResult, so the request code
        // check below proves start used that path.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        return Robolectric.buildActivity(QrCodeScanActivity.class, started.intent).setup().get();
    }

    /** A camera frame's luminance plane showing a QR code of the text, or a blank one. */
    private static byte[] frame(String text, int size) throws Exception {
        byte[] frame = new byte[size * size];
        // A null text gives an all-clear BitMatrix, i.e. a frame with no code in it; otherwise the
        // code is encoded to fill size by size pixels.
        BitMatrix code = text == null ? new BitMatrix(size) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Set modules become 0 (dark) and clear ones 255 (light), row by row: with size
                // 200, pixel (3, 2) goes to index 2 * 200 + 3 = 403.
                frame[y * size + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    @Test
    public void scannedUrlIsReturned() throws Exception {
        QrCodeScanActivity activity = start();
        // The preview has to be running by the time the activity is set up, or frames would not be
        // decoded.
        assertTrue(activity.qrCodeReaderView.camera.previewing);
        // The blank frame decodes to nothing, so the scanner must stay open.
        activity.qrCodeReaderView.onPreviewFrame(frame(null, 200), 200, 200);
        assertFalse(activity.isFinishing());

        // The query string in the text must come back unchanged as the result extra.
        activity.qrCodeReaderView.onPreviewFrame(frame("http://example.com/page?q=1", 200), 200, 200);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("http://example.com/page?q=1", shadowOf(activity).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void torchButtonFlipsTorchAndIcon() {
        QrCodeScanActivity activity = start();
        ImageView flash = activity.findViewById(R.id.flash);
        // The first click turns the torch on and shows the flash icon; the second turns it off and
        // shows the off icon.
        flash.performClick();
        assertTrue(activity.qrCodeReaderView.camera.torch);
        assertEquals(R.drawable.ic_flash, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertFalse(activity.qrCodeReaderView.camera.torch);
        assertEquals(R.drawable.ic_flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void backClosesWithNoResult() {
        QrCodeScanActivity activity = start();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Back ends the scan as canceled with no result intent at all, so the caller gets no URL.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
