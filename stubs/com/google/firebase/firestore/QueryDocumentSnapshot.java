// Stand-in for the Firebase Cloud Firestore library (com.google.firebase:firebase-firestore),
// written for this app's host: an in-memory, process-wide document store.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot {
    private final String id;
    private final Map<String, Object> fields;

    QueryDocumentSnapshot(String id, Map<String, Object> fields) {
        this.id = id;
        this.fields = fields;
    }

    public String getId() {
        return id;
    }

    public <T> T toObject(Class<T> type) {
        return FirebaseFirestore.toObject(fields, type);
    }
}
