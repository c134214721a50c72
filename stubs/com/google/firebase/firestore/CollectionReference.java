// Stand-in for the Firebase Cloud Firestore library (com.google.firebase:firebase-firestore),
// written for this app's host: an in-memory, process-wide document store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String id) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("A document id must be a non-empty string");
        }
        return new DocumentReference(firestore, path, id);
    }

    public Task<DocumentReference> add(Object data) {
        String id = firestore.insert(path, FirebaseFirestore.toFields(data));
        // Already complete; the library's task completes only once the server has the write.
        return Tasks.forResult(new DocumentReference(firestore, path, id));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.addListener(path, listener);
    }
}
