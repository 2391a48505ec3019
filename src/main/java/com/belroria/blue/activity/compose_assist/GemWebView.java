/*
 * WebView whose soft-keyboard link is a plain BaseInputConnection rather than the WebView's own,
 * with the keyboard asked for simple text input and a Done action.
 */
package com.belroria.blue.activity.compose_assist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class GemWebView extends WebView {
    public GemWebView(Context context) {
        super(context);
    }

    public GemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GemWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // false builds the connection in non-full-editor mode.
        BaseInputConnection fic = new BaseInputConnection(this, false);
        // Both fields are assigned outright, replacing whatever options were already in outAttrs.
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        outAttrs.inputType = EditorInfo.TYPE_CLASS_TEXT;
        return fic;
    }
}
