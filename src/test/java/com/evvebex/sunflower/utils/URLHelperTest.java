package com.evvebex.sunflower.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.model.response.UpdateAvatarResponse;
import com.evvebex.sunflower.qnstorage.QNHttpClient;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RetrofitError;
import retrofit.client.Response;

/** What the image loaders get for a stored picture name, a URL or a local path. */
@RunWith(RobolectricTestRunner.class)
public class URLHelperTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void anUploadedPicturesNameLeadsToThePicture() throws Exception {
        AppHarness.newParent("王芳");
        AppHarness.settle();
        byte[] picture = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 2, 3};
        final String[] name = new String[1];
        ClientHttpService.updateImgWithBytes(picture, new NetworkHandler<UpdateAvatarResponse>() {
            @Override
            public void success(UpdateAvatarResponse response, Response ignored) {
                name[0] = response.getImage_url();
            }

            @Override
            public void failure(RetrofitError error) {
                name[0] = "";
            }
        });
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name[0] != null;
            }
        });
        assertArrayEquals(picture, read(QNHttpClient.getInstance().getImageUrl(name[0])));
    }

    @Test
    public void addressesAndLocalPathsAreOpenedAsTheyAre() {
        assertEquals("", URLHelper.getAbsoluteUrl(null));
        assertEquals("http://example.com/a.jpg", URLHelper.getAbsoluteUrl("http://example.com/a.jpg"));
        assertEquals("file:///sdcard/sunflower/a.jpg", URLHelper.getAbsoluteUrl("/sdcard/sunflower/a.jpg"));
        String base = System.getProperty("sunflower.images");
        try {
            System.setProperty("sunflower.images", "http://127.0.0.1:1/images");
            assertEquals("http://127.0.0.1:1/images/a.jpg", URLHelper.getAbsoluteUrl("a.jpg"));
        } finally {
            if (base != null) {
                System.setProperty("sunflower.images", base);
            } else {
                System.clearProperty("sunflower.images");
            }
        }
    }

    private static byte[] read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
