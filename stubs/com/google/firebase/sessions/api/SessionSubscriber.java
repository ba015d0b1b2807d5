// Stand-in for firebase-sessions (com.google.firebase:firebase-sessions): the subscriber that Crashlytics registers.
package com.google.firebase.sessions.api;

public interface SessionSubscriber {

    void onSessionChanged(SessionDetails sessionDetails);

    boolean isDataCollectionEnabled();

    Name getSessionSubscriberName();

    enum Name {
        CRASHLYTICS,
        PERFORMANCE,
        MATT_SAYS_HI
    }

    final class SessionDetails {
        private final String sessionId;

        public SessionDetails(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getSessionId() {
            return sessionId;
        }
    }
}
