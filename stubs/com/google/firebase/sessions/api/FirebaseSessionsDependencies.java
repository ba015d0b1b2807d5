// Stand-in for firebase-sessions (com.google.firebase:firebase-sessions): the SDKs that announce they will subscribe.
package com.google.firebase.sessions.api;

import java.util.EnumSet;
import java.util.Set;

public final class FirebaseSessionsDependencies {

    public static final FirebaseSessionsDependencies INSTANCE = new FirebaseSessionsDependencies();

    private final Set<SessionSubscriber.Name> dependencies = EnumSet.noneOf(SessionSubscriber.Name.class);

    private FirebaseSessionsDependencies() {
    }

    public synchronized void addDependency(SessionSubscriber.Name subscriberName) {
        dependencies.add(subscriberName);
    }
}
