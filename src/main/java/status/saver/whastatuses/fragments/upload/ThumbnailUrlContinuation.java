/*
 * Links a finished thumbnail upload to a download-URL lookup on the fragment's thumbnailRef. A
 * failed upload is rethrown so that ThumbnailUploadListener receives the failure.
 */
package status.saver.whastatuses.fragments.upload;

import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import com.google.firebase.storage.UploadTask;

class ThumbnailUrlContinuation implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    final MediaUploadListener mediaUploadListener;

    ThumbnailUrlContinuation(MediaUploadListener mediaUploadListener) {
        this.mediaUploadListener = mediaUploadListener;
    }

    @Override
    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
        if (!task.isSuccessful()) {
            throw task.getException();
        }
        // thumbnailRef was replaced by MediaUploadListener just before this upload, so it names
        // this thumbnail.
        return mediaUploadListener.uploadClickListener.fragment.thumbnailRef.getDownloadUrl();
    }
}
