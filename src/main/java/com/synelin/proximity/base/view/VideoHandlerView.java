/*
 * Wraps a VideoView with its own overlay of mute, play, pause and full-screen buttons, a seek bar
 * and a remaining-time label. startVideo stores a start position, creates the Handler and sets the
 * URI. When the video is prepared, position 0 shows the controls and reports onPrepared. Any other
 * position seeks there instead, and seekListener then applies the volume and starts playback if
 * needToStart was set. While playing, the videoTime runnable reposts itself every second to move
 * the seek bar and refresh the time. The play button and seekTo need startVideo and prepare to
 * have run first, since they use handler and mediaPlayer.
 */
package com.synelin.proximity.base.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.synelin.proximity.R;

public class VideoHandlerView extends RelativeLayout {
    public VideoView videoView;
    private TextView timeText;

    private ImageView btnMute;
    private ImageView btnPause;
    private ImageView btnPlay;
    private ImageView btnFull;
    private RelativeLayout buttonsLayout;
    private RelativeLayout bigClick;

    private SeekBar seekBar;

    /**
     * Kept apart from the player so mute survives a new prepare; onPrepared and seekListener both
     * reapply it.
     */
    private boolean isMuted = false;
    /**
     * Read and cleared once by seekListener, so it only auto-starts the first seek that completes
     * after it is set.
     */
    private boolean needToStart = false;
    private boolean needFullButton = false;
    /**
     * True only while the user drags the thumb, which lets onProgressChanged tell drags from the
     * setProgress calls made by videoTime.
     */
    private boolean seekTouched = false;
    private boolean buttonsVisible = true;

    /**
     * Start offset in milliseconds for the next prepare; 0 means show the controls and wait for
     * play instead of seeking.
     */
    private int position;
    /**
     * Total length in milliseconds, taken in onPrepared and used for the remaining-time text.
     */
    private long duration;

    /**
     * Created only in startVideo, so it is null until then.
     */
    private Handler handler;
    /**
     * Set only in onPrepared and seekListener; it stays null until the first prepare finishes.
     */
    public MediaPlayer mediaPlayer;

    private VideoHandlerViewListener videoHandlerViewListener;

    private SeekBar.OnSeekBarChangeListener seek_listener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Progress is in milliseconds because the max is the duration, so it can be passed
            // straight to seekTo.
            if (seekTouched) {
                mediaPlayer.seekTo(progress);
                adjustTimeText();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
            seekTouched = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTouched = false;
        }
    };

    /**
     * Read only when the buttons are next shown; it never hides a full-screen button that is
     * already visible.
     */
    public void setNeedFullButton(boolean needFullButton) {
        this.needFullButton = needFullButton;
    }

    public VideoHandlerView(Context context) {
        super(context);
        init(context);
    }

    public VideoHandlerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoHandlerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_video_layout, null);
        videoView = (VideoView) layout.findViewById(R.id.videoView);
        btnMute = (ImageView) layout.findViewById(R.id.btnMute);
        btnPlay = (ImageView) layout.findViewById(R.id.play);
        btnPause = (ImageView) layout.findViewById(R.id.btnPause);
        btnFull = (ImageView) layout.findViewById(R.id.btnFull);
        timeText = (TextView) layout.findViewById(R.id.timeText);
        seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
        bigClick = (RelativeLayout) layout.findViewById(R.id.bigClick);
        buttonsLayout = (RelativeLayout) layout.findViewById(R.id.buttonsLayout);

        // Tints both the track and the thumb white.
        seekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN));
        seekBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN));
        seekBar.setOnSeekBarChangeListener(seek_listener);
        // Stays disabled until playback starts, from the play button or an auto-start after a
        // seek.
        seekBar.setEnabled(false);

        bigClick.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the video area toggles the whole button row; INVISIBLE keeps its
                        // space in the layout.
                        buttonsVisible = !buttonsVisible;
                        buttonsLayout.setVisibility(buttonsVisible ? VISIBLE : INVISIBLE);
                    }
                });

        // The stock controller is attached but kept invisible, so the custom overlay buttons are
        // the visible controls.
        MediaController mediaController = new MediaController(context, false);
        mediaController.setAnchorView(videoView);
        mediaController.setVisibility(View.INVISIBLE);
        videoView.setMediaController(mediaController);
        videoView.setOnErrorListener(
                new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        // Returning true marks the error as handled, so VideoView shows no error
                        // dialog and does not call the completion listener.
                        return true;
                    }
                });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                duration = mp.getDuration();
                // A fresh start shows play, hides pause and reports onPrepared; a resume skips
                // that and lets seekListener finish the setup once the seek lands.
                if (position == 0) {
                    btnMute.setVisibility(VISIBLE);
                    btnPlay.setVisibility(VISIBLE);
                    seekBar.setVisibility(VISIBLE);
                    if (needFullButton) {
                        btnFull.setVisibility(VISIBLE);
                    }
                    btnPause.setVisibility(INVISIBLE);
                    if (!isMuted) {
                        mp.setVolume(1f, 1f);
                    } else {
                        mp.setVolume(0f, 0f);
                    }
                    mediaPlayer = mp;
                    // Max is the duration in milliseconds, so progress values map directly to
                    // player positions.
                    seekBar.setMax(mediaPlayer.getDuration());
                    if (videoHandlerViewListener != null) {
                        videoHandlerViewListener.onPrepared();
                    }
                } else {
                    mediaPlayer = mp;
                    seekBar.setMax(mediaPlayer.getDuration());
                    // The seek listener is registered before seeking so the completion of this
                    // seek is caught.
                    mediaPlayer.setOnSeekCompleteListener(seekListener);
                    mediaPlayer.seekTo(position);
                }


            }
        });

        videoView.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        btnPlay.setVisibility(VISIBLE);
                        btnPause.setVisibility(INVISIBLE);
                        // Resets the bar to the start and locks it until play is pressed again.
                        seekBar.setProgress(0);
                        seekBar.setEnabled(false);
                        if (videoHandlerViewListener != null) {
                            videoHandlerViewListener.onCompleted();
                        }
                    }
                });
        btnMute.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isMuted) {
                            unMute();
                        } else {
                            mute();
                        }
                    }
                }
        );

        btnPlay.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // Uses the handler from startVideo, so pressing play before startVideo throws
                // NullPointerException.
                videoView.start();
                btnMute.setVisibility(VISIBLE);
                btnPause.setVisibility(VISIBLE);
                if (needFullButton) {
                    btnFull.setVisibility(VISIBLE);
                }
                btnPlay.setVisibility(INVISIBLE);
                seekBar.setEnabled(true);
                // Starts the one-second update loop in videoTime.
                handler.post(videoTime);
            }
        });

        btnPause.setOnClickListener(
                new OnClickListener() {
                    public void onClick(View arg0) {
                        doPause();
                    }
                });
        btnFull.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                if (videoHandlerViewListener != null) {
                    videoHandlerViewListener.goFullScreen();
                }
            }
        });

        addView(layout);

    }

    /**
     * Needs mediaPlayer from a finished prepare; when the seek completes, seekListener may start
     * playback if needToStart is set.
     */
    public void seekTo(int pos) {
        mediaPlayer.setOnSeekCompleteListener(seekListener);
        mediaPlayer.seekTo(pos);
    }

    /**
     * Disables the bar and stops the update loop even when nothing is playing; the buttons only
     * switch if the player was actually playing.
     */
    public void doPause() {
        seekBar.setEnabled(false);
        if (handler != null) {
            handler.removeCallbacks(videoTime);
        }
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                btnPlay.setVisibility(VISIBLE);
                btnPause.setVisibility(INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides all four buttons and clears the time, but leaves the seek bar as it is.
     */
    public void removeButtons() {
        btnMute.setVisibility(INVISIBLE);
        btnPause.setVisibility(INVISIBLE);
        btnPlay.setVisibility(INVISIBLE);
        btnFull.setVisibility(INVISIBLE);
        timeText.setText("");
    }

    /**
     * new Handler() binds to the calling thread's Looper; preparing is asynchronous and continues
     * in onPrepared.
     */
    public void startVideo(Uri uri) {
        handler = new Handler();
        position = 0;
        videoView.setVideoURI(uri);
    }

    /**
     * A non-zero position makes onPrepared seek there instead of showing the initial controls.
     */
    public void startVideo(Uri uri, int position) {
        handler = new Handler();
        this.position = position;
        videoView.setVideoURI(uri);
    }

    /**
     * Also clears position and needToStart, so the next startVideo begins from a clean state.
     */
    public void stopVideo() {
        removeButtons();
        position = 0;
        needToStart = false;
        if (handler != null) {
            handler.removeCallbacks(videoTime);
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setVisibility(INVISIBLE);
            videoView.setVisibility(VISIBLE);
        }
    }

    /**
     * The flag and icon change at once; the volume is applied now if a player exists, otherwise at
     * the next prepare or seek completion.
     */
    public void mute() {
        isMuted = true;
        btnMute.setImageResource(R.drawable.ic_mute);
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0f, 0f);
        }
    }

    private void unMute() {
        isMuted = false;
        btnMute.setImageResource(R.drawable.ic_unmute);
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1f, 1f);
        }
    }

    public void setVideoHandlerViewListener(VideoHandlerViewListener videoHandlerViewListener) {
        this.videoHandlerViewListener = videoHandlerViewListener;
    }

    public boolean isMuted() {
        return isMuted;
    }

    public void setNeedToStart(boolean needToStart) {
        this.needToStart = needToStart;
    }

    /**
     * The host's callbacks: onPrepared only fires for a start at position 0, while onSeekCompleted
     * fires after every seek that seekListener handles.
     */
    public interface VideoHandlerViewListener {
        void onPrepared();

        void onCompleted();

        void goFullScreen();

        void onSeekCompleted();
    }

    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Volume is reapplied here because a resumed start skips the mute handling in
            // onPrepared.
            mediaPlayer = mp;
            if (!isMuted) {
                mediaPlayer.setVolume(1f, 1f);
            } else {
                mediaPlayer.setVolume(0f, 0f);
            }
            // needToStart is cleared before starting so a later seek does not restart playback.
            if (needToStart) {
                needToStart = false;
                mediaPlayer.start();
                btnMute.setVisibility(VISIBLE);
                btnPause.setVisibility(VISIBLE);
                if (needFullButton) {
                    btnFull.setVisibility(VISIBLE);
                }
                btnPlay.setVisibility(INVISIBLE);
                seekBar.setVisibility(VISIBLE);
                seekBar.setEnabled(true);
                handler.post(videoTime);
            }
            if (videoHandlerViewListener != null) {
                videoHandlerViewListener.onSeekCompleted();
            }
        }
    };

    /**
     * Left-pads with zeros to a minimum length: (5, 2) gives "05", and longer values stay as they
     * are, so 123 stays "123".
     */
    private String fillZerosBefore(long in, int quantity) {
        String res = in + "";
        while (res.length() < quantity) {
            res = "0" + res;
        }
        return res;
    }

    /**
     * Shows time remaining in whole seconds, not elapsed time: duration 125000 and position 20500
     * give 104 s, which is "01:44". Minutes are not wrapped into hours, so 3700 s shows "61:40".
     */
    private void adjustTimeText() {
        try {
            long time = (duration - mediaPlayer.getCurrentPosition()) / 1000;
            int seconds = (int) (time % 60);
            int minutes = (int) (time / 60);
            String value = fillZerosBefore(minutes, 2) + ":" + fillZerosBefore(seconds, 2);
            timeText.setText(value);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Reposts itself every 1000 ms until removed. It skips setProgress during a drag so the thumb
     * doesn't jump back under the user's finger. If the work before postDelayed throws, the loop
     * stops.
     */
    private Runnable videoTime = new Runnable() {
        @Override
        public void run() {
            try {
                if (!seekTouched) {
                    seekBar.setProgress(mediaPlayer.getCurrentPosition());
                }
                adjustTimeText();
                handler.postDelayed(this, 1000);
            } catch (Throwable exc) {
                exc.printStackTrace();
            }
        }
    };

    /**
     * Stops only the update loop; playback itself is untouched.
     */
    public void stopTime() {
        if (handler != null) {
            handler.removeCallbacks(videoTime);
        }
    }
}
