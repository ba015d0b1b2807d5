package com.raldatra.android.transition;

import android.annotation.TargetApi;
import android.os.Build;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Utility class to recursively exclude views from a {@link Transition}.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class TransitionExcluder {
    private TransitionExcluder() {
    }

    /**
     * Exclude all the targets from a {@link Transition} up the view tree, to a parent view.
     */
    public static void excludeTargetsUpTo(Transition transition, View from, ViewGroup to) {
        // from is excluded even when it equals to, so the upper bound is included.
        transition.excludeTarget(from, true);
        if (from == to) {
            return;
        }

        ViewParent parent = from.getParent();
        // If to is not an ancestor, the walk stops at the first parent that is not a ViewGroup,
        // having excluded the whole chain.
        if (parent instanceof ViewGroup) {
            excludeTargetsUpTo(transition, (View) parent, to);
        }
    }

    /**
     * Exclude all the targets from a {@link Transition} down the view tree.
     */
    public static void excludeTargetsRecursively(Transition transition, View view) {
        // The view itself is excluded before its descendants, depth first.
        transition.excludeTarget(view, true);

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0, count = viewGroup.getChildCount(); i < count; ++i) {
                excludeTargetsRecursively(transition, viewGroup.getChildAt(i));
            }
        }
    }
}
