/*
 * Response holding a list of requests. Helpers filter them by type string and, for the object
 * list, also by state.
 */
package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.Request;

import java.util.ArrayList;
import java.util.List;

public class RequestListResponse {

    private List<Request> requests;
    public List<Request> getRequests() {
        return requests;
    }

    public void setRequests(List<Request> requests) {
        this.requests = requests;
    }

    /**
     * Returns matching requests in their original order, or an empty list when there are no
     * requests. Every item needs a non-null type, since getType is dereferenced.
     */
    public List<Request> getRequests(String type) {
        List<Request> typeRequests = new ArrayList<Request>();
        if (requests != null){
            for (Request item : requests){
                if (item.getType().equals(type))
                    typeRequests.add(item);
            }
        }
        return typeRequests;
    }

    /**
     * Same type filter, typed as Object. For any type except contacts, an item is kept only if its
     * state is WAIT. Example: a contacts request in any state is kept, while a request of another
     * type is kept only while its state equals WAIT.
     */
    public List<Object> getObjectRequests(String type) {
        List<Object> mObjects = new ArrayList<Object>();


        if (requests != null){
            // contact requests are listed in every state, others only while waiting
            if (!type.equals("contacts")) {
                for (Request item : requests) {
                    if (item.getType().equals(type)
                            && item.getState().equals(Request.RequestState.WAIT.toString())) {
                        Object mObject = item;
                        mObjects.add(mObject);
                    }
                }
            } else {
                for (Request item : requests) {
                    if (item.getType().equals(type)) {
                        Object mObject = item;
                        mObjects.add(mObject);
                    }
                }
            }
        }

        return mObjects;
    }
}
