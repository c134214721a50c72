/*
 * Starts the prepared video and hides the play icon when the icon is tapped, using the VideoView
 * and icon held by the MediaPreparedListener that installed this listener.
 */
package status.saver.whastatuses.adapters;

import android.view.View;

class PlayOverlayClickListener implements View.OnClickListener {
    final MediaPreparedListener preparedListener;

    PlayOverlayClickListener(MediaPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void onClick(View v) {
        preparedListener.videoView.start();
        preparedListener.playIcon.setVisibility(View.GONE);
    }
}
