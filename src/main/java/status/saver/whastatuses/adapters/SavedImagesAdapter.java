/*
 * Shows saved image files in a grid of thumbnails, loaded with Glide from each file's absolute
 * path. The list is kept in a static items field that each constructor call replaces. Tapping a
 * cell opens ShowSavedStatusActivity with action "images" and the path of the file at the cell's
 * current position.
 */
package status.saver.whastatuses.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import status.saver.whastatuses.R;
import status.saver.whastatuses.activities.ShowSavedStatusActivity;
import status.saver.whastatuses.model.StatusFile;
import status.saver.whastatuses.utils.AppUtils;

public class SavedImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and static, so it holds the list passed to the last constructor call and can be
     * reached without an adapter instance.
     */
    public static List<StatusFile> items;
    private final Context context;
    private AppUtils displayHelper;

    public SavedImagesAdapter(Context context, ArrayList<StatusFile> items) {
        // The caller's list itself is stored, so the caller's later changes are seen here.
        SavedImagesAdapter.items = items;
        this.context = context;
        this.displayHelper = new AppUtils(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatusFile file = items.get(position);
        com.bumptech.glide.Glide
                .with(context)
                .load(file.getFile().getAbsolutePath())
                .placeholder(R.drawable.place_holder)
                .into(((ImageHolder) holder).thumbnail);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_status_grid_layout, parent, false);
        // Cells are a third of the screen height. For example, if getScreenHeight returns 1920, a
        // cell is 640 tall.
        v.getLayoutParams().height = displayHelper.getScreenHeight() / 3;
        return new ImageHolder(v);
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        ImageHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.thumbnail);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowSavedStatusActivity.class);
                    intent.putExtra("action", "images");
                    // The path is read from the static list at the position the cell has at tap
                    // time.
                    intent.putExtra("file_path", items.get(getAdapterPosition()).getFile().getAbsolutePath());
                    context.startActivity(intent);
                }
            });
        }
    }
}
