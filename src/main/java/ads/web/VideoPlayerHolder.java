/*
 * Holds one playback slot. The caller sets url, playerCallback and currentPlayer and attaches
 * surfaceTextureListener. When the surface is ready, the old MediaPlayer is released and a new one
 * is wired to the listener and prepared asynchronously. Setup errors go to the current player's
 * listener.
 */
package ads.web;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import ads.web.core.VideoStateListener;
import s.l.ad.widget.video.HZWVideoPlayer;

/** The one playback slot: the current player, its media player and the listener of its events. */
public final class VideoPlayerHolder {
    private static final VideoPlayerHolder INSTANCE = new VideoPlayerHolder();
    public HZWVideoPlayer currentPlayer;
    public MediaPlayer mediaPlayer;
    public String url;
    public VideoStateListener playerCallback;

    /** Creates and prepares the media player once the current player's surface is ready. */
    public final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Releasing first keeps at most one MediaPlayer alive in the slot.
            releaseMediaPlayer();
            // playerCallback is read once, so all five listener slots get the same object.
            VideoStateListener listener = playerCallback;
            MediaPlayer player = new MediaPlayer();
            mediaPlayer = player;
            try {
                // setDataSource, setSurface and prepareAsync can throw. Any throw is passed to
                // reportError, and the new player stays in mediaPlayer.
                player.setDataSource(url);
                player.setSurface(new Surface(texture));
                player.setOnPreparedListener(listener);
                player.setOnCompletionListener(listener);
                player.setOnErrorListener(listener);
                player.setOnInfoListener(listener);
                player.setOnBufferingUpdateListener(listener);
                player.prepareAsync();
            } catch (Exception e) {
                reportError(e.getMessage());
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the texture. The MediaPlayer is not
            // released here.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    public static VideoPlayerHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Errors from release are ignored, and the field is cleared either way.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
            }
            mediaPlayer = null;
        }
    }

    /** A media player call failed: the current player's listener gets the error. */
    public void reportError(String message) {
        // The error is passed on only when both the player and its listener are set; otherwise it
        // is dropped.
        if (currentPlayer != null && currentPlayer.listener != null) {
            currentPlayer.listener.onError(message);
        }
    }
}
