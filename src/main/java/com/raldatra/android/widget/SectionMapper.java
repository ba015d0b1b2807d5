/*
 * A sectioned adapter that maps another section's positions into its own.
 */
package com.raldatra.android.widget;

public interface SectionMapper extends SectionedListAdapter {

    int mapPosition(SectionedListAdapter section, int position);
}
