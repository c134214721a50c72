/*
 * Supplies ViewPager pages for a list of status files, one inflated item_media view per position.
 * A video page gets a VideoView with a MediaController, a play icon and a MediaPreparedListener.
 * Once the video is prepared, that listener seeks to 1 ms and lets the icon start playback. An
 * image page decodes the file straight into an ImageView. Each page view is also its own key
 * object, so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package status.saver.whastatuses.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import status.saver.whastatuses.R;
import status.saver.whastatuses.model.StatusFile;

public class MediaPagerAdapter extends PagerAdapter {

    private List<StatusFile> items;
    private Context context;

    public MediaPagerAdapter(Context context, List<StatusFile> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view that instantiateItem returned, cast to RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // The PagerAdapter default returns POSITION_UNCHANGED, so notifyDataSetChanged keeps
        // existing pages instead of rebuilding them.
        return super.getItemPosition(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = mLayoutInflater.inflate(R.layout.item_media, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        VideoView videoView = itemView.findViewById(R.id.videoView);
        ImageView playIcon = itemView.findViewById(R.id.videoIcon);

        if (items.get(position).isVideo()) {
            playIcon.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(context);
            mediaController.setAnchorView(videoView);
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setMediaController(mediaController);
            videoView.requestFocus();
            videoView.setVideoPath(items.get(position).getFile().getAbsolutePath());
            // Playback is not started here, and the play icon stays visible until it is tapped
            // after preparation.
            videoView.setOnPreparedListener(new MediaPreparedListener(this, videoView, playIcon));
        } else {
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.requestFocus();
            // The full file is decoded on the calling thread. If decodeFile cannot decode it, it
            // returns null and the ImageView shows nothing.
            imageView.setImageBitmap(BitmapFactory.decodeFile(items.get(position).getFile().getAbsolutePath()));
        }

        // The tag joins a prefix and the position, for example "viewRoot3" for position 3, so a
        // page can be found later with findViewWithTag.
        itemView.setTag("viewRoot" + position);
        // The page must be added to the container before it is returned as its key.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
