/*
 * A TextRange that also carries the style, colour and size of its list number, and tests whether
 * another range touches it.
 */
package unnamed;

/**
 * One paragraph of an editor's text, without its line break, with the style its list number is
 * drawn in.
 */
public class Paragraph extends TextRange {
    /** A Typeface style. */
    public final int bulletStyle;
    public final int textColor;
    public final float textSize;

    public Paragraph(int start, int end, int bulletStyle, int textColor, float textSize) {
        super(start, end);
        this.bulletStyle = bulletStyle;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    /** True when the range touches this paragraph; a cursor at either end counts. */
    public boolean overlaps(TextRange range) {
        // For a paragraph from 10 to 20, a cursor at 20 or a range from 5 to 10 overlaps, but a
        // range from 21 to 25 does not.
        return range.getStart() <= end && range.getEnd() >= start;
    }

    public int getBulletStyle() {
        return bulletStyle;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }
}
