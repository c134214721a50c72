package status.saver.whastatuses.fragments.upload;

import android.net.Uri;

import c.a.b.a.g.c_2;
import c.a.b.a.g.k;

import com.google.firebase.storage.f0;

/**
 * Throwing here fails the chained task, which sends ThumbnailUploadListener to its error branch.
 */
class ThumbnailUrlContinuation implements c_2<f0.b_2, k<Uri>> {
    final MediaUploadListener mediaUploadListener;

    ThumbnailUrlContinuation(MediaUploadListener mediaUploadListener) {
        this.mediaUploadListener = mediaUploadListener;
    }

    @Override
    public k<Uri> a(k<f0.b_2> task) throws Exception {
        if (!task.p()) {
            throw task.l();
        }
        // thumbnailRef is read when this runs, so it must already hold the reference set in
        // MediaUploadListener.
        return mediaUploadListener.uploadClickListener.fragment.thumbnailRef.u();
    }
}
