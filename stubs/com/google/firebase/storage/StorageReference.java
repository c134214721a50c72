// Stand-in for the Firebase Cloud Storage library (com.google.firebase:firebase-storage),
// written for this app's host: files kept in a local folder, served over HTTP on loopback.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(path.isEmpty() ? name : path + "/" + name);
    }

    /** Reads the Uri through the application's ContentResolver, as the library does. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        // The copy runs at once on the calling thread and an already finished Task is returned,
        // whereas the library uploads in the background and returns an UploadTask.
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            File file = FirebaseStorage.file(path);
            file.getParentFile().mkdirs();
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Uri> getDownloadUrl() {
        if (!FirebaseStorage.file(path).isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist: " + path));
        }
        return Tasks.forResult(Uri.parse(FirebaseStorage.downloadUrl(path)));
    }

    public Task<Void> delete() {
        if (!FirebaseStorage.file(path).delete()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist: " + path));
        }
        return Tasks.forResult(null);
    }
}
