/*
 * A LeadingMarginSpan for numbered lists. Every line of the paragraph is indented by twice the
 * text size, and only the first line gets the number in that margin, in the span's own colour,
 * size and style.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * Draws "number." in the margin of a paragraph's first line.
 */
public class NumberedListSpan implements LeadingMarginSpan {
    public final int number;
    public final int listId;
    public final int bulletStyle;
    public final int textColor;
    public final float textSize;

    public NumberedListSpan(int number, int listId, int bulletStyle, int textColor, float textSize) {
        this.number = number;
        this.listId = listId;
        this.bulletStyle = bulletStyle;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The margin is the same for every line, so wrapped lines line up; a size of 16 gives 32
        // pixels.
        return (int) (textSize * 2);
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // Called for each line; drawing only where the span starts puts the number on the
        // paragraph's first line alone.
        if (((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        // A copy, so the paint the layout draws its text with is not changed.
        Paint numberPaint = new Paint(paint);
        numberPaint.setColor(textColor);
        numberPaint.setTextSize(textSize);
        numberPaint.setTypeface(Typeface.defaultFromStyle(bulletStyle));
        String label = number + ".";
        // In right-to-left text, x is the right edge, so the label is moved left by its own width
        // to end there.
        canvas.drawText(label, dir > 0 ? x : x - numberPaint.measureText(label), baseline, numberPaint);
    }
}
