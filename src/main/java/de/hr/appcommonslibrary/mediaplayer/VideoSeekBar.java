/*
 * Provides the custom control row for a video: current time and duration labels, a seek bar, an
 * orientation toggle icon and a subtitle icon, all taken from an inflated layout. It reads
 * position and duration from the MediaPlayer passed to setMediaPlayer, which must be set before
 * seeking, refreshing or updating the subtitle icon. A background thread posts a refresh to the UI
 * thread every 500 ms, while a drag on the seek bar suspends those refreshes and seeks only when
 * the finger lifts. Livestream mode hides the duration and shows the time left until the end, or
 * LIVE. releaseRessources stops the thread and drops the player and listener.
 */
package de.hr.appcommonslibrary.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;

import de.hr.appcommonslibrary.R;
import de.hr.appcommonslibrary.sophora.view.document.paragraph.video.OrientationSwitchable;

import java.util.concurrent.TimeUnit;

public class VideoSeekBar extends LinearLayout {

    private TextView currentTime;
    private TextView duration;
    private SeekBar seekBar;
    private ImageView toggleVideoPlayerSizeIcon;
    private ImageView subtitleIcon;
    private MediaPlayer mediaPlayer;
    private Thread updateThread;
    /**
     * When true, the time label counts down to the end of the stream and seeks close to the end
     * are pulled back.
     */
    private boolean livestreamMode = false;

    /**
     * True while the user drags the thumb; updateSeekbarUI skips its refresh then, so the thumb is
     * not pulled back to the playback position.
     */
    private boolean activeUserSeek = false;
    /**
     * Last progress the user dragged to, used as the seek target when the drag ends.
     */
    private int lastUserSeekProgress = 0;
    private VideoSeekbarControlListener videoSeekbarControlListener;

    public VideoSeekBar(Context context) {
        super(context);
        init();
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        // The layout must be inflated first, since the later steps look up the icons and the seek
        // bar inside it.
        initLayout();
        initToggleVideoPlayerSizeIcon();
        initSubtitleIcon();
        initSeekBar();
    }

    private void initLayout() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.view_video_seekbar, this, false));
        currentTime = (TextView) findViewById(R.id.currentTime);
        duration = (TextView) findViewById(R.id.duration);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
    }

    private void initToggleVideoPlayerSizeIcon() {
        toggleVideoPlayerSizeIcon = (ImageView) findViewById(R.id.toggleVideoPlayerSizeIcon);
        toggleVideoPlayerSizeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleVideoPlayerSize();
            }
        });
    }

    private void initSubtitleIcon() {
        subtitleIcon = (ImageView) findViewById(R.id.subtitleIcon);
        subtitleIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoSeekbarControlListener != null) {
                    videoSeekbarControlListener.onSubtitleSwitchClicked();
                }
            }
        });
    }

    private void initTimeLabels() {
        currentTime.setVisibility(View.VISIBLE);
        duration.setVisibility(livestreamMode ? View.GONE : View.VISIBLE);
    }

    private void initSeekBar() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user moves update the label, and only as a preview: the video is not sought
                // until onStopTrackingTouch.
                if (fromUser && mediaPlayer != null) {
                    lastUserSeekProgress = progress;
                    updateCurrentTime(calculateVideoPositionInMillis(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                activeUserSeek = true;
                // Seeds the target with the current progress, so a touch without movement seeks to
                // where the thumb already is.
                lastUserSeekProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                activeUserSeek = false;
                seekInVideo(lastUserSeekProgress);
            }
        });
    }

    private void seekInVideo(int progress) {
        try {
            int position = calculateVideoPositionInMillis(progress);

            // Example in livestream mode: duration 600000 ms and target 590000 ms leave 10000 ms,
            // below 30000, so playback jumps to 570000 ms instead.
            if (livestreamMode && mediaPlayer.getExoPlayer().getDuration() - position < 30000) {
                // Sollte der Endpunkt des Video innerhalb von 30 Sekunden erreicht werden, wird 30 Sekunden davon zurückgesprungen.
                mediaPlayer.getExoPlayer().seekTo(mediaPlayer.getExoPlayer().getDuration() - 30000);
            } else {
                mediaPlayer.getExoPlayer().seekTo(position);
            }
        } catch (Exception ex) {
            // Errors, such as a player not set yet, are logged rather than thrown out of the touch
            // callback.
            Log.e("VideoSeekBar", "Fehler beim seeken im Video/Audio", ex);
        }
    }

    /**
     * Treats progress as a percentage of the duration, e.g. progress 25 of a 120000 ms video gives
     * 30000 ms.
     */
    private int calculateVideoPositionInMillis(int progress) {
        return (int) (mediaPlayer.getExoPlayer().getDuration() / 100f * progress);
    }

    public void orientationChanged() {
        // In landscape the icon offers leaving fullscreen, otherwise entering it.
        if (getContext() instanceof OrientationSwitchable &&
                ((OrientationSwitchable) getContext()).isLandscape()) {
            ImageView toggleVideoPlayerSizeIcon = (ImageView) findViewById(R.id.toggleVideoPlayerSizeIcon);
            toggleVideoPlayerSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_exit_white_18dp));
        } else {
            ImageView toggleVideoPlayerSizeIcon = (ImageView) findViewById(R.id.toggleVideoPlayerSizeIcon);
            toggleVideoPlayerSizeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_fullscreen_white_18dp));
        }
    }

    private void toggleVideoPlayerSize() {
        Context context = getContext();

        // Does nothing unless the context implements OrientationSwitchable.
        if (context instanceof OrientationSwitchable) {
            OrientationSwitchable activityContext = (OrientationSwitchable) context;

            if (activityContext.isLandscape()) {
                activityContext.switchToPortrait();
            } else {
                activityContext.switchToLandscape();
            }
        }
    }

    public void startUpdateThread() {
        // UI-Updates werden per post() auf dem Main-Thread ausgeführt.
        if (updateThread == null || !updateThread.isAlive()) {
            updateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Any exception, including the InterruptedException raised when
                    // releaseRessources interrupts the sleep, ends the loop without logging.
                    try {
                        while (true) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    updateSeekbarUI();
                                }
                            });
                            // Refreshes every 500 ms; the check after the sleep ends the loop once
                            // the player reports no ExoPlayer.
                            Thread.sleep(500);
                            if (mediaPlayer.getExoPlayer() == null) {
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            updateThread.start();
        }
    }

    private void updateSeekbarUI() {
        try {
            if (!isActiveUserSeek()) {
                ExoPlayer player = mediaPlayer.getExoPlayer();

                updateCurrentTime(player.getCurrentPosition());
                duration.setText(getFormattedMillis(player.getDuration()));
                // Progress is the playback position as a percentage, e.g. 30000 ms of 120000 ms
                // gives 25; multiplying by 1.0 first keeps integer division from truncating to 0.
                int progress = (int) (1.0 * player.getCurrentPosition() / player.getDuration() * 100);
                seekBar.setProgress(progress);
            }
        } catch (Exception ex) {
            Log.e("VideoSeekbar", "updateSeekbarUI fehlgeschlagen", ex);
        }
    }

    private void updateCurrentTime(long millis) {
        if (mediaPlayer == null || mediaPlayer.getExoPlayer() == null) {
            return;
        }

        ExoPlayer player = mediaPlayer.getExoPlayer();
        if (livestreamMode) {
            // Example: duration 600000 ms at 520000 ms leaves 80000 ms and shows -01:20; at 560000
            // ms only 40000 ms remain, below 50000, so LIVE is shown.
            long millisLeftUntilEnd = player.getDuration() - millis;

            if (millisLeftUntilEnd < 50_000) {
                // Wenn aktuell weniger als 50 Sekunden vor dem Ende sind, wird LIVE angezeigt.
                currentTime.setText("LIVE");
            } else {
                // Anzeigen, wie viel Zeit noch bis zum Ende bleibt.
                currentTime.setText("-" + getFormattedMillis(millisLeftUntilEnd));
            }
        } else {
            currentTime.setText(getFormattedMillis(millis));

        }
    }

    private String getFormattedMillis(long millis) {
        // Negative values are shown as 00:00.
        if (millis < 0) {
            millis = 0;
        }
        // Minutes, then the remaining seconds: 125000 ms gives 2 minutes and 125 - 120 = 5
        // seconds, so 02:05; minutes are not wrapped into hours.
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    public void updateSubtitleIcon() {
        // Hidden when no subtitle URL exists; otherwise tinted with the link color while subtitles
        // are shown and white while they are hidden.
        if (mediaPlayer.isSubtitleAvailable()) {
            subtitleIcon.setVisibility(View.VISIBLE);

            if (mediaPlayer.isSubtitleVisible()) {
                subtitleIcon.setColorFilter(getResources().getColor(R.color.htmlLinkColor));
            } else {
                subtitleIcon.setColorFilter(getResources().getColor(R.color.white));
            }
        } else {
            subtitleIcon.setVisibility(View.GONE);
        }
    }

    public void releaseRessources() {
        try {
            // Interrupting wakes the update thread from its sleep and ends it; the catch covers a
            // thread that was never started and is still null.
            updateThread.interrupt();
        } catch (Exception ex) {
            // ignore
        }
        // Clears both references; afterwards updateCurrentTime returns early and the other calls
        // that need the player fail.
        mediaPlayer = null;
        videoSeekbarControlListener = null;
    }

    public void setOnTouchListenerForSeekbar(View.OnTouchListener listener) {
        findViewById(R.id.seekBar).setOnTouchListener(listener);
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void setToggleVideoPlayerSizeIconVisibility(int visibility) {
        toggleVideoPlayerSizeIcon.setVisibility(visibility);
    }

    public boolean isActiveUserSeek() {
        return activeUserSeek;
    }

    public void setLivestreamMode(boolean livestreamMode) {
        this.livestreamMode = livestreamMode;

        // Applies label visibility at once: the duration label is hidden in livestream mode, and
        // the current time is shown in either mode.
        initTimeLabels();
    }

    public void setVideoSeekbarControlListener(VideoSeekbarControlListener videoSeekbarControlListener) {
        this.videoSeekbarControlListener = videoSeekbarControlListener;
    }

    /**
     * Receives taps on the subtitle icon; the icon itself changes only when updateSubtitleIcon is
     * called.
     */
    public interface VideoSeekbarControlListener {
        void onSubtitleSwitchClicked();
    }
}
