/*
 * Gives a shared, increasing id source for new lists, and declares how a list format is applied to
 * a selection and how its spans are found in a range or paragraph.
 */
package unnamed;

import android.text.Spannable;

import com.onegravity.rteditor.RTEditText;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Puts a list format on the paragraphs of a selection (force true) or takes it off (force false).
 */
public abstract class ListFormatAction {
    /**
     * Shared by all list formats and safe across threads; it starts at 0, so the first id handed
     * out is 1.
     */
    public static final AtomicInteger listIds = new AtomicInteger();

    public static int nextListId() {
        return listIds.incrementAndGet();
    }

    public abstract void apply(RTEditText editText, TextRange selection, Boolean force);

    /** This format's spans in the range. */
    public abstract Object[] getSpans(Spannable spannable, TextRange range);

    /**
     * Hands the paragraph on as a TextRange, so a format that only implements getSpans works for
     * paragraphs as well.
     */
    public Object[] findSpans(Spannable spannable, Paragraph paragraph) {
        return getSpans(spannable, paragraph);
    }
}
