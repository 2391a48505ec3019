/*
 * Public fields of a conversation member, and its encoding as an address list entry.
 */
package com.belroria.blue.infra.models;

import unnamed.Recipient;
import unnamed.Recipients;

/**
 * A member of a conversation.
 */
public class Member {
    public String address;
    public String name;
    public String avatar;
    public boolean isService;
    public boolean isYou;

    /**
     * The member as an address list entry, in the form {@link unnamed.AddressParser} reads back.
     */
    @Override
    public String toString() {
        // Encodes a list of just this one recipient, built from the address and name; avatar and
        // flags are left out.
        return Recipients.encode(new Recipient[]{new Recipient(address, name)});
    }
}
