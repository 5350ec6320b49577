/*
 * Response wrapper carrying one contact in a package-private field.
 */
package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.Contact;

public class ContactResponse {

    Contact contact ;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}
