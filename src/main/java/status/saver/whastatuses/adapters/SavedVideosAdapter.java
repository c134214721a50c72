/*
 * Shows saved video files in a grid. Each cell gets a Glide thumbnail from the video's path and a
 * visible play icon. The list lives in a static items field that each constructor call replaces.
 * Tapping a cell or its play icon opens ShowSavedStatusActivity with action "videos" and the path
 * of the file at the cell's current position.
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

public class SavedVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and static, so every instance and any other code share the list from the last
     * constructor call.
     */
    public static List<StatusFile> items;
    private final Context context;
    private final AppUtils displayHelper;

    public SavedVideosAdapter(Context context, ArrayList<StatusFile> items) {
        SavedVideosAdapter.items = items;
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
        VideoHolder videoHolder = (VideoHolder) holder;
        // Glide is given the video file's path to produce the cell's thumbnail.
        com.bumptech.glide.Glide.with(context)
                .load(file.getFile().getAbsolutePath())
                .placeholder(R.drawable.place_holder)
                .into(videoHolder.thumbnail);
        // The play icon is set visible on every bind because the grid layout is shared with
        // DeletableStatusAdapter, where its visibility changes per item.
        videoHolder.playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_status_grid_layout, parent, false);
        // Cells are a third of the screen height. For example, if getScreenHeight returns 1920, a
        // cell is 640 tall.
        v.getLayoutParams().height = displayHelper.getScreenHeight() / 3;
        return new VideoHolder(v);
    }

    class VideoHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        ImageView playIcon;

        VideoHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            playIcon = itemView.findViewById(R.id.videoIcon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowSavedStatusActivity.class);
                    intent.putExtra("action", "videos");
                    // getAdapterPosition is read at tap time, so the path belongs to the item the
                    // cell shows now.
                    intent.putExtra("file_path", items.get(getAdapterPosition()).getFile().getAbsolutePath());

                    context.startActivity(intent);
                }
            });

            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on the play icon are forwarded to the cell, so both open the same
                    // screen with the same extras.
                    itemView.callOnClick();
                }
            });
        }

    }
}
