/*
 * The filter's kind, and any text that goes with it.
 */
package com.belroria.blue.infra.models;

/**
 * The filter a conversation list is shown with, such as "unread" or a search text.
 */
public class InfraFilter {
    public String type;
    public String text;
}
