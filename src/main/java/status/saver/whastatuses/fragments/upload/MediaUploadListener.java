/*
 * Handles the second stage of an upload, once the status file is stored and its download URL is
 * fetched. It writes that URL into the CloudStatus and builds a thumbnail of the picked file. It
 * then uploads the thumbnail to a new storage path, chaining ThumbnailUrlContinuation and
 * ThumbnailUploadListener. All fragment state is reached through the UploadClickListener that
 * started the chain. Every failure re-enables the upload button, hides the progress bar and shows
 * a toast.
 */
package status.saver.whastatuses.fragments.upload;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;

import status.saver.whastatuses.model.CloudStatus;
import status.saver.whastatuses.utils.FileUtils;

class MediaUploadListener implements OnCompleteListener<Uri> {
    final UploadClickListener uploadClickListener;
    final CloudStatus cloudStatus;

    MediaUploadListener(UploadClickListener uploadClickListener, CloudStatus cloudStatus) {
        this.uploadClickListener = uploadClickListener;
        this.cloudStatus = cloudStatus;
    }

    @Override
    public void onComplete(Task<Uri> task) {
        // This task carries StatusUrlContinuation's result, so it fails if either the file upload
        // or the URL lookup failed.
        if (task.isSuccessful()) {
            Uri uri = task.getResult();
            cloudStatus.setPath(uri.toString());
            // The path FileUtils.getPath gives for the picked Uri goes to createThumbnail, which
            // writes the thumbnail that is sent.
            File thumbnailFile = uploadClickListener.fragment.createThumbnail(FileUtils.getPath(uploadClickListener.fragment.getContext(), uploadClickListener.fragment.selectedUri));
            // The status file is already in storage at this point; the error branch only
            // re-enables the button so the user can retry.
            if (thumbnailFile == null) {
                uploadClickListener.button.setEnabled(true);
                uploadClickListener.fragment.progressBar.setVisibility(View.GONE);
                Toast.makeText(uploadClickListener.fragment.getContext(), "Some error occured, please try again!", Toast.LENGTH_SHORT).show();
                return;
            }
            // thumbnailRef is replaced the same way as statusRef, with a new timestamp in
            // uploads/thumbnails. ThumbnailUrlContinuation reads this new value.
            uploadClickListener.fragment.thumbnailRef = FirebaseStorage.getInstance().getReference().child("uploads").child("thumbnails").child(System.currentTimeMillis() + "." + uploadClickListener.fragment.getFileExtension(uploadClickListener.fragment.selectedUri));
            // The thumbnail is always the same cache file, thumbnail.jpg, which the next
            // createThumbnail call overwrites.
            uploadClickListener.fragment.thumbnailRef.putFile(Uri.fromFile(thumbnailFile))
                    .continueWithTask(new ThumbnailUrlContinuation(this))
                    .addOnCompleteListener(new ThumbnailUploadListener(this));
        } else {
            uploadClickListener.button.setEnabled(true);
            uploadClickListener.fragment.progressBar.setVisibility(View.GONE);
            Toast.makeText(uploadClickListener.fragment.getContext(), "Some error occured, please try again!", Toast.LENGTH_SHORT).show();
        }
    }
}
