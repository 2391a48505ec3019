/*
 * Styles a standard Button as a sign-in button. The static b picks one of three resource ids by
 * color scheme, and a uses it for the background drawable and the text color. a also sets bold 14
 * text, a minimum size of 48 density-scaled pixels, a tint and a label that depends on the button
 * size. Size and color scheme each accept only 0, 1 or 2; any other value throws
 * IllegalStateException.
 */
package com.google.android.gms.common.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import android.support.v4.graphics.drawable.DrawableCompat;

import com.google.android.gms.base.R;
import com.google.android.gms.common.util.DeviceProperties;

/**
 * A button for signing in
 */
public final class SignInButtonImpl extends Button {
    /**
     * Passes null attributes to the two-argument constructor, which uses the platform button style
     * as the default style attribute.
     */
    public SignInButtonImpl(Context context) {
        this(context, null);
    }

    public SignInButtonImpl(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.buttonStyle);
    }

    /**
     * Maps scheme 0 to the dark id, 1 to the light id and 2 to the auto id. For example, b(2,
     * dark, light, light) as called from a returns light, so the auto scheme gets the light
     * resources.
     */
    public static int b(int colorScheme, int darkResId, int lightResId, int autoResId) {

        switch (colorScheme) {
            case 0:
                return darkResId;
            case 1:
                return lightResId;
            case 2:
                return autoResId;
            default:
                throw new IllegalStateException(new StringBuilder(33).append("Unknown color scheme: ").append(colorScheme).toString());
        }
    }

    public final void a(Resources resources, int buttonSize, int colorScheme) {
        this.setTypeface(Typeface.DEFAULT_BOLD);
        this.setTextSize(14.0F);

        float density = resources.getDisplayMetrics().density;
        // Converts 48 dp to pixels with rounding: density 2.0 gives 96.5, cast to 96; density 1.5
        // gives 72.5, cast to 72. The same value sets the minimum width, so the button is at least
        // square.
        int minHeight = (int)(density * 48.0F + 0.5F);
        this.setMinHeight(minHeight);
        this.setMinWidth(minHeight);

        int darkId = R.drawable.common_google_signin_btn_icon_dark;
        int lightId = R.drawable.common_google_signin_btn_icon_light;

        // An unknown color scheme already throws here, before any resource is loaded. The icon
        // background picked here is replaced below for sizes 0 and 1.
        int backgroundRes = b(colorScheme, darkId, lightId, lightId);

        darkId = R.drawable.common_google_signin_btn_text_dark;
        lightId = R.drawable.common_google_signin_btn_text_light;

        int textBackgroundRes = b(colorScheme, darkId, lightId, lightId);
        // Sizes 0 and 1 use the text background, size 2 keeps the icon
        switch (buttonSize) {
            case 0:
            case 1:
                // Cases 0 and 1 fall through into case 2 only to reach its break. Any other size
                // throws before a drawable is loaded.
                backgroundRes = textBackgroundRes;
            case 2:
                break;
            default:
                throw new IllegalStateException(new StringBuilder(32).append("Unknown button size: ").append(buttonSize).toString());
        }

        Drawable background = resources.getDrawable(backgroundRes);
        // DrawableCompat.wrap may return a different object, so the result is reassigned before
        // the tint calls.
        background = DrawableCompat.wrap(background);

        // The tint list and SRC_ATOP mode are applied to the wrapped drawable, and that
        // drawable is what gets set.
        DrawableCompat.setTintList(background, resources.getColorStateList(R.color.common_google_signin_btn_tint));
        DrawableCompat.setTintMode(background, PorterDuff.Mode.SRC_ATOP);

        this.setBackgroundDrawable(background);

        darkId = R.color.common_google_signin_btn_text_dark;
        lightId = R.color.common_google_signin_btn_text_light;

        ColorStateList color = resources.getColorStateList(
                b(colorScheme, darkId, lightId, lightId));
        // Guards the color state list before it becomes the text color.
        Asserts.checkNotNull(color);

        setTextColor(color);

        // Size 0 gets the short label, size 1 the long label, and size 2 no text, leaving only the
        // icon background.
        switch (buttonSize) {
            case 0:
                setText(resources.getString(R.string.common_signin_button_text));
                break;
            case 1:
                setText(resources.getString(R.string.common_signin_button_text_long));
                break;
            case 2:
                setText(null);
                break;
            default:
                throw new IllegalStateException(new StringBuilder(32)
                        .append("Unknown button size: ")
                        .append(buttonSize)
                        .toString());
        }

        // Clearing the transformation method shows the label exactly as the string resource reads.
        setTransformationMethod(null);

        // On wearable devices a fixed gravity value is applied; elsewhere the button keeps the
        // gravity from its style.
        if (DeviceProperties.isWearable(getContext())) {
            setGravity(19);
        }
    }
}
