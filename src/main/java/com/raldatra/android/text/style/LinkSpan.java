/*
 * A URLSpan that keeps the parent's click and colour handling and only clears the underline
 * afterwards.
 */
package com.raldatra.android.text.style;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link in text taken from HTML: opens its URL when clicked, drawn in the link colour without an
 * underline.
 */
public class LinkSpan extends URLSpan {

    public LinkSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // This call must come first: the parent sets the underline, which the next line then
        // clears.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
