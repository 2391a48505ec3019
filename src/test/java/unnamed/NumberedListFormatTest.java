package unnamed;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.text.Spanned;

import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.spans.IntendationSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NumberedListFormatTest {

    private static String numbers(Editable text) {
        NumberedListSpan[] spans = text.getSpans(0, text.length(), NumberedListSpan.class);
        Arrays.sort(spans, (x, y) -> text.getSpanStart(x) - text.getSpanStart(y));
        StringBuilder numbers = new StringBuilder();
        for (NumberedListSpan span : spans) {
            numbers.append(text.getSpanStart(span)).append(':').append(span.number).append(' ');
        }
        return numbers.toString().trim();
    }

    @Test
    public void numberingContinuesPerIndentAndStopsWhereItIsTakenOff() {
        RTEditText editText = new RTEditText(RuntimeEnvironment.getApplication());
        editText.setText("one\ntwo\nthree");
        Editable text = editText.getText();
        text.setSpan(new IntendationSpan(40), 4, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        new NumberedListFormat().apply(editText, new TextRange(0, text.length()), true);
        assertEquals("0:1 4:1 8:2", numbers(text));

        new NumberedListFormat().apply(editText, new TextRange(0, 0), false);
        assertEquals("4:1 8:1", numbers(text));
    }
}
