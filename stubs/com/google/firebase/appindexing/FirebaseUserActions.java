// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which the registry does not serve.
// Only the members the app calls are here. There is no indexing service on this machine: the actions that are
// started and not yet ended are kept in memory, which is what the real client reports to the index.
package com.google.firebase.appindexing;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseUserActions {
    private static FirebaseUserActions instance;
    private final List<Action> started = new ArrayList<>();

    public static synchronized FirebaseUserActions getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseUserActions();
        }
        return instance;
    }

    /**
     * Returns nothing here, while the library's start and end return a Task<Void>.
     */
    public synchronized void start(Action action) {
        started.add(action);
    }

    /** Ends the started action with the same type, name and URL. */
    public synchronized void end(Action action) {
        for (int i = 0; i < started.size(); i++) {
            Action a = started.get(i);
            if (a.getType().equals(action.getType()) && a.getName().equals(action.getName())
                    && a.getUrl().equals(action.getUrl())) {
                started.remove(i);
                return;
            }
        }
    }

}
