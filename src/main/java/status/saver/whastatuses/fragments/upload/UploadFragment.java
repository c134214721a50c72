/*
 * Shows the statuses of one category in a five-column grid and lets the user upload an image to
 * that category. The floating button opens a dialog where an image is picked through the system
 * content picker and then uploaded. The upload runs as a Task chain: UploadClickListener stores
 * the file, StatusUrlContinuation gets its URL, and MediaUploadListener makes and stores a
 * thumbnail. ThumbnailUrlContinuation gets the thumbnail's URL, and ThumbnailUploadListener calls
 * uploadStatus to add the CloudStatus to Firestore. Those classes read and write the
 * package-private fields here as shared state. showUploadDialog must run first, because it binds
 * progressBar and thumbnailView.
 */
package status.saver.whastatuses.fragments.upload;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import status.saver.whastatuses.R;
import status.saver.whastatuses.adapters2.StatusAdapter;
import status.saver.whastatuses.model.CloudStatus;
import status.saver.whastatuses.utils.CategoryDialog;

public class UploadFragment extends Fragment {
    /**
     * Replaced with a fresh timestamped path for each upload; StatusUrlContinuation reads it.
     */
    com.google.firebase.storage.StorageReference statusRef;
    com.google.firebase.storage.StorageReference thumbnailRef;
    private com.google.firebase.firestore.DocumentReference categoryRef;
    /**
     * Bound from the dialog's layout, not the fragment's, so it stays null until showUploadDialog
     * has run.
     */
    ProgressBar progressBar;
    private ImageView thumbnailView;
    /**
     * Kept across dialogs; only the next pick result changes it.
     */
    Uri selectedUri = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // These folder references are only starting values; each upload replaces them with a path
        // to a file.
        thumbnailRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("uploads").child("thumbnails");
        statusRef = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("uploads").child("statuses");

        // If the fragment has no arguments, categoryRef stays null and StatusAdapter receives
        // null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String categoryId = bundle.getString("category_id");
            // Points at statuses/{categoryId}; uploadStatus adds new records under its own
            // "statuses" subcollection.
            categoryRef = FirebaseFirestore.getInstance().collection("statuses").document(categoryId);
            Toast.makeText(getContext(), "" + categoryId, Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * Maps the picked content's MIME type to an extension, for example "image/png" to "png". When
     * the type has no known extension the result is null, and the storage name becomes something
     * like "1234567890123.null".
     */
    final String getFileExtension(Uri uri) {
        ContentResolver contentResolver = getContext().getContentResolver();
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
    }

    // Writes a 128x128 JPEG thumbnail of the file at the given path into the cache folder, and
    // leaves the file itself as it is
    final File createThumbnail(String path) {
        // Always the same cache file, so each call overwrites the previous thumbnail.
        final File file = new File(getContext().getCacheDir(), "thumbnail.jpg");
        // extractThumbnail scales and center-crops the decoded image to exactly 128x128.
        final Bitmap thumbnail = ThumbnailUtils
                .extractThumbnail(BitmapFactory.decodeFile(path),
                        128, 128);

        // The image is written as JPEG at quality 100 whatever its first format. When the file
        // can't be decoded or the thumbnail can't be written, there is none: null.
        if (thumbnail == null) {
            return null;
        }
        try {
            final OutputStream fOut = new BufferedOutputStream(new FileOutputStream(file));
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            // Closing flushes the buffered bytes to the file before it is returned for upload.
            fOut.close();
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    private void showUploadDialog() {
        final CategoryDialog dialog = new CategoryDialog(getContext());
        // Back and outside taps do not dismiss it; only the cancel button or a successful
        // Firestore write does.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_category);
        final Button cancelButton = dialog.findViewById(R.id.cancel_button);
        thumbnailView = dialog.findViewById(R.id.image_view);
        final Button chooseButton = dialog.findViewById(R.id.choose_button);
        final Button uploadButton = dialog.findViewById(R.id.upload_button);
        // Rebound each time a dialog opens, so the upload listeners always touch the current
        // dialog's views.
        progressBar = dialog.findViewById(R.id.progress_bar);

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the one onActivityResult matches.
                startActivityForResult(intent, 1);
            }
        });

        // Each dialog gets its own listener that holds its own button and dialog.
        uploadButton.setOnClickListener(new UploadClickListener(this, uploadButton, dialog));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Adds the status as a new document with a generated id. The dialog is dismissed only on
     * success, so a failed write leaves it open.
     */
    final void uploadStatus(CloudStatus status, final CategoryDialog dialog) {
        categoryRef.collection("statuses").add(status)
                .addOnCompleteListener(new OnCompleteListener<com.google.firebase.firestore.DocumentReference>() {
                    @Override
                    public void onComplete(Task<com.google.firebase.firestore.DocumentReference> task) {
                        if (task.isSuccessful()) {
                            dialog.dismiss();
                            Toast.makeText(getContext(), "Uploaded successfully.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), "Sorry, some error occured.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FloatingActionButton fab = view.findViewById(R.id.upload_button);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Five columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.setHasFixedSize(true);
        // Uses categoryRef, which onCreateView has already set from the arguments because it runs
        // before this method.
        recyclerView.setAdapter(new StatusAdapter(getContext(), categoryRef));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getContext(), "fdoihsoifhs", Toast.LENGTH_SHORT).show();
                showUploadDialog();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter removes its snapshot listener.
        ((RecyclerView) getView().findViewById(R.id.recycler_view)).setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only this fragment's picker request with a returned Uri, and previews the picked
        // image in the dialog.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            selectedUri = data.getData();
            com.bumptech.glide.Glide
                    .with(getContext())
                    .load(selectedUri)
                    .placeholder(R.drawable.ic_add_black)
                    .into(thumbnailView);
        } else {
            // A cancelled or empty pick clears the earlier choice, so the upload button then shows
            // the choose-an-image toast.
            selectedUri = null;
            com.bumptech.glide.Glide
                    .with(getContext())
                    .load(selectedUri)
                    .placeholder(R.drawable.ic_add_black)
                    .into(thumbnailView);
        }
    }
}
