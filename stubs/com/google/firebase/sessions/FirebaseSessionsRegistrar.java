// Stand-in for firebase-sessions (com.google.firebase:firebase-sessions): registers FirebaseSessions with the app.
package com.google.firebase.sessions;

import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;

import java.util.Collections;
import java.util.List;

public class FirebaseSessionsRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        // Requires only FirebaseApp; the library's registrar also requires installations,
        // transport and coroutine dispatchers.
        return Collections.singletonList(Component.builder(FirebaseSessions.class)
                .name("fire-sessions")
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> new FirebaseSessions())
                .build());
    }
}
