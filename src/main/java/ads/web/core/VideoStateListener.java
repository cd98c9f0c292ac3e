/*
 * Bridges MediaPlayer callbacks to one HZWVideoPlayer. Preparation marks the player prepared,
 * starts playback at once and tells the listener it started. Completion, errors and buffering
 * changes move the player to numbered UI states through applyUIState. The listener, when one is
 * set, hears of start, completion and errors, while buffering percentages go straight to the
 * player.
 */
package ads.web.core;

import android.media.MediaPlayer;

import s.l.ad.widget.video.HZWVideoPlayer;

/** Turns the media player's events into the player's states and its listener's calls. */
public final class VideoStateListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {
    public final HZWVideoPlayer player;

    public VideoStateListener(HZWVideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        player.prepared = true;
        // Playback starts as soon as preparation ends, so preparing is enough to play, with no
        // separate start call.
        mediaPlayer.start();
        HZWVideoPlayer.applyUIState(player, 2);
        if (player.listener != null) {
            player.listener.onStart();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        HZWVideoPlayer.applyUIState(player, 5);
        if (player.listener != null) {
            player.listener.onComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        HZWVideoPlayer.applyUIState(player, 6);
        if (player.listener != null) {
            player.listener.onError("media error " + what + ", " + extra);
        }
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion as well.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            HZWVideoPlayer.applyUIState(player, 3);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            HZWVideoPlayer.applyUIState(player, 2);
        }
        // Buffering end restores state 2, the same state onPrepared sets; returning false leaves
        // every info event unhandled.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // The one percentage is passed twice, with 100 as the scale; for example, 40 arrives as
        // (40, 40, 100).
        player.onBufferingUpdate(percent, percent, 100);
    }
}
