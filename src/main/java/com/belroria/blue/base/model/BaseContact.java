/*
 * Gives a screen the one thing it shows of a contact: its name.
 */
package com.belroria.blue.base.model;

/**
 * A contact, as far as a screen names it.
 */
public interface BaseContact {
    String getName();
}
