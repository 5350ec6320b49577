package com.evvebex.sunflower.model.opt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.Times;
import com.evvebex.sunflower.dao.TimesDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a child's stored supervisions keep, with their one-key switches and times, when its list changes. */
@RunWith(RobolectricTestRunner.class)
public class SupervisionOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void aChildsListReplacesItsSupervisionsWithTheirKeysAndTimes() {
        OptSession.parent("王芳");
        SupervisionOpt opt = SupervisionOpt.getInstance();
        opt.PersistentSupervisionList(list(sup("11", "上课", true, 480, 600, 720, 780), sup("12", "睡觉", true, 1260, 1380)),
                "501");
        opt.PersistentSupervisionList(list(sup("21", "上课", false, 480, 540)), "502");

        // the server's list for 501 changed: 12 is gone, 11 has other switches and one time left
        opt.PersistentSupervisionList(list(sup("11", "上课", false, 540, 600)), "501");
        OptSession.fresh();
        assertEquals(Arrays.asList("11 上课 call=false 540-600"), shown(opt.getLocalSupervisions("501")));
        assertEquals(Arrays.asList("21 上课 call=false 480-540"), shown(opt.getLocalSupervisions("502")));

        // a change to some of them leaves the others
        opt.UpdateSupervisionList(list(sup("13", "午休", true, 720, 810)), "501");
        OptSession.fresh();
        assertEquals(Arrays.asList("11 上课 call=false 540-600", "13 午休 call=true 720-810"),
                shown(opt.getLocalSupervisions("501")));

        // a deleted one goes with its switches and times
        opt.deleteSupervision("11");
        OptSession.fresh();
        assertEquals(Arrays.asList("13 午休 call=true 720-810"), shown(opt.getLocalSupervisions("501")));
        assertNull(OptSession.db().getOneKeyDao().load("11"));
        assertEquals(0, OptSession.db().getTimesDao().queryBuilder().where(TimesDao.Properties.Tm_id.eq("11")).count());
    }

    /** A supervision as GET /students/{id}/supervisions gives it; times are start, end pairs in minutes. */
    private static Supervision sup(String id, String title, boolean call, int... times) {
        StringBuilder segments = new StringBuilder();
        for (int i = 0; i < times.length; i += 2) {
            segments.append(i == 0 ? "" : ",").append("{start_at:").append(times[i]).append(",end_at:")
                    .append(times[i + 1]).append("}");
        }
        return OptSession.GSON.fromJson("{id:'" + id + "',type:'time',title:'" + title + "',enable:true,priority:0,"
                + "period:1,create_at:'2016-03-05T00:00:00Z',call:{enable:" + call + "},sms:{enable:true},"
                + "screen_lock:{enable:false},network:{enable:true},application:{enable:true},"
                + "time_segments:[" + segments + "]}", Supervision.class);
    }

    private static List<Supervision> list(Supervision... supervisions) {
        return new ArrayList<Supervision>(Arrays.asList(supervisions));
    }

    private static List<String> shown(List<Supervision> supervisions) {
        List<String> shown = new ArrayList<String>();
        for (Supervision s : supervisions) {
            StringBuilder text = new StringBuilder(s.getId() + " " + s.getTitle() + " call=" + s.getCall().isEnable());
            for (Times t : s.getTimesList()) {
                text.append(" ").append(t.getStart_at()).append("-").append(t.getEnd_at());
            }
            shown.add(text.toString());
        }
        return shown;
    }
}
