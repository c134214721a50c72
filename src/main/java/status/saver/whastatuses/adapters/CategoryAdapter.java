/*
 * Shows one row per category, each with a title and a horizontal nested list of that category's
 * cloud statuses. onBindViewHolder gives every row a new FirestoreStatusAdapter keyed by the
 * category id. onViewRecycled detaches that adapter so its listener ends before the row is reused.
 * Tapping a row or its show button opens ShowStatusesActivity with the category id as the
 * "category_id" extra.
 */
package status.saver.whastatuses.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import status.saver.whastatuses.R;
import status.saver.whastatuses.activities.ShowStatusesActivity;
import status.saver.whastatuses.model.Category;
import status.saver.whastatuses.utils.AppUtils;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Held by reference. Both binding and the click handler index into it by adapter position.
     */
    private final ArrayList<Category> categories;
    private final AppUtils displayHelper;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
        this.displayHelper = new AppUtils(context);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        categoryHolder.title.setText(categories.get(position).getName());
        // Each bind sets a new horizontal, non-reversed layout manager on the nested list.
        categoryHolder.categoryList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The new FirestoreStatusAdapter starts listening to this category's statuses in its
        // constructor. setAdapter detaches any adapter the row held before, which removes that
        // adapter's listener, so each row keeps only one live listener.
        categoryHolder.categoryList.setAdapter(new FirestoreStatusAdapter(context, categories.get(position).getId()));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Detaching the row's adapter removes its snapshot listener.
        ((CategoryHolder) holder).categoryList.setAdapter(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        // Rows are a third of the screen height less 20. For example, if getScreenHeight returns
        // 1920, a row is 640 - 20 = 620 tall.
        v.getLayoutParams().height = (displayHelper.getScreenHeight() / 3) - 20;
        return new CategoryHolder(v);
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        private final RecyclerView categoryList;
        private final TextView title;

        CategoryHolder(final View itemView) {
            super(itemView);
            categoryList = itemView.findViewById(R.id.categoryFilesList);
            title = itemView.findViewById(R.id.tvCategoryTitle);
            ImageButton showStatus = itemView.findViewById(R.id.showButton);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowStatusesActivity.class);
                    // getAdapterPosition is read at tap time, so the id comes from the item the
                    // row shows now, not the one it was created for.
                    intent.putExtra("category_id", categories.get(getAdapterPosition()).getId());
                    context.startActivity(intent);
                }
            });

            showStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The show button forwards to the row's own click listener, so both open the
                    // same screen with the same id.
                    itemView.callOnClick();
                }
            });

        }
    }
}
