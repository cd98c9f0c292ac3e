/*
 * Turns player events into updates on the video activity. onStart clears the activity handler's
 * pending work, hides loading and shows the voice icon. onProgress updates the countdown and
 * reports progress. onComplete and onError notify the listener and then stop playback. The
 * quartiles counter makes each quartile callback fire once, in order.
 */
package ads.web;

import android.view.View;

import ads.web.core.PlaybackListener;
import s.l.ad.activity.HZWVideoActivity;
import s.l.api.NetAdError;

/**
 * Turns the player's events into the video activity's screen and its VideoAdListener calls. A
 * non-reward video may be skipped after five seconds.
 */
public final class VideoPlayerCallback implements PlaybackListener {
    public final HZWVideoActivity activity;
    /** How many quartiles were reported. */
    public int quartiles;

    public VideoPlayerCallback(HZWVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // A null token removes every pending callback and message on the activity's handler.
        activity.handler.removeCallbacksAndMessages(null);
        if (activity.loadingView != null) {
            activity.loadingView.hide();
        }
        activity.voiceIcon.setVisibility(View.VISIBLE);
        if (activity.videoListener != null) {
            activity.videoListener.onVideoAdPlayStart();
        }
    }

    @Override
    public void onProgress(int position, int duration) {
        if (duration <= 0) {
            return;
        }
        // This rounds up. For example, with duration 30000 and position 12001: (30000 − 12001 +
        // 999) / 1000 = 18998 / 1000 = 18 seconds.
        int secondsLeft = (duration - position + 999) / 1000;
        // Once a non-reward video passes 5000 ms it becomes skippable. Nothing here sets
        // timeClickable back to false.
        if (activity.rewardDisabled && position >= 5000) {
            activity.timeClickable = true;
        }
        activity.timeText.setText(activity.timeClickable ? secondsLeft + "s | Skip" : secondsLeft + "s");
        VideoAdListener listener = activity.videoListener;
        if (listener == null) {
            return;
        }
        // Multiplying as a long keeps position * 100 from overflowing an int.
        int percent = (int) (position * 100L / duration);
        listener.onVideoAdPlayProgress(percent);
        listener.onVideoAdPlayOffset(position / 1000);
        // A loop catches up on jumps. For example, if percent goes from 10 to 80 in one update,
        // the one-quarter, middle-point and three-quarter callbacks all fire in this call.
        while (quartiles < 3 && percent >= (quartiles + 1) * 25) {
            quartiles++;
            if (quartiles == 1) {
                listener.onVideoAdPlayOneQuarter();
            } else if (quartiles == 2) {
                listener.onVideoAdPlayMiddlePoint();
            } else {
                listener.onVideoAdPlayThreeQuarter();
            }
        }
    }

    @Override
    public void onComplete() {
        if (activity.videoListener != null) {
            activity.videoListener.onVideoAdPlayEnd();
        }
        activity.stopPlayback();
    }

    @Override
    public void onError(String message) {
        if (activity.videoListener != null) {
            activity.videoListener.onVideoAdPlayFailed(NetAdError.ERR_VIDEO_PLAY_FAIL, message);
        }
        activity.stopPlayback();
    }

    /** Each buffered percent in turn; the screen shows none of them. */
    public void onBufferUpdate(int percent, int loaded, int finished) {
    }
}
