// Stand-in for firebase-sessions (com.google.firebase:firebase-sessions): one session per process, handed to
// each subscriber (Crashlytics) when it registers. No settings fetch and no event upload.
package com.google.firebase.sessions;

import com.google.firebase.FirebaseApp;
import com.google.firebase.sessions.api.SessionSubscriber;

import java.util.UUID;

public final class FirebaseSessions {

    private final String sessionId = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseSessions getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseSessions getInstance(FirebaseApp app) {
        return app.get(FirebaseSessions.class);
    }

    public void register(SessionSubscriber subscriber) {
        if (subscriber.isDataCollectionEnabled()) {
            subscriber.onSessionChanged(new SessionSubscriber.SessionDetails(sessionId));
        }
    }
}
