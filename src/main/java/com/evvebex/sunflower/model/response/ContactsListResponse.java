/*
 * Response holding every contact group of a contacts reply, each with its own people.
 */
package com.evvebex.sunflower.model.response;

import java.util.List;

public class ContactsListResponse {
    /*
     * contacts	List<ContactGroup>	通信录分组
     */
    private List<ContactGroup> contacts;

    public List<ContactGroup> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactGroup> contacts) {
        this.contacts = contacts;
    }
}
