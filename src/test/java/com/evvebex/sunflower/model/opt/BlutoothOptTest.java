package com.evvebex.sunflower.model.opt;

import static org.junit.Assert.assertEquals;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.dao.Blutooth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The anti-lost settings kept per watch's Bluetooth address. */
@RunWith(RobolectricTestRunner.class)
public class BlutoothOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void aWatchsSettingsAreStoredOncePerAddress() {
        OptSession.parent("王芳");
        BlutoothOpt opt = BlutoothOpt.getInstance();
        opt.updateDataToDb(new Blutooth("AA:BB:CC:DD:EE:01", "小明", Blutooth.CHECK_DISTANCE_5, Blutooth.CHECK_SWITCH_ON));
        opt.updateDataToDb(new Blutooth("AA:BB:CC:DD:EE:02", "小红", Blutooth.CHECK_DISTANCE_5, Blutooth.CHECK_SWITCH_ON));
        opt.updateDataToDb(new Blutooth("AA:BB:CC:DD:EE:01", "小明", Blutooth.CHECK_DISTANCE_15, Blutooth.CHECK_SWITCH_OFF));

        opt.clearDataCache();
        OptSession.fresh();
        assertEquals(2, BlutoothOpt.getInstance().getLocalBlutooths().size());
        assertEquals("小明 1 1", shown(BlutoothOpt.getInstance().findLocalBlutooth("AA:BB:CC:DD:EE:01")));
        assertEquals("小红 0 0", shown(BlutoothOpt.getInstance().findLocalBlutooth("AA:BB:CC:DD:EE:02")));
    }

    private static String shown(Blutooth b) {
        return b.getName() + " " + b.getCheck_distance() + " " + b.getCheck_switch();
    }
}
