/*
 * A plain contact record (address, display name, optional avatar image) that converts to a
 * Recipient. It can also pack an array of contacts into one encoded recipients string.
 */
package com.belroria.blue.infra.models;

import com.belroria.blue.base.model.BaseContact;

import unnamed.Recipients;
import unnamed.Recipient;

public class Contact implements BaseContact {
    public String address;
    public String name; // TODO nullable?
    public ContactInfo contactInfo;

    public Contact() {

    }

    /**
     * A null array packs to "". Null entries stay null in the Recipient array passed to
     * Recipients.encode.
     */
    static public String pack(Contact[] contacts) {
        if (contacts == null)
            return "";

        Recipient[] result = new Recipient[contacts.length];
        for (int i = 0; i < contacts.length; i++) {
            if (contacts[i] != null)
                result[i] = contacts[i].toMailStackAddress();
        }

        return Recipients.encode(result);
    }


    static public class ContactInfo {
        public String image;
        public ContactInfo(String image) {
            this.image = image;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Null when the contact has no ContactInfo.
     */
    public String getImage() {
        return contactInfo != null ? contactInfo.image : null;
    }

    public Recipient toMailStackAddress() {
        return new Recipient(this.address, this.name);
    }

}
