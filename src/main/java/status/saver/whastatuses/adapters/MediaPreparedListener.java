package status.saver.whastatuses.adapters;

import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Prepared callback for one pager video page. The adapter argument is not stored.
 */
class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoView videoView;
    final ImageView playIcon;

    MediaPreparedListener(MediaPagerAdapter adapter, VideoView videoView, ImageView playIcon) {
        this.videoView = videoView;
        this.playIcon = playIcon;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Show the first frame and start playback when the play icon is tapped
        videoView.seekTo(1);
        // The listener is attached only after preparation, so a tap on the icon before then does
        // nothing.
        playIcon.setOnClickListener(new PlayOverlayClickListener(this));
    }
}
