/*
 * Turns on nested scrolling for a ListView, whichever constructor creates it.
 */
package com.belroria.blue.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes part in nested scrolling, so a parent such as a CoordinatorLayout sees its
 * scrolls.
 */
public class NestedScrollingParentListView extends ListView {
    public NestedScrollingParentListView(Context context) {
        // The shorter constructors chain down with a null AttributeSet and the theme's
        // listViewStyle, so every path reaches the one that enables nested scrolling.
        this(context, null);
    }

    public NestedScrollingParentListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public NestedScrollingParentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(true);
    }
}
