/*
 * A WebView that wraps its context with TintedContext and hands edge-effect colouring to an
 * EdgeEffectHelper, which reads a colour from the style attributes at construction and can be read
 * or changed afterwards.
 */
package com.raldatra.android.webkit;

import android.content.Context;
import android.util.AttributeSet;

import com.raldatra.android.R;
import com.raldatra.android.content.TintedContext;
import com.raldatra.android.widget.EdgeEffectHelper;

public class WebView extends android.webkit.WebView {
    private final EdgeEffectHelper edgeEffectHelper = new EdgeEffectHelper(this);

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ctWebViewStyle);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(TintedContext.wrap(context), attrs, defStyle);
        edgeEffectHelper.applyStyledColor(attrs, defStyle);
    }

    /**
     * @return The color of the edge effect, or 0.
     */
    public int getEdgeEffectColor() {
        // The helper field is assigned only after the superclass constructor returns, so a call
        // made during that constructor sees null and gets 0.
        return edgeEffectHelper != null ? edgeEffectHelper.getHostColor() : 0;
    }

    /**
     * Changes the color of the edge effect.
     *
     * @param color The color of the effect.
     */
    public void setEdgeEffectColor(int color) {
        if (edgeEffectHelper != null) {
            edgeEffectHelper.setHostColor(color);
        }
    }
}
