/*
 * As a TimerTask, each run posts to the player's handler, and there it reports the shared media
 * player's position and duration to the player's listener, but just while that media player
 * exists, is playing and a listener is set; an exception raised there goes to the holder's
 * reportError instead of escaping.
 */
package ads.web.core;

import android.media.MediaPlayer;

import ads.web.VideoPlayerHolder;
import s.l.ad.widget.video.HZWVideoPlayer;

/** Reports the playing position to the player's listener, on the player's thread. */
public final class ProgressTimerTask extends java.util.TimerTask {
    public final HZWVideoPlayer player;

    public ProgressTimerTask(HZWVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        // run executes on the timer's own thread, so the MediaPlayer is read inside the posted
        // block, on the handler's thread.
        player.handler.post(() -> {
            MediaPlayer mediaPlayer = VideoPlayerHolder.getInstance().mediaPlayer;
            try {
                if (mediaPlayer != null && player.listener != null && mediaPlayer.isPlaying()) {
                    player.listener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
            } catch (Exception e) {
                VideoPlayerHolder.getInstance().reportError(e.getMessage());
            }
        });
    }
}
