/*
 * Plays a video in a FrameLayout. It works with the process-wide VideoPlayerHolder, which holds
 * the MediaPlayer, the current player view and its callback. setSource stores the URL and listener
 * and enters PREPARING. startVideo tears down the holder's current playback and makes this view
 * current. It attaches a new VideoTextureView that uses the holder's surface listener, requests
 * transient audio focus and keeps the screen on. uiState controls the progress bar, the cover and
 * the 500 ms progress timer. Pause and resume act on the shared MediaPlayer. release undoes this
 * view's state, and audio-focus loss pauses or releases the holder's current player.
 */
package s.l.ad.widget.video;

import ads.web.ActivityUtils;
import ads.web.AdTracker;
import ads.web.core.PlaybackListener;
import ads.web.core.ProgressTimerTask;
import ads.web.VideoPlayerCallback;
import ads.web.VideoPlayerHolder;
import ads.web.core.VideoStateListener;
import ads.web.core.VideoTextureView;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Timer;

import s.l.R;
import s.l.ad.activity.HZWVideoActivity;

public class HZWVideoPlayer extends FrameLayout {

    /**
     * Used as the progress timer's initial delay.
     */
    public static final int ZERO = 0;
    // UI状态定义常量
    private static final int STATE_NORMAL = -1;
    /**
     * States are only ever compared for equality, so their numeric order has no meaning.
     */
    private static final int STATE_PREPARING = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PLAYING_BUFFERING_START = 3;
    private static final int STATE_PAUSE = 4;
    private static final int STATE_AUTO_COMPLETE = 5;
    private static final int STATE_ERROR = 6;
    /**
     * UI状态
     */
    public volatile int uiState = STATE_NORMAL;
    /**
     * 缓冲进度
     */
    public volatile int bufferProgress = -1;
    /**
     * 定时器
     */
    public Timer timer;

    /**
     * 视频链接
     */
    public String url;
    /**
     * 当前播放的视频容器
     */
    public FrameLayout container;
    /**
     * 播放器
     */
    public VideoTextureView textureView;
    /**
     * 封面
     */
    public ImageView coverView;
    public ProgressBar progressBar;
    public Handler handler;
    public Context context;
    /**
     * Set true by release and by a successful setVolume(true); set false by a successful
     * setVolume(false).
     */
    public volatile boolean volumeOn = true;
    public PlaybackListener listener;
    public volatile boolean prepared = false;
    /**
     * resumeVideo restarts playback only when this is true; release clears it.
     */
    public volatile boolean pausedByUser = false;

    /**
     * When false, setUIState neither shows nor hides the progress bar.
     */
    public boolean progressViewEnabled = true;
    /**
     * 允许显示封面
     */
    public boolean coverViewEnabled = true;

    /**
     * Kept in a field so the object given to requestAudioFocus is the same one later passed to
     * abandonAudioFocus; because it is static, it acts on the holder's current player, not
     * necessarily on this view.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = HZWVideoPlayer::handleAudioFocusChange;

    /**
     * 停止当前正在播放的播放器
     */
    public static void stopAndReleaseCurrent() {
        // MediaPlayer 操作
        HZWVideoPlayer player = VideoPlayerHolder.getInstance().currentPlayer;
        // Does nothing when the holder has no current player; stopCurrent then clears the holder
        // and calls release, which sets STATE_NORMAL again.
        if (player != null) {
            player.setUIState(STATE_NORMAL);
            player.stopCurrent();
            try {
                // Drops any pending posts on that player's handler; exceptions are ignored.
                player.handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 设置UI
     *
     * @param state 状态
     */
    private void setUIState(int state) {
        this.uiState = state;
        switch (state) {
            case STATE_NORMAL:
                if (progressViewEnabled) {
                    progressBar.setVisibility(GONE);
                }
                if (!coverViewEnabled) {
                    break;
                }
                coverView.setVisibility(VISIBLE);
                break;
            case STATE_PREPARED:
                // Reset to -1 so the next onBufferingUpdate reports percentages from 0 upward.
                bufferProgress = -1;
                if (progressViewEnabled) {
                    progressBar.setVisibility(VISIBLE);
                }
                break;
            case STATE_PLAYING: {
                if (progressViewEnabled) {
                    progressBar.setVisibility(GONE);
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                // The old timer is cancelled first, so entering PLAYING twice leaves one task,
                // which runs right away and then every 500 ms.
                timer = new Timer();
                timer.schedule(new ProgressTimerTask(this), ZERO, 500L);
                break;
            }
            case STATE_PREPARING:
                bufferProgress = -1;
                if (progressViewEnabled) {
                    progressBar.setVisibility(GONE);
                }
                break;
            case STATE_PLAYING_BUFFERING_START:
                if (progressViewEnabled) {
                    progressBar.setVisibility(VISIBLE);
                }
                break;
            case STATE_ERROR:
                // ERROR, PAUSE and AUTO_COMPLETE stop the progress timer; only PLAYING starts it.
                cancelTimer();
                bufferProgress = -1;
                if (progressViewEnabled) {
                    progressBar.setVisibility(GONE);
                }
                if (!coverViewEnabled) {
                    break;
                }
                coverView.setVisibility(VISIBLE);
                break;
            case STATE_PAUSE:
                cancelTimer();
                break;
            case STATE_AUTO_COMPLETE:
                cancelTimer();
                if (progressViewEnabled) {
                    progressBar.setVisibility(GONE);
                }
                if (!coverViewEnabled) {
                    break;
                }
                coverView.setVisibility(VISIBLE);
        }
    }

    /**
     * Gives static access to the private setUIState.
     */
    public static void applyUIState(HZWVideoPlayer player, int state) {
        player.setUIState(state);
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void stopCurrent() {
        // The holder is cleared only when some player is current, and that player may be another
        // view; release always runs on this one.
        if (VideoPlayerHolder.getInstance().currentPlayer != null) {
            VideoPlayerHolder.getInstance().releaseMediaPlayer();
            VideoPlayerHolder.getInstance().playerCallback = null;
            VideoPlayerHolder.getInstance().currentPlayer = null;
        }
        release();
    }

    public final void pauseVideo() {
        int state = uiState;
        if (state == STATE_NORMAL) {
            return;
        }
        // In these states no stream is playing, so pausing releases the holder's player instead of
        // pausing it.
        if (state == STATE_PREPARING || state == STATE_ERROR || state == STATE_AUTO_COMPLETE) {
            // 停止播放（软释放播放器）
            VideoPlayerHolder.getInstance().releaseMediaPlayer();
            // release runs on the holder's current player, which may differ from this view.
            HZWVideoPlayer target = VideoPlayerHolder.getInstance().currentPlayer;
            if (target != null) {
                target.release();
            }
            VideoPlayerHolder.getInstance().playerCallback = null;
            VideoPlayerHolder.getInstance().currentPlayer = null;
        } else {
            VideoPlayerHolder holder = VideoPlayerHolder.getInstance();
            MediaPlayer player = holder.mediaPlayer;
            if (player != null) {
                try {
                    // Pauses only a playing MediaPlayer; an exception's message goes to
                    // holder.reportError.
                    if (player.isPlaying()) {
                        holder.mediaPlayer.pause();
                    }
                } catch (Exception e) {
                    holder.reportError(e.getMessage());
                }
            }
            // STATE_PAUSE is set even when there is no MediaPlayer or pause threw.
            setUIState(STATE_PAUSE);
            // 进行回调
            if (listener != null) {
                // setSource stores a VideoPlayerCallback here; any other PlaybackListener in this
                // field would throw ClassCastException at this cast.
                VideoPlayerCallback c = (VideoPlayerCallback) listener;
                HZWVideoActivity activity = c.activity;
                // Marks the activity's needsReload; resumeVideo sets it back to false.
                activity.needsReload = true;

                if (activity.videoData != null) {
                    // Tracking events are sent on each pause when the activity has videoData.
                    AdTracker.track(activity.videoData.trackingEvents);
                }
            }
        }
    }

    public final void resumeVideo() {
        // Nothing happens outside STATE_PAUSE or when pausedByUser is false.
        if (uiState == STATE_PAUSE) {
            if (pausedByUser) {
                VideoPlayerHolder holder = VideoPlayerHolder.getInstance();
                MediaPlayer player = holder.mediaPlayer;
                if (player != null) {
                    try {
                        player.start();
                    } catch (Exception e) {
                        holder.reportError(e.getMessage());
                    }
                }
                // PLAYING is set, and the timer restarted, even if start threw.
                setUIState(STATE_PLAYING);
                // 进行回调
                if (listener != null) {
                    VideoPlayerCallback c = (VideoPlayerCallback) listener;
                    c.activity.needsReload = false;
                }
            }
        }
    }

    /**
     * 开始
     */
    public final void startVideo() {
        // 如果是STATE_NORMAL，先更新状态为STATE_PREPARING
        if (uiState == STATE_NORMAL) {
            // An empty URL keeps STATE_NORMAL, so the check below returns without starting.
            if (!TextUtils.isEmpty(url)) {
                setUIState(STATE_PREPARING);
            }
        }

        // NORMAL with a URL becomes PREPARING and continues; PREPARED, PLAYING and buffering
        // return at once; PAUSE goes to resumeVideo.
        int state = uiState;
        if (state == STATE_PAUSE) {
            // 暂停状态下恢复播放
            resumeVideo();
            return;
        } else if (state != STATE_PREPARING && state != STATE_AUTO_COMPLETE && state != STATE_ERROR) {
            return;
        }

        // 停止播放（硬释放播放器）
        VideoPlayerHolder.getInstance().releaseMediaPlayer();
        // Same teardown as in pauseVideo, applied to the previous current player.
        HZWVideoPlayer target = VideoPlayerHolder.getInstance().currentPlayer;
        if (target != null) {
            target.release();
        }
        VideoPlayerHolder.getInstance().playerCallback = null;
        VideoPlayerHolder.getInstance().currentPlayer = null;

        // Shows the progress bar and resets buffer progress before the new texture view exists.
        setUIState(STATE_PREPARED);

        // 开始预缓冲
        VideoPlayerHolder holder = VideoPlayerHolder.getInstance();
        // Url and playerCallback are stored before the texture view with the holder's listener is
        // attached, so they are in place when that listener fires.
        holder.url = url;
        holder.playerCallback = new VideoStateListener(this);

        // 设置全局变量
        holder.currentPlayer = this;
        // The previous texture view is removed, since each start attaches a new one.
        if (textureView != null) {
            container.removeView(textureView);
        }
        textureView = new VideoTextureView(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // The holder's surface listener is set before addView, so it is in place when the surface
        // becomes available.
        textureView.setSurfaceTextureListener(holder.surfaceTextureListener);
        container.addView(textureView, params);
        try {
            // Any exception in the focus request or the screen flag is ignored, so playback setup
            // still finishes.
            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mAudioManager.requestAudioFocus(
                        new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setOnAudioFocusChangeListener(audioFocusListener).build()
                );
            } else {
                mAudioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // Keeps the screen on during playback; release clears the flag.
            ActivityUtils.getActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
    }

    public final void release() {
        // The NORMAL case of setUIState does not stop the timer, so cancelTimer is called
        // explicitly.
        setUIState(STATE_NORMAL);
        cancelTimer();

        bufferProgress = -1;

        volumeOn = true;
        pausedByUser = false;
        try {
            if (textureView != null) {
                // Detaching the listener first keeps the removal from delivering a
                // surface-destroyed event to the holder's listener.
                textureView.setSurfaceTextureListener(null);
            }
            // Removes every child of the container, the texture view included; the textureView
            // field still refers to it.
            container.removeAllViews();
        } catch (Exception e) {
        }
        try {
            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.abandonAudioFocus(audioFocusListener);
            ActivityUtils.getActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
        }
    }

    public void setProgressViewSwitch(boolean on) {
        progressViewEnabled = on;
        // Only disabling changes visibility; enabling does not show the bar.
        if (!progressViewEnabled) {
            progressBar.setVisibility(GONE);
            try {
                progressBar.clearAnimation();
            } catch (Exception e) {
            }
        }
    }

    public void setVolume(boolean on) {
        boolean result;
        // Acts on the holder's current player and its MediaPlayer; volumeOn ends true after a
        // successful unmute, false after a successful mute, and is left unchanged when there is no
        // MediaPlayer or setVolume throws.
        if (VideoPlayerHolder.getInstance().currentPlayer != null) {
            if (on) {
                result = false;
                MediaPlayer player = VideoPlayerHolder.getInstance().mediaPlayer;
                if (player != null) {
                    try {
                        player.setVolume(1, 1);
                        result = true;
                    } catch (Exception e) {
                    }
                }
                if (!result) {
                    return;
                }
            } else {
                result = true;
                MediaPlayer player = VideoPlayerHolder.getInstance().mediaPlayer;
                if (player != null) {
                    try {
                        player.setVolume(0, 0);
                    } catch (Exception e) {
                        result = false;
                    }
                } else {
                    result = false;
                }
                if (!result) {
                    return;
                }
                result = false;
            }
            volumeOn = result;
        }
    }

    // 定义AudioFocus监听器
    public static void handleAudioFocusChange(int focusChange) {
        try {
            // On transient loss, pauses only when the shared MediaPlayer reports it is playing; if
            // isPlaying throws, nothing is paused.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // 短暂失去焦点
                VideoPlayerHolder holder = VideoPlayerHolder.getInstance();
                boolean isPlay = false;
                try {
                    MediaPlayer player = holder.mediaPlayer;
                    if (player != null) {
                        isPlay = player.isPlaying();
                    }
                } catch (Exception ignored) {
                }
                if (isPlay) {
                    if (VideoPlayerHolder.getInstance().currentPlayer != null) {
                        VideoPlayerHolder.getInstance().currentPlayer.pauseVideo();
                    }
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // 永久失去焦点
                VideoPlayerHolder.getInstance().releaseMediaPlayer();
                // On permanent loss, the same full teardown as in startVideo runs; focus gains and
                // other changes are ignored.
                HZWVideoPlayer target = VideoPlayerHolder.getInstance().currentPlayer;
                if (target != null) {
                    target.release();
                }
                VideoPlayerHolder.getInstance().playerCallback = null;
                VideoPlayerHolder.getInstance().currentPlayer = null;
            }
        } catch (Exception e) {
        }
    }

    public HZWVideoPlayer(Context context) {
        super(context);
        initViews(context);
    }

    public HZWVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HZWVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 更新缓冲进度，并逐个回调其间的百分比
     *
     * @param percent  缓冲进度，范围[0,100]
     * @param loaded   已缓冲量
     * @param finished 缓冲终点
     */
    public final void onBufferingUpdate(int percent, int loaded, int finished) {
        // From bufferProgress -1, percent 3 reports 0 through 3 and stores 3; for percent 105 from
        // 3, it reports 4 through 100 and returns at 101 with bufferProgress still 3.
        if (percent >= 0 && percent > bufferProgress) {
            // 补齐没有的百分比
            for (int i = bufferProgress + 1; i <= percent; i++) {
                if (i <= 100) {
                    if (this.listener != null) {
                        ((VideoPlayerCallback) this.listener).onBufferUpdate(i, loaded, finished);
                    }
                } else {
                    return;
                }
            }
            bufferProgress = percent;
        }
        // 补齐没有的百分比
        if (percent != 100 && loaded == finished && bufferProgress <= 100) {
            for (int i = bufferProgress + 1; i <= 100; i++) {
                if (this.listener != null) {
                    ((VideoPlayerCallback) this.listener).onBufferUpdate(i, loaded, finished);
                }
            }
            bufferProgress = 100;
        }
    }

    public final void initViews(Context context) {
        this.context = context;
        // The handler is bound to the looper of the thread that builds the view.
        handler = new Handler(Looper.myLooper());
        // The layout is inflated as children of this view, and the container, cover and progress
        // bar are looked up from it.
        View.inflate(context, R.layout.net_video_player, this);
        container = findViewById(R.id.nm_video_container);
        coverView = findViewById(R.id.nm_video_cover);
        progressBar = findViewById(R.id.nm_video_progress);
        // The progress bar starts hidden while uiState is still NORMAL.
        progressBar.setVisibility(GONE);
    }

    public final void setSource(String url, VideoPlayerCallback callback) {
        this.url = url;
        listener = callback;
        // This enters PREPARING even for an empty URL, and startVideo then goes on to attach a
        // texture view for it.
        setUIState(STATE_PREPARING);
    }

    public ImageView getVideoCoverView() {
        return coverView;
    }

    public void setCoverViewSwitch(boolean on) {
        // Only disabling changes visibility; enabling does not show the cover.
        coverViewEnabled = on;
        if (!coverViewEnabled) {
            coverView.setVisibility(GONE);
        }
    }
}
