/*
 * Last stage of an upload: stores the thumbnail's download URL in the CloudStatus and saves the
 * record through uploadStatus. A failure re-enables the upload button for another try.
 */
package status.saver.whastatuses.fragments.upload;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class ThumbnailUploadListener implements OnCompleteListener<Uri> {
    final MediaUploadListener mediaUploadListener;

    ThumbnailUploadListener(MediaUploadListener mediaUploadListener) {
        this.mediaUploadListener = mediaUploadListener;
    }

    @Override
    public void onComplete(Task<Uri> task) {
        if (task.isSuccessful()) {
            Uri uri = task.getResult();
            mediaUploadListener.cloudStatus.setThumb(uri.toString());
            // uploadStatus writes to Firestore asynchronously; the success toast below shows
            // before that write completes. The dialog is dismissed only if the write succeeds.
            mediaUploadListener.uploadClickListener.fragment.uploadStatus(mediaUploadListener.cloudStatus, mediaUploadListener.uploadClickListener.dialog);
            mediaUploadListener.uploadClickListener.fragment.progressBar.setVisibility(View.GONE);
            Toast.makeText(mediaUploadListener.uploadClickListener.fragment.getContext(), "Uploaded successfully!", Toast.LENGTH_SHORT).show();
        } else {
            // The status file uploaded earlier stays in storage; only the button and the progress
            // bar are reset.
            mediaUploadListener.uploadClickListener.button.setEnabled(true);
            mediaUploadListener.uploadClickListener.fragment.progressBar.setVisibility(View.GONE);
            Toast.makeText(mediaUploadListener.uploadClickListener.fragment.getContext(), "Some error occured, please try again!", Toast.LENGTH_SHORT).show();
        }
    }
}
