package com.evvebex.sunflower.model.opt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.dao.Fence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a child's stored fences keep when the server's list changes. */
@RunWith(RobolectricTestRunner.class)
public class FenceOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void aChildsListReplacesOnlyItsOwnFences() {
        OptSession.parent("王芳");
        FenceOpt opt = FenceOpt.getInstance();
        assertTrue(opt.isEmpty("501"));
        opt.updateLocalFenceList("501", fences("501", "{fence_id:'f1',addr:'学校',radius:'200'}",
                "{fence_id:'f2',addr:'家',radius:'100'}"));
        opt.updateLocalFenceList("502", fences("502", "{fence_id:'f3',addr:'公园',radius:'300'}"));
        opt.updateLocalFenceList("501", fences("501", "{fence_id:'f2',addr:'家',radius:'150'}",
                "{fence_id:'f4',addr:'奶奶家',radius:'100'}"));
        opt.deleteLocalFence("f2");

        opt.clearDataCache();
        OptSession.fresh();
        assertFalse(FenceOpt.getInstance().isEmpty("501"));
        assertEquals(Arrays.asList("f4 奶奶家 100"), shown(FenceOpt.getInstance().getLocalFence("501")));
        assertEquals(Arrays.asList("f3 公园 300"), shown(FenceOpt.getInstance().getLocalFence("502")));
    }

    /** Fences as GET /students/{id}/fences gives them, with their owner set as the fence screen does. */
    private static List<Fence> fences(String owner, String... json) {
        List<Fence> fences = new ArrayList<Fence>();
        for (String one : json) {
            Fence fence = OptSession.GSON.fromJson(one, Fence.class);
            fence.setFence_owner(owner);
            fences.add(fence);
        }
        return fences;
    }

    private static List<String> shown(List<Fence> fences) {
        List<String> shown = new ArrayList<String>();
        for (Fence f : fences) {
            shown.add(f.getFence_id() + " " + f.getAddr() + " " + f.getRadius());
        }
        return shown;
    }
}
