package com.evvebex.sunflower.model.opt;

import static org.junit.Assert.assertEquals;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.dao.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a child's stored positions keep when the server's history changes. */
@RunWith(RobolectricTestRunner.class)
public class LocationDBOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void aChildsHistoryReplacesOnlyItsOwnPositions() {
        OptSession.parent("王芳");
        LocationDBOpt opt = LocationDBOpt.getInstance();
        opt.setLocalLocations("501", positions("501", "{addr:'学校',update_at:'2016-03-05T01:00:00Z',stay:30}",
                "{addr:'家',update_at:'2016-03-05T09:00:00Z',stay:60}"));
        opt.setLocalLocations("502", positions("502", "{addr:'公园',update_at:'2016-03-05T02:00:00Z',stay:10}"));
        opt.setLocalLocations("501", positions("501", "{addr:'奶奶家',update_at:'2016-03-06T03:00:00Z',stay:20}"));

        opt.clearDataCache();
        OptSession.fresh();
        assertEquals(Arrays.asList("奶奶家 2016-03-06T03:00:00Z 20"),
                shown(LocationDBOpt.getInstance().getLocalLocationsById("501")));
        assertEquals(Arrays.asList("公园 2016-03-05T02:00:00Z 10"),
                shown(LocationDBOpt.getInstance().getLocalLocationsById("502")));
    }

    /** Positions as GET /students/{id}/locations gives them, with the child set as the position screens do. */
    private static List<Location> positions(String child, String... json) {
        List<Location> positions = new ArrayList<Location>();
        for (String one : json) {
            Location location = OptSession.GSON.fromJson(one, Location.class);
            location.setStudentId(child);
            positions.add(location);
        }
        return positions;
    }

    private static List<String> shown(List<Location> positions) {
        List<String> shown = new ArrayList<String>();
        for (Location l : positions) {
            shown.add(l.getAddr() + " " + l.getUpdate_at() + " " + l.getStay());
        }
        return shown;
    }
}
