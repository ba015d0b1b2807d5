package com.raldatra.android.view;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ViewGroupUtils {
    /**
     * Retrieves the list of direct children of a view group.
     * @param group The view group to get the child views of.
     */
    public static <T extends View> List<T> getChildViews(ViewGroup group) {
        List<T> result = new ArrayList<T>();
        int childCount = group.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            // The cast is unchecked; a child of another type fails only where the caller uses it
            // as T.
            result.add((T) group.getChildAt(i));
        }

        return result;
    }

    /**
     * Clears all the transition names within a group.
     * @param viewGroup The group to clear the transition names of.
     * @see android.view.View#setTransitionName(String)
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void clearTransitionNames(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = viewGroup.getChildAt(i);
            // Recurses depth-first so nested groups have their names cleared too; the group passed
            // in keeps its own name.
            child.setTransitionName(null);

            if (child instanceof ViewGroup) {
                clearTransitionNames((ViewGroup) child);
            }
        }
    }

    /**
     * Retrieves the drawing rect of a child view in the group coordinates. Calling this method is
     * equivalent to call {@link android.view.View#getDrawingRect(android.graphics.Rect)} followed
     * by {@link android.view.ViewGroup#offsetDescendantRectToMyCoords(android.view.View, android.graphics.Rect)}.
     * @param group The parent group of the view.
     * @param descendant The descendant to get the bounds of.
     * @param rect A rect that will receive the location of the descendant.
     */
    public static void getDescendantRect(ViewGroup group, View descendant, Rect rect) {
        // The drawing rect includes scroll offsets, and the descendant must sit inside group or
        // the offset call fails.
        descendant.getDrawingRect(rect);
        group.offsetDescendantRectToMyCoords(descendant, rect);
    }

    public static void setChildrenEnabled(ViewGroup group, boolean enabled) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Only direct children are touched; grandchildren keep their enabled state.
            group.getChildAt(i).setEnabled(enabled);
        }
    }
}
