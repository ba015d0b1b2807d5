package com.raldatra.android.widget.station_search;

/**
 * Station search views that report query events through a {@link QueryListener}.
 */
public interface Searchable {

    /**
     * Callback to override in order to be notified by query changed and be able to process the query
     * entered by the user.
     */
    public interface QueryListener {

        /**
         * Processes an entered query
         *
         * @param view  the source of the search (this view)
         * @param query the entered query
         * @return true if the query has been handled, false otherwise
         */
        public boolean onQuerySubmitted(Searchable view, String query);

        /**
         * Notifies that the query has changed
         *
         * @param view  the source of the search (this view)
         * @param query the entered query
         */
        public void onQueryChanged(Searchable view, String query);

    }

}
