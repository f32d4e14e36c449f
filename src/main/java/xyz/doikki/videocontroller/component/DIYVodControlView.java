/*
 * Builds a video control bar with top and bottom rows and ties it to the player controller given
 * in attach. attach must come before any click, drag or state callback, since those all use the
 * controller. Play-state reports set the button label, start progress updates or reset the seek
 * bar, and decide whether the bars may hide. The seek bar converts between its own 0-to-max scale
 * and milliseconds, and pauses controller progress and fade-out while the user drags.
 */
package xyz.doikki.videocontroller.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torrelin.kernel.R;

import java.util.Locale;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * The album player's own control bar (the app's class, not DKVideoPlayer's): a top row with back,
 * title, info, share, download and delete, and a bottom row with play/pause, times and a seek bar.
 * The bars stay shown unless a video is playing or paused; then they follow the controller.
 */
public class DIYVodControlView extends FrameLayout implements IControlComponent {
    private ControlWrapper controlWrapper;
    private OnVodControllerListener vodListener;
    private final View topBar;
    private final View bottomBar;
    private final TextView btnPlay;
    private final TextView currTime;
    private final TextView totalTime;
    private final SeekBar seekBar;
    private int playState = VideoView.STATE_IDLE;
    /**
     * True while the user holds the seek bar, so setProgress leaves the thumb and time where the
     * finger put them.
     */
    private boolean dragging;

    public DIYVodControlView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_diy_vod_control_view, this, true);
        topBar = findViewById(R.id.vod_top_bar);
        bottomBar = findViewById(R.id.vod_bottom_bar);
        btnPlay = findViewById(R.id.vod_play);
        currTime = findViewById(R.id.vod_curr_time);
        totalTime = findViewById(R.id.vod_total_time);
        seekBar = findViewById(R.id.vod_seek_bar);
        btnPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vodListener != null) vodListener.onPlayButtonClicked();
                // Nothing is loaded before the first play; the listener decides what happens then.
                if (playState != VideoView.STATE_IDLE) controlWrapper.togglePlay();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Shows the time under the thumb while dragging: with a 120000 ms duration,
                    // max 1000 and progress 250 this is 30000 ms, shown as 00:30.
                    currTime.setText(time(controlWrapper.getDuration() * progress / bar.getMax()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // Stops progress updates and auto-hide so neither moves the thumb nor hides the
                // bars mid-drag; onStopTrackingTouch restarts both after seeking.
                controlWrapper.stopProgress();
                controlWrapper.stopFadeOut();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                controlWrapper.seekTo(controlWrapper.getDuration() * bar.getProgress() / bar.getMax());
                controlWrapper.startProgress();
                controlWrapper.startFadeOut();
            }
        });
    }

    public void setVodListener(OnVodControllerListener vodListener) {
        this.vodListener = vodListener;
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // The bars show when the controller shows them, and also in any state other than playing,
        // paused, buffering or buffered, such as idle or completed.
        boolean show = isVisible || (playState != VideoView.STATE_PLAYING && playState != VideoView.STATE_PAUSED
                && playState != VideoView.STATE_BUFFERING && playState != VideoView.STATE_BUFFERED);
        // Returns early when the bars already match, so a repeated call replays no animation.
        if (show == (topBar.getVisibility() == VISIBLE)) return;
        topBar.setVisibility(show ? VISIBLE : GONE);
        bottomBar.setVisibility(show ? VISIBLE : GONE);
        if (anim != null) {
            topBar.startAnimation(anim);
            bottomBar.startAnimation(anim);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        this.playState = playState;
        btnPlay.setText(controlWrapper.isPlaying() ? R.string.vod_pause : R.string.vod_play);
        if (playState == VideoView.STATE_PLAYING) {
            controlWrapper.startProgress();
        } else if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            seekBar.setProgress(0);
        }
        // Re-runs the visibility rule with the new state, so stopping or completing brings the
        // bars back even while the controller is hidden.
        onVisibilityChanged(controlWrapper.isShowing(), null);
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
        // Skips updates while dragging, and for a zero or negative duration, which would otherwise
        // be a divisor.
        if (dragging || duration <= 0) return;
        // Widened to long so that position times max cannot overflow int: position 30000 of 120000
        // with max 1000 gives 250.
        seekBar.setProgress((int) ((long) position * seekBar.getMax() / duration));
        currTime.setText(time(position));
        totalTime.setText(time(duration));
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bars unless the play state keeps them shown; unlocking shows them.
        onVisibilityChanged(!isLocked, null);
    }

    private static String time(long ms) {
        long s = ms / 1000;
        // Minutes are not wrapped into hours: 3725000 ms is 3725 s, shown as 62:05.
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public interface OnVodControllerListener {
        void onPlayButtonClicked();
    }
}
