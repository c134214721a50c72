/*
 * Links a finished status upload to a download-URL lookup on the fragment's statusRef. A failed
 * upload is rethrown so that the failure reaches MediaUploadListener.
 */
package status.saver.whastatuses.fragments.upload;

import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import com.google.firebase.storage.UploadTask;

class StatusUrlContinuation implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    final UploadClickListener uploadClickListener;

    StatusUrlContinuation(UploadClickListener uploadClickListener) {
        this.uploadClickListener = uploadClickListener;
    }

    @Override
    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
        if (!task.isSuccessful()) {
            throw task.getException();
        }
        // Reads the field as it is now, which UploadClickListener set to this upload's path.
        return uploadClickListener.fragment.statusRef.getDownloadUrl();
    }
}
