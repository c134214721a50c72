// Stand-in for the Firebase Cloud Storage library (com.google.firebase:firebase-storage),
// written for this app's host: files kept in a local folder, served over HTTP on loopback.
package com.google.firebase.storage;

public class UploadTask {
    private UploadTask() {
    }

    /**
     * This snapshot holds no data, unlike the library's, which reports bytes transferred and
     * metadata.
     */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
