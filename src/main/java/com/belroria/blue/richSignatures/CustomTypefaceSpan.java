/*
 * Makes a span draw its text in a given Typeface, applied to the paint for both drawing and
 * measuring.
 */
package com.belroria.blue.richSignatures;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Implement a style span that draws a particular custom Typeface object.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    final public Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    public static void applyTypeface(Paint paint, Typeface tf) {
        // Style bits of the paint's current typeface that tf lacks are faked. For example,
        // BOLD_ITALIC (3) replaced by a plain tf (0) leaves 3, so fake bold and a -0.25 skew are
        // both set; a null current typeface counts as style 0.
        int fake = (paint.getTypeface() != null ? paint.getTypeface().getStyle() : 0) & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }

}
