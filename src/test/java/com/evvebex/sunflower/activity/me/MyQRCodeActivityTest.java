package com.evvebex.sunflower.activity.me;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MyQRCodeActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void showsAQrCodeOfMyCodeWithMyAvatarNameAndRole() throws Exception {
        String id = MeTab.addParent("王芳", "female", "1985-06-15T00:00:00Z");
        synchronized (SERVER) {
            SERVER.images.put("face" + id, MeTab.png(30, 20));
        }
        SERVER.setUserField(id, "avatar_url", "face" + id);
        MyQRCodeActivity screen = MeTab.open(MeTab.login(id), MeTab.MY_QR_CODE, MyQRCodeActivity.class).get();

        assertEquals("王芳", MeTab.text(screen, R.id.parents_info_name));
        assertEquals(screen.getString(R.string.role_parent), MeTab.text(screen, R.id.parents_info_situation));
        assertEquals("IMEI：" + MeTab.phone(id), MeTab.text(screen, R.id.tv_imei));
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.qr_code_pic)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // the code the backend gave the account
        assertEquals(MeTab.serverField(id, "seid"), new QRCodeReader().decode(image).getText());

        final ImageView avatar = (ImageView) screen.findViewById(R.id.avatar_img_qr_code);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Picasso hands its results on in batches after a delay of the (virtual) clock.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Drawable d = avatar.getDrawable();
                return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1;
            }
        });
    }
}
