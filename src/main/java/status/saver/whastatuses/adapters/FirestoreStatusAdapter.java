/*
 * Keeps a live list of cloud statuses for one category and shows each one as an image cell in a
 * horizontal row. The constructor registers a Firestore snapshot listener on
 * statuses/<category>/statuses. Each snapshot rebuilds the list from its documents, gives every
 * CloudStatus its document id and refreshes all cells. The registration stays open until
 * onDetachedFromRecyclerView removes it. CategoryAdapter triggers that by replacing or clearing
 * the adapter, so each construction must be matched by a detach. Cells with a path load it with
 * Glide and open PreviewStatusActivity as an image; cells without a path show a spinner.
 */
package status.saver.whastatuses.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import status.saver.whastatuses.R;
import status.saver.whastatuses.activities.MainActivity;
import status.saver.whastatuses.activities.PreviewStatusActivity;
import status.saver.whastatuses.model.CloudStatus;
import status.saver.whastatuses.utils.AppUtils;

public class FirestoreStatusAdapter extends RecyclerView.Adapter<FirestoreStatusAdapter.ItemHolder> {

    private final Context context;
    private final AppUtils displayHelper;
    /**
     * Not final, because every snapshot swaps in a new list. getItemCount, binding and click
     * handlers always read whichever list is current.
     */
    private ArrayList<CloudStatus> statuses;
    /**
     * Kept so the listener registered in the constructor can be removed when the adapter leaves
     * its RecyclerView.
     */
    private final ListenerRegistration statusesListener;

    FirestoreStatusAdapter(Context context, String category) {
        this.context = context;
        this.displayHelper = new AppUtils(context);
        this.statuses = new ArrayList<>();

        // Listens to the "statuses" sub-collection of the given category document until the
        // adapter leaves its list
        statusesListener = FirebaseFirestore
                .getInstance()
                .collection("statuses")
                .document(category)
                .collection("statuses")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {
                        if (error != null) {
                            // On error the toast uses MainActivity.instance, not this adapter's
                            // context. The current list is left as it was and no refresh happens.
                            Toast.makeText(MainActivity.instance, "Some error occured!", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        statuses = new ArrayList<>();
                        if (statuses.size() > 0) {
                            statuses.clear();
                        }
                        // A null snapshot leaves the list already replaced by an empty one above,
                        // with no refresh sent.
                        if (value != null) {
                            for (QueryDocumentSnapshot document : value) {
                                CloudStatus cloudStatus = document.toObject(CloudStatus.class);
                                // The document id is set from getId after toObject maps the
                                // document's fields.
                                cloudStatus.setId(document.getId());
                                statuses.add(cloudStatus);
                            }
                            // A full refresh, since the whole list was rebuilt rather than edited.
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Ends the snapshot listener, so no further events change this adapter's list.
        statusesListener.remove();
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {

        // A row whose path is null or empty shows its spinner and has no image or click handler,
        // also when it is recycled from another item.
        if (statuses.size() > 0) {
            if (!TextUtils.isEmpty(statuses.get(position).getPath())) {

                com.bumptech.glide.Glide
                        .with(context)
                        .load(statuses.get(position).getPath())
                        .into(holder.thumbnail);
                holder.progressBar.setVisibility(View.GONE);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PreviewStatusActivity.class);
                        intent.putExtra("type", "image");
                        // Uses the position captured at bind time and reads it from the list
                        // current at tap time. After a snapshot changes the list, the tap opens
                        // whatever item is now at that index.
                        intent.putExtra("path", statuses.get(position).getPath());
                        context.startActivity(intent);
                    }
                });
            } else {
                com.bumptech.glide.Glide.with(context).clear(holder.thumbnail);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_status_cloud, parent, false);
        // Cells are half the screen width less 30. For example, with a width of 1080 a cell is 540
        // - 30 = 510 wide.
        v.getLayoutParams().width = (displayHelper.getScreenWidth() / 2) - 30;
        return new ItemHolder(v);
    }

     /**
      * Static, so a holder keeps no reference to the adapter that created it.
      */
     static class ItemHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ProgressBar progressBar;

        ItemHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumbnailImageView);
            progressBar = itemView.findViewById(R.id.loader);
        }
    }

}
