// Stand-in for Firebase App Indexing (com.google.firebase:firebase-appindexing), which the registry does not serve.
package com.google.firebase.appindexing;

public class FirebaseAppIndexingException extends Exception {
    public FirebaseAppIndexingException(String message) {
        super(message);
    }
}
