// Stand-in for the Firebase Cloud Firestore library (com.google.firebase:firebase-firestore),
// written for this app's host: an in-memory, process-wide document store.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
