package com.belroria.blue.activity;

/**
 * The messages of one person or group: a message list opened on a contact search.
 */
public class PeopleMessageList extends MessageList {
}
