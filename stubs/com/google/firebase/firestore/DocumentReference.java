// Stand-in for the Firebase Cloud Firestore library (com.google.firebase:firebase-firestore),
// written for this app's host: an in-memory, process-wide document store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(firestore, collectionPath + "/" + id + "/" + path);
    }

    public Task<Void> set(Object data) {
        firestore.put(collectionPath, id, FirebaseFirestore.toFields(data));
        // Already complete, while the library's task waits for the server to commit.
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.remove(collectionPath, id);
        return Tasks.forResult(null);
    }
}
