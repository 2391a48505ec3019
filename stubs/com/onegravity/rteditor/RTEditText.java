package com.onegravity.rteditor;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import unnamed.Paragraph;

/**
 * Stand-in for the rich-text editor library's edit text (no registry serves the library): an
 * EditText whose text is read as paragraphs.
 */
public class RTEditText extends EditText {
    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** One paragraph per line break, in order, each in the editor's current text style. */
    public List<Paragraph> getParagraphs() {
        List<Paragraph> paragraphs = new ArrayList<>();
        CharSequence text = getText();
        int style = getTypeface() == null ? Typeface.NORMAL : getTypeface().getStyle();
        int start = 0;
        while (true) {
            int lineBreak = TextUtils.indexOf(text, '\n', start);
            int end = lineBreak < 0 ? text.length() : lineBreak;
            paragraphs.add(new Paragraph(start, end, style, getCurrentTextColor(), getTextSize()));
            if (lineBreak < 0) {
                return paragraphs;
            }
            start = lineBreak + 1;
        }
    }
}
