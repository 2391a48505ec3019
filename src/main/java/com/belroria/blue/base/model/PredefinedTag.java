/*
 * A fixed set of tags, each with a numeric id, a display name and a hex color. The two parse
 * methods look a tag up by id or by display name and return null when nothing matches.
 */
package com.belroria.blue.base.model;

import org.apache.commons.lang.StringUtils;

public enum PredefinedTag {
    IMPORTANT(1, "Important", "#FB5E52"),
    CRITICAL(2, "Critical", "#000000"),
    IN_PROGRESS(3, "In Progress", "#008CCD"),
    DONE(4, "Done", "#45CA00"),
    COMPLETED(5, "Completed", "#45CA00"),
    DISCUSSION(6, "Discussion", "#B848E5"),
    LOW_PRIORITY(7, "Low Priority", "#606060");

    public final String color;
    public final int id;
    public final String name;

    PredefinedTag(int id, String name, String color) {
        this.id = id;
        this.color = color;
        this.name = name;
    }

    /**
     * Linear scan over values(); an id outside 1 to 7, such as 0 or 8, yields null.
     */
    public static PredefinedTag parse(int idTag) {
        PredefinedTag[] predefinedTags = PredefinedTag.values();
        for (PredefinedTag tag : predefinedTags) {
            if (tag.getId() == idTag) {
                return tag;
            }
        }
        return null;
    }

    public String getColor() {
        return color;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches the display name, case-sensitive, so "In Progress" matches but "IN_PROGRESS" and
     * "done" do not; null or "" returns null.
     */
    public static PredefinedTag parse(String idTag) {

        if (StringUtils.isEmpty(idTag)) {
            return null;
        }
        PredefinedTag[] predefinedTags = PredefinedTag.values();
        for (PredefinedTag tag : predefinedTags) {
            if (tag.getName().equals(idTag)) {
                return tag;
            }
        }
        return null;
    }
}
