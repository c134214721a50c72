package status.saver.whastatuses.fragments.upload;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import c.a.b.a.g.f;
import c.a.b.a.g.k;

/**
 * Last step. It stores the thumbnail Uri, then hands the finished CloudStatus to uploadStatus.
 */
class ThumbnailUploadListener implements f<Uri> {
    final MediaUploadListener mediaUploadListener;

    ThumbnailUploadListener(MediaUploadListener mediaUploadListener) {
        this.mediaUploadListener = mediaUploadListener;
    }

    @Override
    public void a(k<Uri> task) {
        if (task.p()) {
            Uri uri = task.m();
            mediaUploadListener.cloudStatus.setThumb(uri.toString());
            // uploadStatus only starts the document write. The toast and the hidden progress bar
            // below run before its result arrives, and uploadStatus closes the dialog later.
            mediaUploadListener.uploadClickListener.fragment.uploadStatus(mediaUploadListener.cloudStatus, mediaUploadListener.uploadClickListener.dialog);
            mediaUploadListener.uploadClickListener.fragment.progressBar.setVisibility(View.GONE);
            Toast.makeText(mediaUploadListener.uploadClickListener.fragment.r(), "Uploaded successfully!", Toast.LENGTH_SHORT).show();
        } else {
            mediaUploadListener.uploadClickListener.button.setEnabled(true);
            mediaUploadListener.uploadClickListener.fragment.progressBar.setVisibility(View.GONE);
            Toast.makeText(mediaUploadListener.uploadClickListener.fragment.r(), "Some error occured, please try again!", Toast.LENGTH_SHORT).show();
        }
    }
}
