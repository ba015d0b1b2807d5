package com.raldatra.android;

/**
 * A page of the filtered search results (one tab: trains or coaches), told when its tab is shown
 * and when it is left.
 */
public interface SearchResultsPage {
    void onTabShown();

    void onCancel();
}
