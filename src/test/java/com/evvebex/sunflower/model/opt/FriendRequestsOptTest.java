package com.evvebex.sunflower.model.opt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.dao.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friend requests kept for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestsOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void requestsAreKeptNewestFirstAndOnlyStoredOnesChangeState() {
        OptSession.parent("王芳");
        FriendRequestsOpt opt = FriendRequestsOpt.getInstance();
        opt.addLocalFriendRequest(request("81", "2016-03-05T01:00:00Z"));
        opt.addLocalFriendRequest(request("82", "2016-03-06T01:00:00Z"));
        opt.updateLocalFriendRequest(request("81", "2016-03-05T01:00:00Z"), "accept");
        opt.updateLocalFriendRequest(request("89", "2016-03-07T01:00:00Z"), "accept");

        opt.clearDataCache();
        OptSession.fresh();
        assertEquals(Arrays.asList("82 wait", "81 accept"), shown(FriendRequestsOpt.getInstance().getLocalFriendRequests()));
        assertNull(OptSession.db().getRequestDao().load("89"));
    }

    /** A friend request as the TCP channel brings it. */
    private static Request request(String id, String createAt) {
        return OptSession.GSON.fromJson("{id:'" + id + "',type:'contacts',from:'7" + id + "',to:'1',text:'我是李强',"
                + "state:'wait',create_at:'" + createAt + "'}", Request.class);
    }

    private static List<String> shown(List<Request> requests) {
        List<String> shown = new ArrayList<String>();
        for (Request r : requests) {
            shown.add(r.getId() + " " + r.getState());
        }
        return shown;
    }
}
