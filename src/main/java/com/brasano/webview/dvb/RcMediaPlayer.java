/*
 * A player for remotely supplied stream URLs that drives an Android MediaPlayer and renders into a
 * SurfaceView it inserts at the bottom of a parent view. A second, transparent SurfaceView for
 * subtitles is added only on devices where DeviceUtils.isLegacyDevice() holds. The MediaPlayer is
 * built lazily: each surface callback and each setSource call try createPlayer, which does nothing
 * until every needed surface exists, so a URL that arrives too early is parked in pendingSource
 * and replayed. Playback starts from the onPrepared callback, which also applies a saved resume
 * position and any layout deferred by setViewport. Lifecycle hooks stop, restart and tear down the
 * player and its views.
 */
package com.brasano.webview.dvb;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.PlaybackState;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasano.webview.api.Player;
import com.brasano.webview.log.Logger;
import com.brasano.webview.util.DeviceUtils;
import com.brasano.webview.util.ScreenSize;
import com.brasano.webview.util.ViewRect;

import java.io.IOException;

import media.player.subtitle.SubtitleSurface;

/**
 * Wraps one MediaPlayer at a time, rebuilt after each release. Surface fields are written from
 * surface callbacks and read by the synchronized createPlayer and setSource.
 */
public class RcMediaPlayer extends TrackVideoPlayer implements Player {

    private static final String TAG = "a0";

    /**
     * Holder of playerView; createPlayer hands it to setDisplay so decoded video goes to that
     * view.
     */
    private SurfaceHolder playerHolder;

    private SurfaceView playerView;

    /**
     * Stays null when the device check in the constructor fails, and is set to null by onDestroy.
     * Every user checks for null first.
     */
    private SurfaceView subtitleView;

    private ViewGroup parentView;

    /**
     * True from a successful createPlayer until releasePlayer. It guards against building a second
     * MediaPlayer.
     */
    private boolean playerCreated;
    /**
     * URL held back by setSource while the player cannot be built yet; only the latest one is
     * kept.
     */
    private String pendingSource;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; createPlayer needs it to be non-null.
     */
    private Surface videoSurface;
    /**
     * Set and cleared the same way for the subtitle view; it stays null when there is no subtitle
     * view.
     */
    private Surface subtitleSurface;
    private Runnable pendingAction;
    /**
     * Guards layoutPending between setViewport and the onPrepared callback.
     */
    private final Object lock = new Object();
    /**
     * Set when a layout is applied while nothing plays, so onPrepared applies it once more after
     * playback starts.
     */
    private boolean layoutPending;
    /**
     * When false, releasePlayer leaves the video surface as it is.
     */
    private boolean supportsSurfaceRelease;
    /**
     * True while subtitleView is moved above the screen by updateSubtitleOffset.
     */
    private boolean subtitleShifted;
    private int subtitleOffsetY = 0;
    /**
     * Taken from DeviceUtils.isLegacyDevice(); it decides whether the subtitle view exists and
     * whether createPlayer waits for its surface.
     */
    private boolean hasSubtitleSupport;

    public RcMediaPlayer(Activity activity, ViewGroup parentView) {
        super(activity);

        this.parentView = parentView;
        this.pendingSource = null;
        this.layoutPending = false;
        this.subtitleShifted = false;
        this.supportsSurfaceRelease = true;

        // Surface clearing is skipped on SelneLor A312 boxes
        String manufacturer = Build.MANUFACTURER;
        // Both checks compare lowercased build values, so any capitalisation of the manufacturer
        // and model matches.
        if (manufacturer.toLowerCase().equals("selnelor")) {
            String model = Build.MODEL;
            if (model.toLowerCase().equals("a312")) {
                supportsSurfaceRelease = false;
            }
        }

        ViewGroup.LayoutParams playerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        playerView = new SurfaceView(activity);
        // Index 0 puts the video view beneath any existing children of the parent.
        parentView.addView(playerView, 0, playerParams);

        playerHolder = playerView.getHolder();
        playerHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Logger.getInstance().debug(TAG, "Player surface size changed" +
                        String.format("format: %d, width: %d, height: %d", format, width, height));
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Logger.getInstance().debug(TAG, "player holder created");
                // Either surface callback may come first. Each one stores its surface and tries to
                // build, so the later of the two builds the player.
                videoSurface = holder.getSurface();
                if (!playerCreated) {
                    createPlayer();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Logger.getInstance().debug(TAG, "Player surface destroyed");
                // Only the reference is cleared; the player itself is not released here.
                videoSurface = null;
            }
        });

        // When this is false, the method returns before any subtitle view or callback exists, so
        // createPlayer waits only for the video surface.
        hasSubtitleSupport = DeviceUtils.isLegacyDevice();
        if (!hasSubtitleSupport) {
            subtitleView = null;
            return;
        }

        subtitleView = new SurfaceView(activity);

        ViewGroup.LayoutParams subtitleParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Index 1 places the subtitle view right above the video view, with the same layout
        // applied to both later by applyLayout.
        parentView.addView(subtitleView, 1, subtitleParams);

        SurfaceHolder holder = subtitleView.getHolder();

        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                Logger.getInstance().debug(TAG, "Subtitle surface size changed" +
                        String.format("format: %d, width: %d, height: %d", format, width, height));
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {

                Logger.getInstance().debug(TAG, "Subtitle holder created");

                subtitleSurface = holder.getSurface();
                if (!playerCreated) {
                    createPlayer();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

                Logger.getInstance().debug(TAG, "Subtitle surface destroyed");

                subtitleSurface = null;
            }
        });

        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        // A transparent surface lets the video show through wherever no subtitle is drawn.
        holder.setFormat(PixelFormat.TRANSPARENT);

        // Z-order on top draws this surface above the window, and so above the video surface.
        subtitleView.setZOrderOnTop(true);
    }

    /**
     * The flag works as "show subtitles": true moves the view back to Y = 0 and false moves it up
     * by the full screen height. For example, on a 1080-pixel-high screen a hide sets Y to -1080.
     * It acts only when the state changes, so repeated calls with the same value do nothing. Since
     * subtitleShifted starts false, the first call with true has no effect.
     */
    private synchronized void updateSubtitleOffset(boolean isSeeking) {

        if (subtitleView == null) {
            return;
        }

        ScreenSize displaySize = ScreenSize.fromActivity(activity);

        boolean updateOffset = false;
        if (subtitleShifted && isSeeking) {
            subtitleOffsetY = 0;
            subtitleShifted = false;
            updateOffset = true;
        } else if (!subtitleShifted && !isSeeking) {
            subtitleOffsetY = -displaySize.height;
            subtitleShifted = true;
            updateOffset = true;
        }

        if (updateOffset) {
            // The offset is copied into a final local so the runnable uses the value computed
            // under this method's lock.
            final int offsetY = subtitleOffsetY;
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    subtitleView.setY(offsetY);
                }
            });
        }
    }

    /**
     * After release, playerCreated is false, so the next createPlayer builds a new player. The
     * surface is cleared only while it is still valid, and not on the devices excluded in the
     * constructor.
     */
    private void releasePlayer() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.release();
        // Clearing the reference lets start and createPlayer tell that a new player must be built.
        mediaPlayer = null;
        playerCreated = false;

        if (supportsSurfaceRelease && videoSurface != null && videoSurface.isValid()) {
            DeviceUtils.clearSurface(videoSurface);
        }
    }

    /**
     * Builds the MediaPlayer only once every surface it needs exists: the video surface, plus the
     * subtitle surface when hasSubtitleSupport. Both surfaceCreated callbacks and setSource call
     * this, so whichever caller comes last builds the player. Synchronized so two callers cannot
     * build two players.
     */
    private synchronized void createPlayer() {

        if (playerCreated) {
            return;
        }

        if (videoSurface == null || (hasSubtitleSupport && subtitleSurface == null)) {
            return;
        }

        // Reached only once, when every needed surface exists and no player has been built yet.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Ties video output to playerView's holder and not to the raw surface field.
        mediaPlayer.setDisplay(playerHolder);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                // Playback begins as soon as preparation ends; setSource only calls prepareAsync.
                mp.start();

                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }

                // resumePosition is in seconds (see getPosition), and seekTo multiplies it by
                // 1000 to seek. For example, a stored 125 seeks to 125000 ms. The seek works here
                // because start() was just called, so isPlaying is normally true.
                if (resumePosition > 0) {
                    seekTo(resumePosition);
                    resumePosition = 0;
                }

                // This applies the layout stored by a setViewport call made while nothing was
                // playing. The flag is cleared under the same lock that setViewport uses to set
                // it.
                if (layoutPending) {
                    synchronized (lock) {
                        applyLayout(layout);
                        layoutPending = false;
                    }
                }

            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                if (completionListener != null) {
                    completionListener.onCompleted();
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                // The text is built as "<what>, <extra>". For example, a server death with an I/O
                // extra gives "MEDIA_ERROR_SERVER_DIED, MEDIA_ERROR_IO", and an unlisted what of 1
                // with extra 5 gives "MEDIA_ERROR_UNKNOWN:1, 5".
                String errorDescription = "";
                switch (what) {
                    case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                        errorDescription += "MEDIA_ERROR_SERVER_DIED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                        errorDescription += "MEDIA_ERROR_UNKNOWN";
                        break;
                    default:
                        errorDescription += "MEDIA_ERROR_UNKNOWN:" + what;
                }

                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        errorDescription += ", MEDIA_ERROR_IO";
                        break;
                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        errorDescription += ", MEDIA_ERROR_MALFORMED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        errorDescription += ", MEDIA_ERROR_UNSUPPORTED";
                        break;
                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        errorDescription += ", MEDIA_ERROR_TIMED_OUT";
                        break;
                    default:
                        errorDescription += ", " + extra;
                }
                Logger.getInstance().info(TAG, "RCMediaPlayer: " + "OnErrorListener: " + errorDescription);
                if (errorListener != null) {
                    errorListener.onError(errorDescription);
                }
                // Returning false tells MediaPlayer the error was not handled, and MediaPlayer
                // then calls the completion listener as well.
                return false;
            }
        });

        // The DRM callbacks exist only from API 26, so they are registered only there. The config
        // helper reads the DRM info and sets nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.setOnDrmInfoListener(new MediaPlayer.OnDrmInfoListener() {
                @Override
                public void onDrmInfo(MediaPlayer mp, MediaPlayer.DrmInfo drmInfo) {
                }
            });

            mediaPlayer.setOnDrmConfigHelper(new MediaPlayer.OnDrmConfigHelper() {
                @Override
                public void onDrmConfig(MediaPlayer mp) {
                    mp.getDrmInfo();
                }
            });
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {

                    // With no info listener set, events are dropped without even being logged.
                    if (infoListener == null) {
                        return false;
                    }

                    // numeric codes are info values not exposed by the public SDK
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_BAD_INTERLEAVING");
                            break;
                        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_METADATA_UPDATE ");
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_NOT_PLAYING:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_VIDEO_NOT_PLAYING");
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_VIDEO_RENDERING_START");
                            break;
                        case MediaPlayer.MEDIA_INFO_AUDIO_NOT_PLAYING:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_AUDIO_NOT_PLAYING");
                            break;
                        // Only buffering start and end are forwarded to the info listener; every
                        // other code is just logged.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_BUFFERING_START");
                            infoListener.onBufferingStart();
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_BUFFERING_END");
                            infoListener.onBufferingEnd();
                            break;
                        case 803:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_EXTERNAL_METADATA_UPDATE");
                            break;
                        case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_UNSUPPORTED_SUBTITLE");
                            break;
                        case 900:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_TIMED_TEXT_ERROR ");
                            break;
                        case 703:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                            break;
                        case MediaPlayer.MEDIA_ERROR_IO:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_ERROR_IO");
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_VIDEO_TRACK_LAGGING");
                            break;
                        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_NOT_SEEKABLE");
                            break;
                        case 10950:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_UNSUPPORTED_AUDIO ");
                            break;
                        case 10951:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_UNSUPPORTED_VIDEO  ");
                            break;
                        case 10972:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_NO_AUDIO ");
                            break;
                        case 10973:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_NO_VIDEO ");
                            break;
                        case 10970:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: " + "MEDIA_INFO_CODEC_TYPE_HEVC");
                            break;

                        default:
                            Logger.getInstance().info(TAG, "RCMediaPlayer: "
                                    + "unknown state: " + what + ", " + extra);
                            break;
                    }

                    return false;
                }
            });
        }

        // The flag must be set before the pending URL is replayed. setSource calls createPlayer
        // again, and with the flag already true that nested call returns at once instead of
        // building a second player. The lock is reentrant, so the nested call on the same thread
        // does not block.
        playerCreated = true;

        if (pendingSource != null) {
            setSource(pendingSource);
            // Cleared after the replay; setSource does not store a URL again once a player exists.
            pendingSource = null;
        }
    }

    @Override
    public void onStop() {

        Logger.getInstance().debug(TAG, "onStop");

        if (mediaPlayer != null) {
            // getDuration is the duration in whole seconds while playing, and 0 otherwise. So a
            // position is kept only for media longer than 60 s. The player is stopped but stays
            // built, so a later setSource resets it.
            if (this.getDuration() > 60) {
                resumePosition = getPosition();
            }
            this.mediaPlayer.stop();
        }
    }

    @Override
    public void setSubtitleTrackByIndex(int trackId) {

        // A negative id selects no track. It only moves subtitles off-screen. Zero or more restores
        // them and selects the track.
        if (trackId < 0) {
            this.updateSubtitleOffset(false);
        } else {
            this.updateSubtitleOffset(true);
            super.setSubtitleTrackByIndex(trackId);
        }
    }

    @Override
    public void setViewport(int x, int y, int w, int h, String scaleType) {

        // The rectangle is fitted to the aspect ratio and scale type against the current screen
        // size, and kept in layout for the onPrepared reapply.
        this.layout = ViewRect.computeLayout(getAspectRatio(), x, y, w, h, scaleType, ScreenSize.fromActivity(activity));
        if (!isPlaying()) {
            synchronized (lock) {
                layoutPending = true;
            }
        }
        // The layout is applied at once in every case; the pending flag only adds the second
        // application after preparation.
        applyLayout(layout);
    }

    @Override
    public void setInfoListener(InfoListener listener) {
        this.infoListener = listener;
    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    protected void applyLayout(ViewRect rect) {

        // playerView is null after onDestroy has removed it.
        if (playerView == null) {
            return;
        }

        // The params are built here, and the UI thread gets only the finished object.
        final RelativeLayout.LayoutParams params = BaseVideoPlayer.createLayoutParams(rect);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because onDestroy may null the view between
                // posting and running.
                if (playerView == null) {
                    return;
                }
                playerView.setLayoutParams(params);
                if (subtitleView != null) {
                    // The subtitle view gets the same params, so subtitles cover the same
                    // rectangle as the video.
                    subtitleView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * If the surfaces are not ready yet, only the URL is stored and createPlayer replays it later.
     * A newer call overwrites an earlier pending URL. Synchronized with createPlayer, so a player
     * built on another thread cannot miss a URL that is about to be stored.
     */
    @Override
    public synchronized void setSource(String url) {

        // This may build the player right now if both surfaces already exist; otherwise
        // mediaPlayer stays null and the URL is parked.
        createPlayer();

        if (mediaPlayer == null) {
            this.pendingSource = url;
            return;
        }

        try {
            // reset returns the player to its idle state so that setDataSource is accepted
            // whatever state it was in before, including after onStop's stop.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // Subtitles are attached only while a subtitle surface is alive, so on devices without
            // a subtitle view none are rendered.
            if (subtitleSurface != null) {
                SubtitleSurface.attach(subtitleSurface, mediaPlayer);
            }
            // Preparation runs in the background; the onPrepared callback then starts playback.
            mediaPlayer.prepareAsync();

            // Only reached when nothing above threw, so a failed source never becomes
            // currentSource. Exceptions are logged and reach the error listener.
            source = url;

            // Playing is reported as soon as preparation is requested, before onPrepared has run.
            DeviceUtils.updatePlaybackState(PlaybackState.STATE_PLAYING);
        } catch (IOException e) {
            Logger.getInstance().error(TAG, e.getLocalizedMessage());
            e.printStackTrace();
            if (errorListener != null) errorListener.onError(e.getLocalizedMessage());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, e.getLocalizedMessage());
            e.printStackTrace();
            if (errorListener != null) errorListener.onError(e.getLocalizedMessage());
        }

    }

    @Override
    public void onStart() {
        Logger.getInstance().debug(TAG, "onStart");
        // Replays the last URL that loaded. Playback starts from the beginning, and a position
        // saved by onStop is then applied in onPrepared.
        if (source != null) {
            setSource(source);
        }
    }

    @Override
    public void seekTo(int seconds) {
        // Seeks are dropped unless the player is playing, which includes while it is paused or
        // still preparing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(seconds * 1000);
        }
    }

    @Override
    public String getName() {
        return "RcMediaPlayer";
    }

    /**
     * Returns 0 when there is no source or player, 1 while playing, and 2 otherwise.
     */
    @Override
    public int getState() {
        if (source == null || mediaPlayer == null) {
            return 0;
        } else if (mediaPlayer.isPlaying()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void start() {

        // An existing player is reset and loads source again. Without a player, createPlayer
        // builds one if the surfaces allow it and replays any pending URL.
        if (mediaPlayer != null) {
            this.setSource(source);
        } else if (mediaPlayer == null) {
            this.createPlayer();
        }

        if (pendingAction != null) {
            pendingAction.run();
        }
    }

    @Override
    public int getPosition() {

        int currentPositionInSeconds = 0;
        // A paused or stopped player reports 0, as does a failing call.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                int currentPosition = mediaPlayer.getCurrentPosition();
                // Integer division truncates to whole seconds; for example, 125900 ms gives 125.
                currentPositionInSeconds = currentPosition / 1000;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return currentPositionInSeconds;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public int getDuration() {

        int duration = 0;

        try {
            // Outside playback the duration is reported as 0, even if a source is loaded.
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return 0;
            }

            duration = mediaPlayer.getDuration();
            // MediaPlayer returns -1 when the duration is unknown, as with live streams; that
            // becomes 0. A known 5400000 ms becomes 5400.
            if (duration == -1) {
                duration = 0;
            } else {
                duration = duration / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
            duration = 0;
        }

        return duration;
    }

    @Override
    public boolean isPlaying() {

        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {

        Logger.getInstance().debug(TAG, "onDestroy");

        if (mediaPlayer != null) {
            if (isPlaying()) {
                mediaPlayer.stop();
            }
            // Releasing happens before the views are removed, so releasePlayer can still clear the
            // video surface while its view is attached.
            this.releasePlayer();
        }

        if (parentView != null) {
            if (playerView != null) {
                Logger.getInstance().debug(TAG, "remove mPlayerView from mParentView");
                parentView.removeView(playerView);
                // Nulling the view makes later applyLayout calls return early.
                this.playerView = null;
            }

            if (subtitleView != null) {
                Logger.getInstance().debug(TAG, "remove mSubtitleView from mParentView");
                parentView.removeView(subtitleView);
                // After this, updateSubtitleOffset returns early and applyLayout skips the
                // subtitle view.
                this.subtitleView = null;
            }
        }
    }

    @Override
    public void pause() {
        // Only a playing player is paused; in any other state this call does nothing, not even a
        // state report.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            DeviceUtils.updatePlaybackState(PlaybackState.STATE_PAUSED);
            this.updateSubtitleOffset(false);
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Subtitles are hidden before the player goes away. After the release, the next start
            // has to build a new player through createPlayer.
            this.updateSubtitleOffset(false);
            this.releasePlayer();
        }
    }
}
