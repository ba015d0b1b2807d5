// Stand-in for firebase-iid and the Play services token service it asks (a device service that is absent here):
// gives FirebaseMessaging the installation's push token. One token per installation, kept in the app's own
// preferences until deleted; a new one is issued on the next request, and that replacement is announced to the
// listeners (the first token of an installation is only handed to whoever asks for it).
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FirebaseInstanceIdRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(container -> new TokenStore(container.get(FirebaseApp.class).getApplicationContext()))
                .build());
    }

    static final class TokenStore implements FirebaseInstanceIdInternal {
        private final SharedPreferences preferences;
        private final List<NewTokenListener> listeners = new ArrayList<>();

        TokenStore(Context context) {
            preferences = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        }

        @Override
        public synchronized String getId() {
            String id = preferences.getString("id", null);
            if (id == null) {
                // A random UUID here; the library derives its instance ID from a generated key
                // pair.
                id = UUID.randomUUID().toString();
                preferences.edit().putString("id", id).apply();
            }
            return id;
        }

        @Override
        public synchronized String getToken() {
            String token = preferences.getString("token", null);
            if (token == null) {
                // Built locally from the id and a random UUID; the library gets tokens from the
                // server.
                token = getId() + ":" + UUID.randomUUID();
                final boolean replacement = preferences.getBoolean("deleted", false);
                preferences.edit().putString("token", token).remove("deleted").apply();
                if (replacement) {
                    for (NewTokenListener listener : listeners) {
                        listener.onNewToken(token);
                    }
                }
            }
            return token;
        }

        @Override
        public Task<String> getTokenTask() {
            return Tasks.forResult(getToken());
        }

        @Override
        public synchronized void deleteToken(String senderId, String scope) {
            // Ignores senderId and scope and drops the one stored token; the library deletes only
            // the token for that sender and scope.
            preferences.edit().remove("token").putBoolean("deleted", true).apply();
        }

        @Override
        public synchronized void addNewTokenListener(NewTokenListener listener) {
            listeners.add(listener);
        }
    }
}
