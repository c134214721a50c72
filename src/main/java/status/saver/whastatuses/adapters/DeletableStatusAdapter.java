/*
 * Shows saved status files in a grid of thumbnails, with a video badge on videos and a visible
 * delete button on every cell. The list lives in the static items field, which each constructor
 * call replaces, so the last adapter built decides what DeletableStatusAdapter.items holds.
 * Tapping a cell opens ShowSavedStatusActivity with action "saved" and the file path. Confirming a
 * delete first passes the path to deleteFile and then removes the entry from the list and
 * refreshes the grid. deleteFile checks and deletes the file apart from the list and reports the
 * outcome in a toast.
 */
package status.saver.whastatuses.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import status.saver.whastatuses.R;
import status.saver.whastatuses.activities.ShowSavedStatusActivity;
import status.saver.whastatuses.model.StatusFile;
import status.saver.whastatuses.utils.AppUtils;

public class DeletableStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Public and static, so it is shared by every instance and by any code that reads it. The
     * constructor stores the caller's list itself, so removals made here also change the caller's
     * list.
     */
    public static List<StatusFile> items;
    private final Context context;
    private final AppUtils displayHelper;

    public DeletableStatusAdapter(Context context, ArrayList<StatusFile> items) {
        DeletableStatusAdapter.items = items;
        this.context = context;
        this.displayHelper = new AppUtils(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatusHolder statusHolder = (StatusHolder) holder;
        StatusFile file = items.get(position);
        // The grid layout is also inflated by MediaAdapter, which hides this button, so it is made
        // visible on every bind here.
        statusHolder.deleteButton.setVisibility(View.VISIBLE);

        // Both branches load the same path with Glide. Only the badge visibility differs, and it
        // is set on every bind because holders are reused across image and video items.
        if (file.isVideo()) {
            statusHolder.videoIcon.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide
                    .with(context)
                    .load(file.getFile().getAbsolutePath())
                    .placeholder(R.drawable.place_holder)
                    .into(statusHolder.thumbnail);
        } else {
            statusHolder.videoIcon.setVisibility(View.GONE);
            com.bumptech.glide.Glide
                    .with(context)
                    .load(file.getFile().getAbsolutePath())
                    .placeholder(R.drawable.place_holder)
                    .into(statusHolder.thumbnail);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_status_grid_layout, parent, false);
        // Cells are a third of the screen height. For example, if getScreenHeight returns 1920, a
        // cell is 640 tall.
        v.getLayoutParams().height = displayHelper.getScreenHeight() / 3;
        return new StatusHolder(v);
    }

    class StatusHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, videoIcon;
        ImageView deleteButton;

        StatusHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            videoIcon = itemView.findViewById(R.id.videoIcon);
            deleteButton = itemView.findViewById(R.id.deleteButton);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowSavedStatusActivity.class);
                    // The "action" and "file_path" extras tell ShowSavedStatusActivity which file
                    // was tapped and from which list.
                    intent.putExtra("action", "saved");
                    intent.putExtra("file_path", items.get(getAdapterPosition()).getFile().getAbsolutePath());

                    context.startActivity(intent);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle("Delete Status");
                    alert.setMessage("Do you really want to Delete?");
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // The path is read before removal because remove shifts later items
                            // down. The item leaves the list at once, while the file itself is
                            // handled on a background thread. A cell that a reload has dropped
                            // has no position and deletes nothing.
                            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                                return;
                            }
                            deleteFile(items.get(getAdapterPosition()).getFile().getAbsolutePath());
                            items.remove(getAdapterPosition());
                            // The whole grid is rebound, so later items shift down one place. For
                            // example, removing index 2 from five items leaves four, and the
                            // former index 3 is shown at 2.
                            notifyDataSetChanged();
                        }
                    });
                    alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            });

            videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the video badge are forwarded to the cell, so they open the same
                    // screen as a tap on the thumbnail.
                    itemView.callOnClick();
                }
            });

        }
    }

    /**
     * Bound to the main looper, so runnables posted from the worker thread, and the toasts they
     * show, run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts a new thread for each call, and that thread only tests exists(). The delete() call
     * and its toast run inside the runnable posted to the main thread. The toast tells three cases
     * apart: deleted, delete returned false, or no file at the path.
     */
    private void deleteFile(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(path);
                if (file.exists()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, file.delete() ? "Deleted successfully." : "Could not delete the file.", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "File does not exist.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
