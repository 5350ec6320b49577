package com.evvebex.sunflower.model.opt;

import static org.junit.Assert.assertEquals;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.dao.SpecialNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a child's stored numbers keep when the server's list changes or one number is edited. */
@RunWith(RobolectricTestRunner.class)
public class SpecialNumberOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void aChildsListReplacesOnlyItsOwnNumbersAndAnEditReplacesOneNumber() {
        OptSession.parent("王芳");
        SpecialNumberOpt opt = SpecialNumberOpt.getInstance();
        opt.updateLocalSpecialNumberList("501", numbers("501", "71 爸爸 13800000001", "72 妈妈 13800000002"));
        opt.updateLocalSpecialNumberList("502", numbers("502", "73 爷爷 13800000003"));
        opt.updateLocalSpecialNumberList("501", numbers("501", "72 妈妈 13800000002", "74 老师 13800000004"));
        // the server's answer to an edit, tagged with the child as the edit screen does
        opt.editLocalSpecialNumber(numbers("501", "74 王老师 13900000004").get(0));
        // one that is not stored here is left alone
        opt.deleteLocalSpecialNumber("73x");
        opt.deleteLocalSpecialNumber("72");
        assertEquals(Arrays.asList("74 王老师 13900000004"), shown(opt.getLocalSpecialNumberById("501")));

        opt.clearDataCache();
        OptSession.fresh();
        assertEquals(Arrays.asList("74 王老师 13900000004"),
                shown(SpecialNumberOpt.getInstance().getLocalSpecialNumberById("501")));
        assertEquals(Arrays.asList("73 爷爷 13800000003"),
                shown(SpecialNumberOpt.getInstance().getLocalSpecialNumberById("502")));
    }

    /** Numbers ("sp_id name phone") as GET /students/{id}/special_nums gives them, tagged with the child. */
    private static List<SpecialNumber> numbers(String child, String... texts) {
        List<SpecialNumber> numbers = new ArrayList<SpecialNumber>();
        for (String text : texts) {
            String[] parts = text.split(" ");
            numbers.add(new SpecialNumber(parts[0], child, parts[1], parts[2], "white_list", "family"));
        }
        return numbers;
    }

    private static List<String> shown(List<SpecialNumber> numbers) {
        List<String> shown = new ArrayList<String>();
        for (SpecialNumber n : numbers) {
            shown.add(n.getSp_id() + " " + n.getName() + " " + n.getPhone());
        }
        return shown;
    }
}
