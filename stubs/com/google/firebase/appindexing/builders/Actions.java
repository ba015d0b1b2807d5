// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which the registry does not serve.
// Only the members the app calls are here.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

public final class Actions {
    private Actions() {
    }

    /** A "view" action on the content at url, titled name. */
    public static Action newView(String name, String url) {
        return new Action("ViewAction", name, url);
    }
}
