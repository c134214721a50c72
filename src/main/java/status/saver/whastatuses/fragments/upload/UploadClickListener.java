/*
 * Starts the upload chain when the dialog's upload button is pressed: it puts the picked file into
 * Firebase Storage and hands on to StatusUrlContinuation and MediaUploadListener. Its fragment,
 * button and dialog fields are the shared context every later stage reads.
 */
package status.saver.whastatuses.fragments.upload;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.firebase.storage.FirebaseStorage;

import status.saver.whastatuses.model.CloudStatus;
import status.saver.whastatuses.utils.CategoryDialog;

class UploadClickListener implements View.OnClickListener {
    final UploadFragment fragment;
    final Button button;
    final CategoryDialog dialog;

    UploadClickListener(UploadFragment uploadFragment, Button button, CategoryDialog dialog) {
        this.fragment = uploadFragment;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        fragment.progressBar.setVisibility(View.VISIBLE);
        final CloudStatus status = new CloudStatus();
        // Blocks a second upload while one runs. Only the failure paths and the no-file branch
        // enable it again.
        button.setEnabled(false);
        // selectedUri is set by the fragment's onActivityResult and reset to null when a pick is
        // cancelled.
        if (fragment.selectedUri != null) {
            // The storage name is the current epoch millis plus the picked file's extension, for
            // example "1234567890123.png", in uploads/statuses. statusRef is replaced here, and
            // StatusUrlContinuation reads this new value.
            fragment.statusRef = FirebaseStorage.getInstance().getReference().child("uploads").child("statuses").child(System.currentTimeMillis() + "." + fragment.getFileExtension(fragment.selectedUri));

            fragment.statusRef
                    .putFile(fragment.selectedUri)
                    .continueWithTask(new StatusUrlContinuation(this))
                    .addOnCompleteListener(new MediaUploadListener(this, status));
        } else {
            button.setEnabled(true);
            fragment.progressBar.setVisibility(View.GONE);
            Toast.makeText(fragment.getContext(), "Please choose an image for kurta.", Toast.LENGTH_SHORT).show();
        }
    }
}
