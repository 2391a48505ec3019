package com.onegravity.rteditor.spans;

import android.text.style.LeadingMarginSpan;

/**
 * Stand-in for the rich-text editor library's indentation span (no registry serves the library):
 * a leading margin of so many pixels.
 */
public class IntendationSpan extends LeadingMarginSpan.Standard {
    public IntendationSpan(int indentation) {
        super(indentation);
    }

    public int getIndentation() {
        return getLeadingMargin(true);
    }
}
