/*
 * Shows the documents of one category's "statuses" subcollection as a grid of thumbnails, each
 * with a delete button, and follows that subcollection through a snapshot listener registered in
 * the constructor. Each event empties the shared list, refills it with CloudStatus objects
 * carrying their document ids, and redraws. Glide loads each cell's image from the status's thumb
 * value. Deleting asks for confirmation, then removes the Firestore document, then the stored file
 * at the status's path, and then its thumbnail. Each step starts only after the one before it
 * succeeds. The listener is removed when the adapter leaves its RecyclerView.
 */
package status.saver.whastatuses.adapters2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import status.saver.whastatuses.R;
import status.saver.whastatuses.model.CloudStatus;
import status.saver.whastatuses.utils.AppUtils;

public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final Context context;
    private final ArrayList<CloudStatus> statuses;
    private final AppUtils screenSize;
    /**
     * Parent category document. Its "statuses" subcollection is both listened to and deleted from.
     */
    private final DocumentReference categoryRef;
    private final ListenerRegistration statusesListener;

    public StatusAdapter(Context context, DocumentReference categoryRef){
        this.context = context;
        this.categoryRef = categoryRef;
        statuses = new ArrayList<>();
        screenSize = new AppUtils(context);

        // Rebuilds the list whenever the statuses collection changes, until the adapter leaves its
        // list
        statusesListener = categoryRef.collection("statuses").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if(error!=null){
                    Toast.makeText(context, "Some error occured!", Toast.LENGTH_SHORT).show();
                }else{
                    // One list is reused across events, so it is emptied first; otherwise 2
                    // statuses would appear as 4 after the second event.
                    if(statuses.size()>0){
                        statuses.clear();
                    }

                    if(value!=null){
                        for(QueryDocumentSnapshot doc: value){
                            CloudStatus cloudStatus = doc.toObject(CloudStatus.class);
                            // The document id is not a field, so it is set after toObject;
                            // deleteStatus needs it to find the document.
                            cloudStatus.setId(doc.getId());
                            statuses.add(cloudStatus);
                        }
                    }

                    // Runs even for a null snapshot, which leaves the grid empty.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cloud_status_item, parent, false);
        // Cells take a seventh of the screen height and a quarter of its width; for example, on a
        // 1080 x 2000 screen that gives 270 px wide by 285 px high.
        view.getLayoutParams().height = screenSize.getScreenHeight() / 7;
        view.getLayoutParams().width = screenSize.getScreenWidth() / 4;
        return new StatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StatusViewHolder statusViewHolder = (StatusViewHolder)holder;
        // The placeholder stays in the cell until the thumbnail has loaded.
        com.bumptech.glide.Glide.with(context).load(statuses.get(position).getThumb()).placeholder(R.drawable.image_preloader).into(statusViewHolder.thumbnailView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // After removal, changes to the subcollection no longer reach this adapter, even if it is
        // set on a list again.
        statusesListener.remove();
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    private class StatusViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageButton deleteButton;
        ImageView thumbnailView;

        StatusViewHolder(@NonNull View statusView) {
            super(statusView);
            thumbnailView = statusView.findViewById(R.id.item_image);
            deleteButton = statusView.findViewById(R.id.delete_btn);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The status is read by the holder's position at click time, not when the
                    // holder was built. A row between a refresh and its rebinding has none.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The whole CloudStatus is passed because the delete needs its id, path and
                    // thumb.
                    deleteStatus(statuses.get(getAdapterPosition()));
                }
            });
        }
    }

    // Deletes the status document, then its file and thumbnail from storage
    private void deleteStatus(final CloudStatus status){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Novel")
                .setMessage("Are you sure to delete the novel? This action can not be undone!")
                .setCancelable(true)
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The document goes first. The storage deletes are nested in its success
                        // callback, so if the document delete fails, both files are kept.
                        categoryRef.collection("statuses").document(status.getId()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // getReferenceFromUrl turns the stored path into a storage
                                // reference. The thumbnail delete is nested inside this one's
                                // success callback, so it runs only once the main file is gone.
                                com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(status.getPath()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        com.google.firebase.storage.FirebaseStorage.getInstance().getReferenceFromUrl(status.getThumb()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Toast.makeText(context, "Deleted Successfully.", Toast.LENGTH_SHORT).show();
                                            }
                                        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Toast.makeText(context, "Deleted Successfully but no image file found.", Toast.LENGTH_SHORT).show();
                                                dialogInterface.dismiss();
                                            }
                                        });
                                    }
                                }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Toast.makeText(context, "Deleted Successfully but no image file found.", Toast.LENGTH_SHORT).show();
                                        dialogInterface.dismiss();
                                    }
                                });

                                // Runs as soon as the storage delete has started, without waiting
                                // for it. The row leaves once the snapshot listener sees the
                                // document removed.
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
        builder.create();
        builder.show();
    }
}
