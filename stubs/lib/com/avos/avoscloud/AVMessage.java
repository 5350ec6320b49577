// Stand-in for com.avos.avoscloud.AVMessage of the AVOS Cloud SDK (not served by any registry):
// plain message data, no transport.
package com.avos.avoscloud;

import java.util.List;

/**
 * A message with its text, sender and receivers.
 */
public class AVMessage {

    private String message;

    private String fromPeerId;

    private List<String> toPeerIds;

    private boolean requestReceipt;

    private boolean isTransient;

    public AVMessage() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFromPeerId() {
        return fromPeerId;
    }

    public void setFromPeerId(String fromPeerId) {
        this.fromPeerId = fromPeerId;
    }

    public List<String> getToPeerIds() {
        return toPeerIds;
    }

    public void setToPeerIds(List<String> toPeerIds) {
        this.toPeerIds = toPeerIds;
    }

    public void setRequestReceipt(boolean requestReceipt) {
        this.requestReceipt = requestReceipt;
    }

    public void setTransient(boolean isTransient) {
        this.isTransient = isTransient;
    }
}
