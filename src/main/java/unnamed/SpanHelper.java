/*
 * One stateless shared instance, reachable under two names. getParagraphSpans returns the
 * IntendationSpans that overlap the paragraph's range from start to end.
 */
package unnamed;

import android.text.Editable;

import com.onegravity.rteditor.spans.IntendationSpan;

import java.util.List;

/**
 * Reads and changes the spans of one paragraph.
 */
public class SpanHelper {
    public static final SpanHelper instance = new SpanHelper();
    public static final SpanHelper listSpanApplier = instance;

    /** The indentation spans on the paragraph. */
    public IntendationSpan[] getParagraphSpans(Editable editable, Paragraph paragraph) {
        return editable.getSpans(paragraph.start, paragraph.end, IntendationSpan.class);
    }

    /** Applies now the pending changes of that paragraph; applying them again later changes nothing. */
    public void applyPending(Editable editable, Paragraph paragraph, List<PendingSpanApply> pending) {
        for (PendingSpanApply change : pending) {
            // Matched by identity: a different Paragraph object with the same bounds does not
            // count, and applied entries stay in the list.
            if (change.paragraph == paragraph) {
                change.apply(editable);
            }
        }
    }
}
