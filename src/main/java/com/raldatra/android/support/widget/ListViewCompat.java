/*
 * Reports whether a ListView can scroll in a given direction through one shared static checker
 * that calls ListView.canScrollList. A negative direction checks scrolling up and a positive one
 * checks scrolling down.
 */
package com.raldatra.android.support.widget;

import android.annotation.TargetApi;
import android.widget.ListView;

/**
 * Utility methods for {@link android.widget.ListView}.
 */
public final class ListViewCompat {

    private static final ListViewScrollChecker scroller = new ApiScrollChecker();

    public static boolean canScroll(ListView listView, int direction) {
        return scroller.canScroll(listView, direction);
    }

    private interface ListViewScrollChecker {
        boolean canScroll(ListView listView, int direction);
    }

    private static class ApiScrollChecker implements ListViewScrollChecker {
        @Override
        @TargetApi(19)
        public boolean canScroll(ListView listView, int direction) {
            return listView.canScrollList(direction);
        }
    }
}
