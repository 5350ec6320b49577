package com.evvebex.sunflower.model.opt;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.dao.SpecialApps;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.SpecialListResponse;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a child's stored white and black lists keep when the server's lists change. */
@RunWith(RobolectricTestRunner.class)
public class SpecialAppsOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void theServersListReplacesOnlyThatChildsAppsAndADeleteMatchesTheDottedId() {
        String me = OptSession.parent("王芳");
        String ming = child(me, "com.tencent.mm 微信 white_list", "com.tencent.qq QQ black_list");
        String hong = child(me, "com.game.fun 游戏 black_list");
        SpecialAppsOpt opt = SpecialAppsOpt.getInstance();
        fetch(opt, ming);
        fetch(opt, hong);
        assertEquals(Arrays.asList("com.tencent.mm 微信 white_list", "com.tencent.qq QQ black_list"),
                shown(opt.findAppListById(ming)));

        // deleted on the server, whose path has underscores, then here by the app's own id
        OptSession.Answer<ResultResponse> deleted = new OptSession.Answer<ResultResponse>();
        opt.deleteSpecialApp(ming, "com.tencent.mm", "white_list", deleted);
        deleted.await();
        assertEquals(1, SERVER.specialApps.get(ming).size());
        assertEquals(Arrays.asList("com.tencent.qq QQ black_list"), shown(opt.findAppListById(ming)));

        // the server's list changed: fetched again, it replaces the child's own and nothing else
        SERVER.specialApps.get(ming).add(app("com.baidu.map 地图 white_list"));
        fetch(opt, ming);
        opt.clearDataCache();
        OptSession.fresh();
        assertEquals(Arrays.asList("com.tencent.qq QQ black_list", "com.baidu.map 地图 white_list"),
                shown(SpecialAppsOpt.getInstance().findAppListById(ming)));
        assertEquals(Arrays.asList("com.game.fun 游戏 black_list"),
                shown(SpecialAppsOpt.getInstance().findAppListById(hong)));
    }

    /** A phone bound to the parent, whose lists on the server hold these apps ("id name type"). */
    private static String child(String parent, String... apps) {
        String child = SERVER.addChildDevice(AppHarness.newPhone() + "0000", "android", AppHarness.newPhone());
        SERVER.bind(parent, child);
        SERVER.specialApps.put(child, new ArrayList<JsonObject>());
        for (String app : apps) {
            SERVER.specialApps.get(child).add(app(app));
        }
        return child;
    }

    private static JsonObject app(String text) {
        String[] parts = text.split(" ");
        JsonObject app = new JsonObject();
        app.addProperty("app_id", parts[0]);
        app.addProperty("app_name", parts[1]);
        app.addProperty("type", parts[2]);
        return app;
    }

    private static void fetch(SpecialAppsOpt opt, String child) {
        OptSession.Answer<SpecialListResponse> fetched = new OptSession.Answer<SpecialListResponse>();
        opt.getSpecialApps(child, fetched);
        fetched.await();
    }

    private static List<String> shown(List<SpecialApps> apps) {
        List<String> shown = new ArrayList<String>();
        for (SpecialApps app : apps) {
            shown.add(app.getApp_id() + " " + app.getApp_name() + " " + app.getType());
        }
        return shown;
    }
}
