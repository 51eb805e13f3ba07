/*
 * Plays a stream through an Android VideoView that it adds to a container view, and keeps enough
 * state to rebuild that view across the activity lifecycle. onStop saves the position, then
 * releases the view and removes it from the container. onStart calls initVideoView, which makes a
 * new view, reattaches the stored listeners and, if shouldPlay is still set, reloads the last
 * source and seeks to the saved second. A viewport set before playback is kept in pendingLayout
 * and applied again from the prepared callback. Positions and durations are given in whole
 * seconds, while VideoView works in milliseconds.
 */
package com.brasano.webview.dvb;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.brasano.webview.api.Player;
import com.brasano.webview.log.Logger;
import com.brasano.webview.util.DeviceUtils;
import com.brasano.webview.util.ScreenSize;
import com.brasano.webview.util.ViewRect;

/**
 * Player backed by a VideoView placed in a container view.
 */
public class VideoViewPlayer extends TrackVideoPlayer implements Player {

    private final String tag = VideoViewPlayer.class.getSimpleName();
    private VideoView videoView;
    private ViewGroup container;
    /**
     * Holds the last layout computed by setViewport. While layoutPending is true, onPrepared
     * applies it again and then clears the flag; lock guards both writes.
     */
    private ViewRect pendingLayout;
    private boolean layoutPending;
    private final Object lock;
    /**
     * Set by setSource and cleared by pause and stop. initVideoView reloads source after a rebuild
     * only while this is true.
     */
    private boolean shouldPlay;
    /**
     * True once setSource has loaded a URI into the current view. start() then calls resume
     * instead of loading the source again.
     */
    private boolean canResume;
    private Logger logger;
    private Runnable pendingAction;
    /**
     * Tracks which of the two toggleBackground states is current. The flag flips on the calling
     * thread when the change is posted, not when the UI thread runs it.
     */
    private boolean backgroundShown = false;

    public VideoViewPlayer(Activity activity, ViewGroup container) {
        super(activity);
        videoView = null;
        this.container = container;
        mediaPlayer = null;
        source = null;
        pendingLayout = null;
        layoutPending = false;
        lock = new Object();
        resumePosition = 0;
        shouldPlay = false;
        canResume = false;
        logger = Logger.getInstance();
        initVideoView();
    }

    /**
     * Creates the VideoView, adds it to the container, restores the listeners
     * and restarts the last source if it was playing.
     */
    private void initVideoView() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                videoView = new VideoView(activity);
            }
        });
        // Index 0 makes the video view the container's first child, so children drawn after it
        // stay on top of the video.
        container.addView(videoView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Reattaches listeners stored from an earlier view. On first construction all four fields
        // are null, so each setter returns early.
        setCompletionListener(completionListener);
        setErrorListener(errorListener);
        setInfoListener(infoListener);
        setPreparedListener(preparedListener);
        // This is set after setErrorListener, so it replaces the handler that call installed. An
        // error stops playback, and returning true marks it as handled.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                logger.error(tag, "VideoView onError: + " + Integer.toString(what) + " " + Integer.toString(extra));
                stop();
                return true;
            }
        });
        // This is set back to true only if setSource runs below. Otherwise start() replays
        // source instead of resuming.
        canResume = false;
        if (source != null && shouldPlay) {
            setSource(source);
            // resumePosition is in seconds, since seekTo multiplies it by 1000.
            if (resumePosition > 0) {
                // resume the position saved when the view was released
                this.seekTo(resumePosition); // in seconds
                resumePosition = 0;
            }
            // Marks the stored viewport so onPrepared applies it to the new view once the reloaded
            // media is ready.
            if (pendingLayout != null) {
                layoutPending = true;
            }
        }
    }

    /**
     * Clears the surface and toggles between the background image and no background
     */
    private void toggleBackground() {
        // Both branches clear the surface first. From the hidden state the video_bgnd drawable is
        // shown; from the shown state resource 0 removes the background.
        runOnUi(!backgroundShown ? new Runnable() {
            @Override
            public void run() {
                DeviceUtils.clearSurface(videoView.getHolder().getSurface());
                videoView.setBackgroundResource(com.brasano.webview.R.drawable.video_bgnd);
            }
        } : new Runnable() {
            @Override
            public void run() {
                DeviceUtils.clearSurface(videoView.getHolder().getSurface());
                videoView.setBackgroundResource(0);
            }
        });
        backgroundShown = !backgroundShown;
    }

    @Override
    public void onStop() {
        // getDuration is the duration in seconds, and 0 when unknown. So a position is saved only
        // for media longer than 60 s. It must be read before videoView is cleared, after which
        // getPosition returns 0.
        if (getDuration() > 60) {
            resumePosition = getPosition();
        }
        if (videoView != null) {
            logger.debug(tag, "videoViewOnPause()");
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            // The view is dropped entirely. onStart() builds a new one through initVideoView.
            videoView.suspend();
            container.removeView(videoView);
            videoView = null;
        }
    }

    @Override
    public void setViewport(int left, int top, int width, int height, String scaleMode) {
        final float currentAspectRatio;
        if (videoView == null || !videoView.isPlaying()) {
            // default ratio until playback has started
            currentAspectRatio = 1.7777F;
        } else {
            currentAspectRatio = getAspectRatio();
        }
        pendingLayout = ViewRect.computeLayout(currentAspectRatio, left, top, width, height, scaleMode, ScreenSize.fromActivity(activity));
        // When nothing is playing, the layout is applied now and also marked pending, so
        // onPrepared applies it again once the media is ready.
        if (!isPlaying()) {
            synchronized (lock) {
                layoutPending = true;
            }
        }
        applyLayout(pendingLayout);
    }

    @Override
    public void setInfoListener(final Player.InfoListener listener) {
        // A null listener or a missing view leaves the stored listener unchanged. The stored
        // listener is the one initVideoView reattaches after a rebuild.
        if (listener == null || videoView == null) {
            return;
        }
        if (infoListener != listener) {
            infoListener = listener;
        }
        // The info callback is attached only on API 17 and later; on older versions buffering
        // events are not reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // Only buffering start and end are forwarded. Returning false leaves every
                    // info event unhandled.
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            listener.onBufferingStart();
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            listener.onBufferingEnd();
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void setCompletionListener(final Player.CompletionListener listener) {
        if (listener == null || videoView == null) {
            return;
        }
        if (completionListener != listener) {
            completionListener = listener;
        }
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompleted();
            }
        });
    }

    @Override
    public void setErrorListener(final Player.ErrorListener listener) {
        if (listener == null || videoView == null) {
            return;
        }
        if (errorListener != listener) {
            errorListener = listener;
        }
        // The error reaches the listener with an empty message. Returning false leaves it to
        // VideoView's own default error handling.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onError("");
                return false;
            }
        });
    }

    @Override
    public void setPreparedListener(final Player.PreparedListener listener) {
        if (listener == null || videoView == null) {
            return;
        }
        if (preparedListener != listener) {
            preparedListener = listener;
        }
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the media is prepared. The MediaPlayer is stored so
                // TrackVideoPlayer's track listing, track selection and aspect ratio can reach it.
                mp.start();
                mediaPlayer = mp;
                if (layoutPending) {
                    synchronized (lock) {
                        applyLayout(pendingLayout);
                        layoutPending = false;
                    }
                }
                // If stop showed the background to hide the last frame, it is removed now that new
                // frames are coming.
                if (backgroundShown)
                    toggleBackground();
                listener.onPrepared();
            }
        });
    }

    @Override
    protected void applyLayout(final ViewRect layout) {
        if (videoView == null)
            return;
        // The params are built on the calling thread; only setLayoutParams runs on the UI thread.
        final RelativeLayout.LayoutParams params = createLayoutParams(layout);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                videoView.setLayoutParams(params);
            }
        });
    }

    @Override
    public void setSource(String url) {
        source = url;
        logger.debug(tag, String.format("Play(%s) - %s", url, PlayerManager.getPlayer().getName()));
        // The URL is kept even without a view, so that start or initVideoView can load it later.
        if (videoView == null) {
            return;
        }
        // A stream that is playing is stopped and released before the new URI is set.
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
            videoView.suspend();
        }
        final Uri uri = Uri.parse(url);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                videoView.setVideoURI(uri);
            }
        });
        shouldPlay = true;
        canResume = true;
    }

    @Override
    public void onStart() {
        logger.debug(tag, "videoViewOnResume()");
        initVideoView();
    }

    @Override
    public void seekTo(int sec) {
        if (videoView == null) {
            return;
        }
        //*** seekTo takes milliseconds
        videoView.seekTo(sec * 1000);
    }

    @Override
    public String getName() {
        return "VideoViewPlayer";
    }

    @Override
    public int getState() {
        // Returns 1 while playing and 2 when a source and view exist but nothing plays, for
        // example when paused, stopped or still preparing. Returns 0 when there is no source or no
        // view.
        return source != null && videoView != null ? (videoView.isPlaying() ? 1 : 2) : 0;
    }

    @Override
    public void start() {
        if (videoView == null) {
            return;
        }
        // With a URI already loaded into this view, a paused stream resumes on the UI thread.
        // Otherwise the remembered source is loaded again through setSource.
        if (canResume) {
            if (!videoView.isPlaying()) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        videoView.resume();
                    }
                });
            }
        } else if (source != null) {
            setSource(source);
        }
        if (pendingAction != null) {
            pendingAction.run();
        }
    }

    @Override
    public int getPosition() {
        // The millisecond position is truncated to whole seconds, for example 95500 gives 95.
        return videoView == null ? 0 : (videoView.getCurrentPosition() / 1000);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public int getDuration() {
        if (videoView == null) {
            return 0;
        } else {
            final int duration = videoView.getDuration();
            // VideoView reports -1 when the duration is unknown, and this becomes 0. Otherwise
            // milliseconds are truncated, for example 125400 gives 125.
            return duration == -1 ? 0 : (duration / 1000);
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void onDestroy() {
        // With no view there is nothing to release, and the other references are kept as they are.
        if (videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        videoView.suspend();
        // After this, activity and container are null, so onStart() cannot recreate the view.
        videoView = null;
        mediaPlayer = null;
        activity = null;
        infoListener = null;
        completionListener = null;
        errorListener = null;
        preparedListener = null;
        container = null;
        pendingLayout = null;
    }

    @Override
    public void pause() {
        // Nothing changes unless the view is playing and reports that it can pause; in that case
        // shouldPlay also stays set.
        if (videoView != null && videoView.isPlaying()) {
            if (videoView.canPause()) {
                videoView.pause();
                // Clearing shouldPlay keeps initVideoView from restarting the source after an
                // onStart().
                shouldPlay = false;
            }
        }
    }

    @Override
    public void stop() {
        // Nothing changes unless the view is playing, so stopping an idle player keeps shouldPlay
        // and the background state as they are.
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
            // Clearing shouldPlay keeps initVideoView from restarting the source after an onStart().
            shouldPlay = false;
            //*** show the background to hide the last frame
            if (!backgroundShown)
                toggleBackground();
        }
    }
}
