/*
 * Shows a grid of cloud statuses. Each cell loads its item's path with Glide and keeps the delete
 * button hidden. The list is typed as Object, but binding and clicking cast every entry to
 * CloudStatus, so it may hold only CloudStatus objects. Tapping a cell plays the slide animation
 * on it and opens PreviewStatusActivity with type "image" and the item's path.
 */
package status.saver.whastatuses.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import status.saver.whastatuses.R;
import status.saver.whastatuses.activities.PreviewStatusActivity;
import status.saver.whastatuses.model.CloudStatus;
import status.saver.whastatuses.utils.AppUtils;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final AppUtils displayHelper;
    /**
     * Loaded once in the constructor and shared by every cell's click handler.
     */
    private final Animation slideAnimation;
    /**
     * Held by reference, so the caller's later changes show here once the adapter is notified.
     */
    private final ArrayList<Object> items;

    public MediaAdapter(Context context, ArrayList<Object> items) {
        this.displayHelper = new AppUtils(context);
        this.items = items;
        this.context = context;
        this.slideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_login_layout_anim);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setCancelable(false);
        alertDialog.setView(R.layout.dialog_link_opener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaHolder mediaHolder = (MediaHolder) holder;
        com.bumptech.glide.Glide
                .with(context)
                .load(((CloudStatus) items.get(position)).getPath())
                .placeholder(R.drawable.place_holder)
                .into(mediaHolder.thumbnail);

        // The grid layout is shared with DeletableStatusAdapter, which shows this button. It is
        // hidden on every bind so a reused or default view never shows it here.
        mediaHolder.deleteButton.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_status_grid_layout, parent, false);
        // Cells are a third of the screen height. For example, if getScreenHeight returns 1920, a
        // cell is 640 tall.
        v.getLayoutParams().height = displayHelper.getScreenHeight() / 3;
        return new MediaHolder(v);
    }

    private class MediaHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        AppCompatImageButton deleteButton;

        MediaHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            deleteButton = itemView.findViewById(R.id.deleteButton);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The animation is only started. The activity is launched straight away,
                    // without waiting for the animation to end.
                    itemView.startAnimation(slideAnimation);
                    Intent intent = new Intent(context, PreviewStatusActivity.class);
                    intent.putExtra("type", "image");
                    // getAdapterPosition gives the cell's position at tap time.
                    intent.putExtra("path", ((CloudStatus) items.get(getAdapterPosition())).getPath());
                    context.startActivity(intent);
                }
            });
        }

    }
}
