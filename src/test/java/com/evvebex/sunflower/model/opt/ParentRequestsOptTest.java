package com.evvebex.sunflower.model.opt;

import static org.junit.Assert.assertEquals;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.model.request.UpdateRequestsState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parent requests kept on this phone, and the count of those still waiting. */
@RunWith(RobolectricTestRunner.class)
public class ParentRequestsOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void waitingRequestsAreCountedNewestFirstUntilAnsweredOrDeleted() {
        OptSession.parent("王芳");
        ParentRequestsOpt opt = ParentRequestsOpt.getInstance();
        opt.addLocalParentRequest(request("91", "2016-03-05T01:00:00Z"));
        opt.addLocalParentRequest(request("92", "2016-03-06T01:00:00Z"));
        opt.addLocalParentRequest(request("93", "2016-03-04T01:00:00Z"));
        UpdateRequestsState accepted = new UpdateRequestsState();
        accepted.setState("accept");
        opt.updateDataToDb(request("93", "2016-03-04T01:00:00Z"), accepted);
        assertEquals(Arrays.asList("92", "91"), ids(opt.getLocalParentUreadRequests()));
        assertEquals(2, ChatManager.getInstance().getTotalUnread());

        opt.deleteLocalParentRequest(request("91", "2016-03-05T01:00:00Z"));
        OptSession.fresh();
        assertEquals(Arrays.asList("92", "93"), ids(opt.getLocalParentRequests()));
        assertEquals(1, ChatManager.getInstance().getTotalUnread());
    }

    /** A parent request as POST /users/me/requests answers it. */
    private static Request request(String id, String createAt) {
        return OptSession.GSON.fromJson("{id:'" + id + "',type:'parent',from:'1',to:'50" + id + "',text:'我是爸爸',"
                + "state:'wait',create_at:'" + createAt + "'}", Request.class);
    }

    private static List<String> ids(List<Request> requests) {
        List<String> ids = new ArrayList<String>();
        for (Request r : requests) {
            ids.add(r.getId());
        }
        return ids;
    }
}
