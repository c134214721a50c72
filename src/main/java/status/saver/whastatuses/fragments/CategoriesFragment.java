/*
 * Shows the "categories" collection in a vertical list using the CategoryAdapter from the adapters
 * package, which takes a ready-made list. A snapshot listener on the collection builds a new list
 * from each update and sets a new adapter, so the whole list is rebuilt on every change.
 * Pull-to-refresh calls loadCategories again, which removes the old listener before adding a new
 * one. onDestroyView removes the listener and clears the adapter.
 */
package status.saver.whastatuses.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import status.saver.whastatuses.R;
import status.saver.whastatuses.activities.MainActivity;
import status.saver.whastatuses.adapters.CategoryAdapter;
import status.saver.whastatuses.model.Category;

public class CategoriesFragment extends Fragment {
    CategoryAdapter adapter;
    private final CollectionReference categoriesRef = FirebaseFirestore.getInstance().collection("categories");
    private RecyclerView recyclerView;
    /**
     * Scratch variable for the listener's loop; after an event it holds only the last category
     * read.
     */
    private Category category;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private ArrayList<Category> categories;
    /**
     * Null until the first loadCategories call. onViewCreated always makes that call, so
     * onDestroyView finds it set.
     */
    private ListenerRegistration categoriesListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.work_progress_bar);
        recyclerView = view.findViewById(R.id.item_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Every call replaces the snapshot listener, so one listener rebuilds the adapter on each
        // change however often the list is refreshed.
        loadCategories();

        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
                // The spinner stops right away; the new listener's first event brings the data
                // afterwards.
                refreshLayout.setRefreshing(false);
            }
        });

    }

    @Override
    public void onDestroyView() {
        // Removed before the adapter is cleared, so no later event can set a new adapter on a view
        // being destroyed.
        categoriesListener.remove();
        // Recycles the rows, which lets go of their status lists' listeners.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    // Listens to the categories collection and sets a fresh adapter on each update
    private void loadCategories(){
        if(categoriesListener!=null){
            categoriesListener.remove();
        }
        categoriesListener = categoriesRef.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if(error!=null){
                    Toast.makeText(MainActivity.instance, "Some error occured!", Toast.LENGTH_SHORT).show();
                }else{
                    // A new list for each event, so the adapter set before keeps its own list
                    // unchanged.
                    categories = new ArrayList<>();
                    if(categories.size()>0){
                        categories.clear();
                    }

                    // A null snapshot leaves the progress bar and the current adapter as they are.
                    if(value!=null){
                        for(QueryDocumentSnapshot doc: value){
                            category = doc.toObject(Category.class);
                            category.setId(doc.getId());
                            categories.add(category);
                        }

                        progressBar.setVisibility(View.GONE);
                        // Keeps up to 20 off-screen rows ready so scrolling back does not rebind
                        // them.
                        recyclerView.setItemViewCacheSize(20);
                        recyclerView.setDrawingCacheEnabled(true);
                        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
                        // Uses MainActivity.instance as the context rather than the fragment's
                        // own.
                        adapter = new CategoryAdapter(MainActivity.instance, categories);
                        recyclerView.setAdapter(adapter);
                    }
                }
            }
        });
    }
}
