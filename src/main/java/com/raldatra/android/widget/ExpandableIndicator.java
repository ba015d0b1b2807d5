/*
 * An arrow image showing an expanded or collapsed state, animating between the two on API 21 and
 * later when asked.
 */
package com.raldatra.android.widget;

import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raldatra.android.R;
import com.raldatra.android.util.BuildVersion;

public final class ExpandableIndicator extends ImageView {

    private boolean expanded;

    public ExpandableIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateIndicator(boolean animated) {
        if (animated && BuildVersion.isLollipopOrLater()) {
            // Becoming expanded plays the expand-to-collapse animation, matching the static
            // collapse arrow shown when expanded without animation.
            final int drawableRes = expanded ?
                    R.drawable.ic_arrow_expand_to_collapse_animation :
                    R.drawable.ic_arrow_collapse_to_expand_animation;

            final AnimatedVectorDrawable drawable = (AnimatedVectorDrawable) getContext().getDrawable(drawableRes);
            setImageDrawable(drawable);
            drawable.start();

        } else {
            setImageResource(
                    expanded ?
                            R.drawable.ic_arrow_collapse :
                            R.drawable.ic_arrow_expand
            );
        }
    }

    public void setExpanded(boolean expanded, boolean animate) {
        // An unchanged state does nothing, so no animation replays.
        if (expanded != this.expanded) {
            this.expanded = expanded;
            updateIndicator(animate);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Sets the initial arrow without animation, since otherwise no image appears until the
        // state first changes.
        updateIndicator(false);
    }

    public void setExpanded(boolean expanded) {
        // The one-argument form always animates.
        setExpanded(expanded, true);
    }
}
