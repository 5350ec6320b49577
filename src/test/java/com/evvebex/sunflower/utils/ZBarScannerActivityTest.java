package com.evvebex.sunflower.utils;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.AddUserActivity;
import com.evvebex.sunflower.activity.AddUserActivityTest;
import com.evvebex.sunflower.activity.contact.AddContactInfoActivity;
import com.evvebex.sunflower.dao.User;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZBarScannerActivityTest {

    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** A preview frame in the camera's NV21 format: luminance plane (black code on white), then chroma. */
    static byte[] frame(String text) throws WriterException {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            int left = (WIDTH - code.getWidth()) / 2;
            int top = (HEIGHT - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        nv21[(top + y) * WIDTH + left + x] = 0;
                    }
                }
            }
        }
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 0x80);
        return nv21;
    }

    /** A camera previewing frames of WIDTH x HEIGHT. */
    static Camera camera() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(WIDTH, HEIGHT);
        camera.setParameters(parameters);
        return camera;
    }

    /** Opens the scanner from the add-contact screen; returns the intent it was started with. */
    static Intent openScanner(AddUserActivity search) {
        AppHarness.tap(search, R.id.scanLinearLayout);
        Intent started = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(ZBarScannerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("contacts", started.getStringExtra("type"));
        return started;
    }

    /** Another parent's code, as 我的二维码 shows it, finds that parent. */
    @Test
    public void readsAQrCodeAndFindsItsUser() throws Exception {
        String other = SERVER.addUser(AppHarness.newPhone(), "123456", "李娜", "parent");
        String code;
        synchronized (SERVER) {
            code = SERVER.users.get(other).get("seid").getAsString();
        }
        AddUserActivity search = AddUserActivityTest.openSearch(AppHarness.newParent("张伟"));
        Intent started = openScanner(search);
        ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, started).setup().get();

        scanner.onPreviewFrame(frame(code), camera());
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(code, result.getStringExtra("SCAN_RESULT"));
        assertEquals(64, result.getIntExtra("SCAN_RESULT_TYPE", 0));

        shadowOf(search).clearNextStartedActivities();
        shadowOf(search).receiveResult(started, Activity.RESULT_OK, result);
        AddContactInfoActivity found = AppHarness.next(search, AddContactInfoActivity.class);
        assertEquals(other, ((User) found.getIntent().getSerializableExtra("mUser")).getId());
    }

    @Test
    public void keepsScanningFramesWithoutACodeAndBackCancels() throws Exception {
        AddUserActivity search = AddUserActivityTest.openSearch(AppHarness.newParent("张伟"));
        ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, openScanner(search))
                .setup().get();

        scanner.onPreviewFrame(frame(null), camera());
        assertFalse(scanner.isFinishing());
        AppHarness.tap(scanner, R.id.back);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());
    }
}
