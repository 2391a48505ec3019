/*
 * Same account-picking flow, but reports TRANSPARENT style to choose its provider.
 */
package com.zallatro;

public class WidgetConfigurationTransparent extends WidgetConfiguration {

    @Override
    public WidgetProvider.WidgetStyle getStyle() {
        return WidgetProvider.WidgetStyle.TRANSPARENT;
    }
}
