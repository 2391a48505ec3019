/*
 * Holds a tag's id, name and colour in public fields that any holder may change; getName reads the
 * same name field.
 */
package com.belroria.blue.base.model;

/**
 * A label a conversation can carry: its id, name and colour ("#RRGGBB"), as the tag picker reads and
 * returns them in JSON.
 */
public class Tag {
    public int id;
    public String name;
    public String color;

    public Tag(int id, String name, String color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }
}
