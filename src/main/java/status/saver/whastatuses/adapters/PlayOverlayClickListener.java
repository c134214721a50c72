package status.saver.whastatuses.adapters;

import android.view.View;

/**
 * Starts the prepared video and hides the play icon. Nothing here shows the icon again.
 */
class PlayOverlayClickListener implements View.OnClickListener {
    final MediaPreparedListener outer;

    PlayOverlayClickListener(MediaPreparedListener listener) {
        this.outer = listener;
    }

    @Override
    public void onClick(View v) {
        outer.videoView.start();
        outer.playIcon.setVisibility(View.GONE);
    }
}
