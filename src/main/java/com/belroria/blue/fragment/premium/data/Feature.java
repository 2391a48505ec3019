/*
 * An immutable premium feature with its id, title and description text.
 */
package com.belroria.blue.fragment.premium.data;

/**
 * A premium feature as the premium page lists it.
 */
public class Feature {

    public final String id;
    public final String description;
    public final String title;

    public Feature(String id, String description, String title) {
        this.id = id;
        this.description = description;
        this.title = title;
    }
}
