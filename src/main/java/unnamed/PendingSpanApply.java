/*
 * A queued change to one span, carried out later when apply is called on the editable.
 */
package unnamed;

import android.text.Editable;
import android.text.Spanned;

/**
 * A span to take off a paragraph, or to put on it, once the whole text has been worked through.
 */
public class PendingSpanApply {
    public final Object span;
    public final Paragraph paragraph;
    public final boolean remove;

    public PendingSpanApply(Object span, Paragraph paragraph, boolean remove) {
        this.span = span;
        this.paragraph = paragraph;
        this.remove = remove;
    }

    public void apply(Editable editable) {
        if (remove) {
            editable.removeSpan(span);
        } else {
            // Exclusive at the start and inclusive at the end, so text typed at the paragraph's
            // end joins the span and text inserted before its start does not. The paragraph's
            // bounds are read at apply time.
            editable.setSpan(span, paragraph.start, paragraph.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }
}
