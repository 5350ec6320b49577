/*
 * Handles pushed friend or parent request broadcasts whose "content" extra wraps a "request" JSON
 * object. The payload is first checked with org.json and then parsed again with Gson into a
 * Request. The current user's id is stamped on the request as master id, and the request state
 * picks the branch: "accept" updates the matching local request and refetches contacts, while a
 * waiting state stores new contact requests and shows a notification. The listener gets onRequest
 * for every request that parses. The GetFriendContacts callback reuses the same listener to report
 * onUpdateContact once the contact list reloads.
 */
package com.evvebex.sunflower.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.model.opt.FriendContactsOpt;
import com.evvebex.sunflower.model.opt.FriendRequestsOpt;
import com.evvebex.sunflower.model.opt.ParentRequestsOpt;
import com.evvebex.sunflower.model.response.ContactsListResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.ExUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RequestReceiver extends BroadcastReceiver{
    /**
     * May be null; every use checks for null first, so the receiver also works with no listener.
     */
    private RequestListener mListener;

    public RequestReceiver(RequestListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Expected shape is {"request":{"id":..,"state":..,"type":..}}; getString throws
        // JSONException when any of these keys is missing, so the broadcast is dropped in the
        // catch below.
        String content = intent.getStringExtra("content");
        try {
            JSONObject jo = new JSONObject(content);
            JSONObject json = jo.getJSONObject("request");

            Log.d("Sunflower", "Receive request is " + jo.toString());

            String id = json.getString("id");
            String state = json.getString("state");
            String type = json.getString("type");

            if(id==null || state==null){
                Log.d("Sunflower", "Request id is null or state is null");
                return;
            }

            // The same raw string is parsed a second time so Gson can map the nested "request"
            // object onto the Request model through the MyRequest wrapper.
            MyRequest myRequest = new Gson().fromJson(content, MyRequest.class);

            if(myRequest.request == null){
                return;
            }

            // The owning user id is set before any branch runs, so requests stored locally by
            // onWait already carry it.
            myRequest.request.setMasterId(SunflowerApplication.getInstance().getmUser().getId());
            // "accept" is compared as a literal, while waiting is compared with the WAIT enum's
            // string form; any other state is only logged.
            if(state.equals("accept")) {
                onAccept(myRequest.request);
                ExUtils.showNotification(context, context.getString(R.string.request_reply), context.getString(R.string.request_accepted));
            }
            else if(state.equals(Request.RequestState.WAIT.toString())) {

                onWait(myRequest.request);
                ExUtils.showNotification(context, context.getString(R.string.request_new), context.getString(R.string.request_new_friend));
            }
            else{
                Log.d("Sunflower", "Receive  request type is " + type);
            }

            // Runs for every state, including ones only logged above, and after onAccept may have
            // rewritten the type to "contacts" or "parent".
            if (mListener != null) {
                mListener.onRequest(myRequest.request);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the id up among local friend requests first and only falls back to parent requests
     * when that lookup fails. A friend match also marks the stored copy accepted and starts an
     * asynchronous contact reload. A parent match only retypes the incoming request.
     */
    private void onAccept(Request request){
        assert (request != null);
        if (request != null){
            Request temp = FriendRequestsOpt.getInstance().findLocalRequest(request.getId());
            if(temp != null){
                request.setType("contacts");
                // The stored copy temp is updated, not the incoming request object.
                FriendRequestsOpt.getInstance().updateLocalFriendRequest(temp, "accept");

                FriendContactsOpt.getInstance().getFriendContacts(new GetFriendContacts());
            }
            else{
                temp = ParentRequestsOpt.getInstance().findLocalRequest(request.getId());
                if(temp != null){
                    request.setType("parent");
                }
            }
        }

    }

    /**
     * Only requests typed "contacts" are saved locally; other types still get the notification and
     * listener call from onReceive.
     */
    private void onWait(Request request){
        assert (request != null);
        String type = request.getType();
        if(type != null && type.equals("contacts")){
            FriendRequestsOpt.getInstance().addLocalFriendRequest(request);
        }
    }

    public interface RequestListener {
        void onRequest(Request request);
        void onUpdateContact();
    }

    /**
     * Non-static inner class, so it reads the outer receiver's mListener when the network call
     * finishes; failure only defers to the base handler.
     */
    class GetFriendContacts extends NetworkHandler<ContactsListResponse> {
        @Override
        public void failure(RetrofitError error) {
            super.failure(error);
        }

        @Override
        public void success(ContactsListResponse res, Response response) {
            super.success(res, response);
            if(mListener != null){
                mListener.onUpdateContact();
            }
        }
    }

    /**
     * Gson target matching the top-level JSON wrapper; its single field receives the nested
     * request object.
     */
    private class MyRequest{
        Request request;
    }
}
