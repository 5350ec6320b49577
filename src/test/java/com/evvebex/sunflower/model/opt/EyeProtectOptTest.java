package com.evvebex.sunflower.model.opt;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.dao.EyeProtect;
import com.evvebex.sunflower.dao.EyeProtectDao;
import com.evvebex.sunflower.model.response.EyesProtectResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The eye protection of a child: fetched and changed on the server, one stored row per child. */
@RunWith(RobolectricTestRunner.class)
public class EyeProtectOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void theServersAnswerReplacesTheChildsOneRow() {
        String me = OptSession.parent("王芳");
        String ming = SERVER.addChildDevice(AppHarness.newPhone() + "0000", "android", AppHarness.newPhone());
        String hong = SERVER.addChildDevice(AppHarness.newPhone() + "0000", "android", AppHarness.newPhone());
        SERVER.bind(me, ming);
        SERVER.bind(me, hong);
        EyeProtectOpt opt = EyeProtectOpt.getInstance();
        OptSession.Answer<EyesProtectResponse> fetched = new OptSession.Answer<EyesProtectResponse>();
        opt.getNetworkEyeProtect(hong, fetched);
        fetched.await();
        fetched = new OptSession.Answer<EyesProtectResponse>();
        opt.getNetworkEyeProtect(ming, fetched);
        fetched.await();
        assertEquals("false 30 10", shown(opt.findEyeProtectByOwner(ming)));

        OptSession.Answer<EyesProtectResponse> changed = new OptSession.Answer<EyesProtectResponse>();
        opt.updateNetworkEyeProtect(ming, new EyeProtect(true, 45, 15, ming, null), changed);
        changed.await();
        assertEquals(45, SERVER.eyesProtect.get(ming).get("use_time").getAsInt());

        opt.clearDataCache();
        OptSession.fresh();
        assertEquals("true 45 15", shown(EyeProtectOpt.getInstance().findEyeProtectByOwner(ming)));
        assertEquals("false 30 10", shown(EyeProtectOpt.getInstance().findEyeProtectByOwner(hong)));
        assertEquals(1, OptSession.db().getEyeProtectDao().queryBuilder()
                .where(EyeProtectDao.Properties.Owner_id.eq(ming)).count());
    }

    private static String shown(EyeProtect eye) {
        return eye.getEnable() + " " + eye.getUse_time() + " " + eye.getRest_time();
    }
}
