/*
 * Applies numbered-list spans to paragraphs of a rich text editor. apply walks the paragraphs
 * once. It sums each paragraph's indentation spans and queues its existing numbered spans, then
 * decides whether the paragraph is numbered and picks its number from the earlier paragraphs. All
 * queued span changes are applied at the end.
 */
package unnamed;

import android.text.Editable;
import android.text.Spannable;
import android.util.SparseIntArray;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.spans.IntendationSpan;

import java.util.ArrayList;
import java.util.List;

public class NumberedListFormat extends ListFormatAction {
    @Override
    public void apply(RTEditText editText, TextRange selection, Boolean force) {
        Editable editable = editText.getText();
        List<PendingSpanApply> pending = new ArrayList<>();
        SparseIntArray indents = new SparseIntArray();
        SparseIntArray numbers = new SparseIntArray();
        // Paragraph keys start at 1. SparseIntArray returns 0 for a missing key, so a 0 in numbers
        // means that paragraph got no number.
        int index = 1;
        for (final Paragraph p : editText.getParagraphs()) {
            int indent = 0;
            for(Object intendP: SpanHelper.instance.getParagraphSpans(editable, p)) {
                indent += ((IntendationSpan) intendP).getIndentation();
            }
            indents.put(index, indent);
            boolean isNumbered = false;
            // Existing spans are queued with the flag true; the paragraph keeps counting as
            // numbered for the decision below.
            Object[] appliedSpans = findSpans(editable, p);
            if (appliedSpans != null && appliedSpans.length > 0) {
                isNumbered = true;
                for (Object as : appliedSpans) {
                    pending.add(new PendingSpanApply(as, p, true));
                }
            }
            boolean apply = isNumbered;
            // Paragraphs touching the selection take force, which is unboxed here, so a null force
            // throws NullPointerException. The others stay numbered only if they already were.
            if (p.overlaps(selection)) {
                apply = force;
            }

            if (apply) {
                // continue the numbering of the last earlier paragraph with the same indentation
                int input = 1;
                // Scans all earlier paragraphs: deeper ones are skipped, and a shallower or
                // unnumbered one at the same depth resets to 1. Example: indents 0,0,2,0 give
                // numbers 1,2,1, then 3 for the fourth paragraph.
                for (int i = 1; i < index; i++) {
                    int prevIndent = indents.get(i);
                    int numberDepth = numbers.get(i);
                    if (prevIndent >= indent) {
                        if (prevIndent != indent) {
                            continue;
                        }
                        if (numberDepth != 0) {
                            input = numberDepth + 1;
                            continue;
                        }
                    }
                    input = 1;
                }
                numbers.put(index, input);
                // Each numbered paragraph gets its own list id from nextListId.
                final int listId = ListFormatAction.nextListId();
                NumberedListSpan nl = new NumberedListSpan(
                        input, listId, p.getBulletStyle(), p.getTextColor(),
                        p.getTextSize());
                pending.add(new PendingSpanApply(nl, p, false));
                SpanHelper.listSpanApplier.applyPending(editable, p, pending);
            }
            index++;
        }
        for (PendingSpanApply n : pending) {
            n.apply(editable);
        }
    }

    @Override
    public NumberedListSpan[] getSpans(Spannable spannable, TextRange range) {
        return spannable.getSpans(range.getStart(), range.getEnd(), NumberedListSpan.class);
    }
}
