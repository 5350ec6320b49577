package com.evvebex.sunflower.utils;

import static org.junit.Assert.assertEquals;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.retrofit.RestError;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

/** The message of a failed REST call when the server's answer has no msg (the login screen's tests show msg and the network text). */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void withoutTheServersMessageTheToastFallsBackToItsErrorThenToTheStatusLine() {
        CommonUtils.networkCommonOnfailure(RuntimeEnvironment.getApplication(),
                httpError(500, "Internal Server Error", "{\"code\":500,\"msg\":\"\",\"error\":\"数据库忙\"}"));
        assertEquals("数据库忙", ShadowToast.getTextOfLatestToast());
        CommonUtils.networkCommonOnfailure(RuntimeEnvironment.getApplication(),
                httpError(502, "Bad Gateway", "<html>502 Bad Gateway</html>"));
        assertEquals("502 Bad Gateway", ShadowToast.getTextOfLatestToast());
        // a detached screen has no context, and a failed image upload reports no error
        CommonUtils.networkCommonOnfailure(null, null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_isnot_available),
                ShadowToast.getTextOfLatestToast());
    }

    private static RetrofitError httpError(int status, String reason, String body) {
        String url = "http://127.0.0.1:1/v2/index.php/users/me";
        Response response = new Response(url, status, reason, Collections.<Header>emptyList(),
                new TypedByteArray("application/json", body.getBytes(StandardCharsets.UTF_8)));
        return RetrofitError.httpError(url, response, new GsonConverter(new Gson()), RestError.class);
    }
}
