/*
 * Draws the list widget with white text on a transparent background.
 */
package com.zallatro;

/**
 * The list widget on a transparent background.
 */
public class WidgetProviderTransparent extends WidgetProvider {

    @Override
    public WidgetStyle getStyle() {
        return WidgetStyle.TRANSPARENT;
    }
}
