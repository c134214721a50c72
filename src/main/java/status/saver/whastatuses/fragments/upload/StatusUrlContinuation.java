package status.saver.whastatuses.fragments.upload;

import android.net.Uri;

import c.a.b.a.g.c_2;
import c.a.b.a.g.k;

import com.google.firebase.storage.f0;

/**
 * Throwing here fails the chained task, which sends MediaUploadListener to its error branch.
 */
class StatusUrlContinuation implements c_2<f0.b_2, k<Uri>> {
    final UploadClickListener uploadClickListener;

    StatusUrlContinuation(UploadClickListener uploadClickListener) {
        this.uploadClickListener = uploadClickListener;
    }

    @Override
    public k<Uri> a(k<f0.b_2> task) throws Exception {
        if (!task.p()) {
            throw task.l();
        }
        // statusRef is read at run time and must hold the reference set in UploadClickListener.
        return uploadClickListener.fragment.statusRef.u();
    }
}
