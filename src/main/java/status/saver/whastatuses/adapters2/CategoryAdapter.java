/*
 * Shows every document of the Firestore "categories" collection as a row with edit and delete
 * buttons, and keeps the rows in step with the collection through a snapshot listener. The
 * constructor registers the listener. Each event empties the shared categories list, refills it
 * from the snapshot with each document's id copied onto its Category, and redraws the list. Row
 * controls read the list at the holder's current position: edit opens CategoryDialog's update
 * form, delete asks for confirmation before removing the document, and a tap on the row swaps
 * UploadFragment into the hosting WorkActivity with the category's id and name. The listener is
 * removed when the adapter is detached from its RecyclerView.
 */
package status.saver.whastatuses.adapters2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import status.saver.whastatuses.R;
import status.saver.whastatuses.activities.WorkActivity;
import status.saver.whastatuses.fragments.upload.UploadFragment;
import status.saver.whastatuses.model.Category;
import status.saver.whastatuses.utils.AppUtils;
import status.saver.whastatuses.utils.CategoryDialog;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final Context context;
    private final AppUtils screenSize;
    FirebaseFirestore firestore;
    /**
     * Assigns firestore as a side effect of building the reference. Field initializers run before
     * the constructor body, so both fields are set before the listener is attached.
     */
    private final CollectionReference categoriesRef = (firestore = FirebaseFirestore.getInstance()).collection("categories");
    private final ArrayList<Category> categories;
    /**
     * Scratch variable for the listener's loop; after an event it holds the last category read,
     * not any particular row.
     */
    private Category category;
    /**
     * The only handle for stopping updates. It is set once in the constructor, so an adapter
     * detached once gets no further updates if it is set on a list again.
     */
    private final ListenerRegistration categoriesListener;

    public CategoryAdapter(Context context){
        this.context = context;
        categories = new ArrayList<>();
        screenSize = new AppUtils(context);

        // Rebuilds the list whenever the categories collection changes, until the adapter leaves
        // its list
        categoriesListener = categoriesRef.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if(error!=null){
                    Toast.makeText(context, "Some error occured!", Toast.LENGTH_SHORT).show();
                }else{
                    // The listener reuses one list, so it must be emptied first; without this, a
                    // collection of 3 categories would show 6 rows after its second event.
                    if(categories.size()>0){
                        categories.clear();
                    }

                    // A null snapshot leaves the list empty after the clear, and the redraw below
                    // still runs, so all rows disappear.
                    if(value!=null){
                        for(QueryDocumentSnapshot doc: value){
                            category = doc.toObject(Category.class);
                            // The id is not one of the document's fields, so it is copied on after
                            // toObject. Delete and the upload screen both depend on it.
                            category.setId(doc.getId());
                            categories.add(category);
                        }
                    }

                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        // Each row is a tenth of the screen height; for example, a 2000 px screen gives 200 px
        // rows, with integer division dropping any remainder.
        view.getLayoutParams().height = screenSize.getScreenHeight() / 10;

        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder)holder;
        if(categories.size()>0) {
            categoryViewHolder.nameView.setText(categories.get(position).getName());
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        categoriesListener.remove();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Non-static so its click handlers can reach the adapter's categories, categoriesRef, context
     * and confirmDelete.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        AppCompatImageButton deleteButton;
        AppCompatImageButton editButton;

        CategoryViewHolder(@NonNull View categoryView) {
            super(categoryView);
            ImageView categoryIcon = categoryView.findViewById(R.id.item_image);

            deleteButton = categoryView.findViewById(R.id.delete_btn);
            nameView = categoryView.findViewById(R.id.name_field);
            editButton = categoryView.findViewById(R.id.edit_btn);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CategoryDialog categoryDialog = new CategoryDialog(context);
                    // The dialog cannot be dismissed with Back or an outside touch, only through
                    // its own controls.
                    categoryDialog.setCancelable(false);
                    // The item is looked up by the holder's position at click time, so it follows
                    // the holder after rebinding. Between a refresh and the rebinding it has none.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Passes the clicked Category together with the collection reference, then
                    // shows the dialog.
                    categoryDialog.showUpdateForm(categories.get(getAdapterPosition()), categoriesRef);
                    categoryDialog.show();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Only the document id is handed on, and the confirmation dialog captures it.
                    confirmDelete(categories.get(getAdapterPosition()).getId());
                }
            });

            // Opens the upload screen for the tapped category
            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Toast.makeText(context, "dasd", Toast.LENGTH_SHORT).show();
                    // The row's context must be a WorkActivity; any other context makes this cast
                    // throw ClassCastException.
                    androidx.fragment.app.FragmentActivity activity = (WorkActivity) view.getContext();
                    Fragment uploadFragment = new UploadFragment();

                    Bundle bundle = new Bundle();
                    // The id and name reach UploadFragment through its arguments under these two
                    // keys.
                    bundle.putString("category_id", categories.get(getAdapterPosition()).getId());
                    bundle.putString("category_name", categories.get(getAdapterPosition()).getName());

                    uploadFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    // Replaces whatever is in R.id.parent_layout. The back stack entry lets Back
                    // return to the category list.
                    fragmentTransaction.replace(R.id.parent_layout, uploadFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
        }
    }

    /**
     * Shows a yes/no dialog; only "Yes" deletes the document with this id, while "No", Back or an
     * outside touch leaves it alone.
     */
    private void confirmDelete(final String categoryId){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Category?")
                .setMessage("Are you sure to delete the category? This action can not be undone!")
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
                        // Deletes by document id. The snapshot listener then sees the removal and
                        // rebuilds the list without it.
                        categoriesRef.document(categoryId).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Toast.makeText(context, "Deleted Successfully!", Toast.LENGTH_SHORT).show();
                                // Redraws with the list as it stands. The row itself goes away
                                // when the listener delivers the change.
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
        builder.create();
        // show() creates the dialog from the builder and displays it.
        builder.show();
    }
}
