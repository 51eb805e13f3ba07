/*
 * Wraps an ExoPlayer instance behind the app's Player interface, drawing video into a SurfaceView
 * and subtitles into a SubtitleView that it adds to the given container. setSource stops any
 * current playback, builds track preferences from the URL's slng and alng query parameters, picks
 * a DASH, SmoothStreaming, HLS or progressive source, and prepares it with playWhenReady set. The
 * player's event listener does the rest: it rebuilds the audio and subtitle track lists, arms and
 * clears two 6 s timers on the handler, marks the source prepared on the first ready-and-playing
 * state, and reapplies a pending viewport. Most player calls go through two helpers that hand the
 * step to runOnUi and block the caller until it has run.
 */
package com.brasano.webview.dvb;

import android.app.Activity;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.brasano.webview.BroadcastListeners.NetworkChangeReceiver;
import com.brasano.webview.api.Player;
import com.brasano.webview.javascript.ScriptBridge;
import com.brasano.webview.log.Logger;
import com.brasano.webview.util.DeviceUtils;
import com.brasano.webview.util.ScreenSize;
import com.brasano.webview.util.TrackJsonBuilder;
import com.brasano.webview.util.ViewRect;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements TextOutput so the player can push subtitle cues straight to onCues, and
 * ConnectivityListener so a network change can restart a prepared stream that is not playing.
 */
public class ExoPlayerController extends BaseVideoPlayer implements Player, TextOutput, NetworkChangeReceiver.ConnectivityListener {
    private final String userAgent;
    private static final String TAG = "y";
    /**
     * Reused as the output object for Timeline.getWindow in getPosition, so each call fills this
     * instance instead of allocating a new one.
     */
    private Timeline.Window window = new Timeline.Window();
    /**
     * Created in the constructor, so it posts to the looper of the constructing thread; both wait
     * runnables are posted to it and removed from it.
     */
    private Handler handler;
    /**
     * Reset to false at the end of every stop() call, so only a pause since the last stop counts.
     */
    private boolean wasPaused = false;
    /**
     * True when a viewport was set before preparation and has not yet been reapplied; it is
     * written under lock in both places that set it.
     */
    private boolean layoutPending;

    /**
     * Lambda target for runOnPlayerThread, used for player calls that return nothing.
     */
    private interface Action {
        void run();
    }

    /**
     * Lambda target for callOnPlayerThread, returning the value the blocked caller waits for.
     */
    private interface Supplier<E> {
        E get();
    }

    private DefaultTrackSelector trackSelector;
    /**
     * Maps each id built by buildTrackId to its language, or to an empty string when there is
     * none; it is rebuilt on every onTracksChanged and read by the set...TrackByIndex methods.
     */
    private ConcurrentHashMap<Integer, String> trackLanguages;
    /**
     * Video size and pixel aspect ratio from onVideoSizeChanged; setSource resets them to null,
     * and until the next size report getAspectRatio falls back to the base class.
     */
    private Integer videoWidth;
    private Integer videoHeight;
    private Float pixelRatio;

    private DataSource.Factory dataSourceFactory;

    /**
     * Last parameters given to trackSelector; each set...TrackByIndex method reads the first
     * preferred language of the other kind from it so that language stays unchanged.
     */
    private DefaultTrackSelector.Parameters trackParameters;
    private TrackJsonBuilder trackJsonBuilder;

    private SimpleExoPlayer player;
    private ViewGroup container;
    private SurfaceView surfaceView;
    private SubtitleView subtitleView;

    /**
     * Last state handled by onPlayerStateChanged, starting at STATE_IDLE; the buffering case
     * compares against it to find the first buffering after idle.
     */
    private int playbackState = ExoPlayer.STATE_IDLE;

    /**
     * Whether bufferingRunnable and startingRunnable are currently posted; the clear methods
     * remove a runnable only when its flag is set.
     */
    private boolean bufferingWaiting;
    private boolean startingWaiting;

    /**
     * Receives player errors through postError; it is null with the two-argument constructor, and
     * then errors are only logged.
     */
    private ScriptBridge errorCallback;
    /**
     * Guards layoutPending between setViewport and the STATE_READY handler.
     */
    private final Object lock = new Object();
    private Runnable pendingRunnable;
    /**
     * Follows the SurfaceView's surface through the holder callbacks; stop() clears the surface
     * only while it exists.
     */
    private boolean surfaceReady = false;
    /**
     * Becomes true on the first STATE_READY with playWhenReady set, and false again on
     * STATE_ENDED, in stop() and in setSource; it switches buffering handling from the start timer
     * to the stall timer.
     */
    private boolean prepared;

    /**
     * Posted 6 s after a buffering spell begins on a prepared stream, and reported to infoListener
     * as buffering start. A STATE_READY before then removes it, so shorter spells are not
     * reported.
     */
    private Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.getInstance().debug(TAG, "mPlaybackBufferingWaitRunnable: onBufferingStart");
            if (player != null) {
                infoListener.onBufferingStart();
            }
        }
    };

    /**
     * Posted 6 s after the first buffering that follows STATE_IDLE. It reports an error only if
     * the last recorded state is still STATE_BUFFERING when it fires.
     */
    private Runnable startingRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    Logger.getInstance().debug(TAG, "mPlaybackStartingWaitRunnable: unable to start playback");
                    errorListener.onError("unable to start playback");
                }
            }
        }
    };

    /**
     * The default track parameters are built before initPlayer, so preferredAudioLanguages and
     * preferredTextLanguages hold a value before any source is set.
     */
    public ExoPlayerController(Activity activity, ViewGroup container) {
        super(activity);
        this.container = container;
        String applicationName = DeviceUtils.getAppLabel(activity);
        // The user agent built from the app label is sent by the HTTP data source on its requests.
        userAgent = Util.getUserAgent(activity, applicationName);
        handler = new Handler();
        this.trackLanguages = new ConcurrentHashMap<>();
        trackJsonBuilder = new TrackJsonBuilder();
        trackParameters = buildTrackParameters(null, null);
        prepared = false;
        layoutPending = false;
        initPlayer();
    }

    public ExoPlayerController(Activity activity, ViewGroup container, ScriptBridge errorCallback) {
        this(activity, container);
        // The listener reads errorCallback each time an error arrives, so setting it after
        // initPlayer still routes errors from the first source on.
        this.errorCallback = errorCallback;
    }

    /**
     * Removes a posted bufferingRunnable, if there is one, so the buffering report is not
     * delivered after buffering has ended.
     */
    private void clearBufferingWait() {
        Logger.getInstance().debug(TAG, "clearBufferingHandler");
        if (bufferingWaiting) {
            handler.removeCallbacks(bufferingRunnable);
            bufferingWaiting = false;
        }
    }

    /**
     * Removes a posted startingRunnable, if there is one, so the start error is not reported once
     * playback has begun, stopped or gone idle.
     */
    private void clearStartingWait() {
        if (startingWaiting) {
            Logger.getInstance().debug(TAG, "clearPlaybackStartingHandler");
            handler.removeCallbacks(startingRunnable);
            startingWaiting = false;
        }
    }

    /**
     * Builds the player, its track selector and data source factory, adds the video surface and
     * subtitle view to the container, and registers the listeners; every later method relies on
     * the fields set here.
     */
    private void initPlayer() {
        DefaultBandwidthMeter.Builder networkMeterBuilder = new DefaultBandwidthMeter.Builder(activity);
        // The arguments are, in order, the buffered duration needed before switching up (0 ms),
        // the duration below which switching down is allowed (3000 ms), the duration kept after a
        // discard (25000 ms), and the fraction of the bandwidth estimate used (0.75).
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory(0, 3000, 25000, 0.75f);

        trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        // The bandwidth meter is handed only to the HTTP data source factory.
        dataSourceFactory = createSourceFactory(networkMeterBuilder.build());

        DefaultLoadControl loadControl = new DefaultLoadControl();

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
        // EXTENSION_RENDERER_MODE_PREFER puts extension renderers ahead of the built-in ones when
        // both can handle a format.
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        player = new SimpleExoPlayer.Builder(activity, renderersFactory)
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        ViewGroup.LayoutParams surfaceParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        this.surfaceView = new SurfaceView(activity);
        surfaceView.setKeepScreenOn(true);
        // Index 0 places the surface first among the container's children, so the subtitle view
        // added below is drawn above it.
        container.addView(surfaceView, 0, surfaceParams);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
            }
        });
        subtitleView = new SubtitleView(activity);
        subtitleView.setUserDefaultStyle();
        subtitleView.setUserDefaultTextSize();
        // The subtitle view gets the same match-parent params; applyLayout later gives both views
        // identical bounds.
        container.addView(subtitleView, surfaceParams);

        this.player.addListener(new com.google.android.exoplayer2.Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
                Logger.getInstance().debug(TAG, "onTracksChanged");

                // Mapped info comes from the selector rather than the callback arguments because
                // it tells which renderer each group belongs to; while it is null the previous
                // lists are kept.
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                        trackSelector.getCurrentMappedTrackInfo();

                if (mappedTrackInfo == null) {
                    return;
                }

                // Both lists are rebuilt from scratch so that tracks of an earlier source do not
                // remain.
                trackJsonBuilder.clear();
                trackLanguages.clear();

                for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);

                    if (trackGroups.length == 0) {
                        continue;
                    }
                    int trackType = player.getRendererType(rendererIndex);

                    // Only audio and text renderers are listed. Audio tracks go to the audio list
                    // and text tracks to the subtitle list.
                    if (trackType != C.TRACK_TYPE_AUDIO && trackType != C.TRACK_TYPE_TEXT) {
                        continue;
                    }

                    // Group loop
                    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                        TrackGroup group = trackGroups.get(groupIndex);

                        // Track loop
                        for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                            String trackLanguage = getTrackLanguage(group.getFormat(trackIndex));

                            int trackId = buildTrackId(rendererIndex, groupIndex, trackIndex);

                            trackLanguages.put(trackId, trackLanguage);

                            if (trackType == C.TRACK_TYPE_TEXT) {
                                trackJsonBuilder.addSubtitleTrack(trackLanguage, trackId);
                            } else if (trackType == C.TRACK_TYPE_AUDIO) {
                                trackJsonBuilder.addAudioTrack(trackLanguage, trackId);
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Logger.getInstance().debug(TAG, "onLoadingChanged " + Boolean.toString(isLoading));
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
                // playbackState is updated only after this switch, so inside it the field still
                // holds the previous state. The early return under STATE_READY skips that update.
                switch (state) {
                    case ExoPlayer.STATE_ENDED:
                        // The stream has ended, so later buffering is handled as a new start, and
                        // the start timer is dropped before completionListener is told.
                        prepared = false;
                        clearStartingWait();
                        completionListener.onCompleted();
                        break;
                    case ExoPlayer.STATE_BUFFERING:
                        // Once prepared, every buffering spell restarts the stall timer. Before
                        // preparation, only the first buffering after STATE_IDLE arms the start
                        // timer.
                        if (prepared) {
                            Logger.getInstance().debug(TAG, "ExoPlayer.STATE_BUFFERING: start runnable");
                            clearBufferingWait();
                            bufferingWaiting = true;
                            handler.postDelayed(bufferingRunnable, 6000);
                        } else if (playbackState == ExoPlayer.STATE_IDLE) {
                            clearStartingWait();
                            startingWaiting = true;
                            handler.postDelayed(startingRunnable, 6000);
                        }
                        break;
                    // Going idle ends any wait, so both timers are removed.
                    case ExoPlayer.STATE_IDLE:
                        clearStartingWait();
                        clearBufferingWait();
                        break;
                    case ExoPlayer.STATE_READY:
                        // onBufferingEnd is sent on every ready state, whether or not
                        // onBufferingStart was sent before it.
                        infoListener.onBufferingEnd();
                        // The first READY clears the start wait before the playWhenReady check.
                        if (!prepared) {
                            clearStartingWait();
                        } else if (bufferingWaiting) {
                            // A ready state that ends a stall on a prepared stream only removes
                            // the stall timer and leaves without firing onPrepared again.
                            clearBufferingWait();
                            return;
                        } else {
                            clearStartingWait();
                        }
                        if (!playWhenReady) {
                            break;
                        } else {
                            // Ready with playWhenReady set marks the source prepared.
                            // preparedListener fires on every transition that reaches here.
                            prepared = true;
                            preparedListener.onPrepared();
                            if (!layoutPending) {
                                break;
                            }
                            // A viewport set before preparation is applied again now, under the
                            // same lock that setViewport uses to set layoutPending.
                            synchronized (lock) {
                                applyLayout(layout);
                                layoutPending = false;
                            }
                        }
                        break;

                }
                playbackState = state;
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                Logger.getInstance().debug(TAG, "onPlayerError");
                // Playback errors reach the script only through errorCallback; errorListener is
                // used only by startingRunnable.
                if (errorCallback != null) {
                    errorCallback.postError(e.getLocalizedMessage());
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Logger.getInstance().debug(TAG, "onPositionDiscontinuity: " + reason);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Logger.getInstance().debug(TAG, "onPlaybackParametersChanged");
            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                Logger.getInstance().debug(TAG, "onTimelineChanged");

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Logger.getInstance().debug(TAG, "onRepeatModeChanged: " + repeatMode);

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Logger.getInstance().debug(TAG, "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
            }

            @Override
            public void onSeekProcessed() {
                Logger.getInstance().debug(TAG, "onSeekProcessed");
            }
        });

        this.player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                Logger.getInstance().debug(TAG, "onVideoSizeChanged");
                // Kept for getAspectRatio, so setViewport calls made after this point use the real
                // video ratio.
                videoWidth = width;
                videoHeight = height;
                pixelRatio = pixelWidthHeightRatio;
            }
            @Override
            public void onRenderedFirstFrame() {
                Logger.getInstance().debug(TAG, "onRenderedFirstFrame");
            }
        });

        // Registers this object as the text output, so cues arrive in onCues.
        player.addTextOutput(this);
    }

    /**
     * Packs the three indexes into one int by weighting them 1000, 100 and 10; for example,
     * renderer 1, group 2, track 3 gives 1000 + 200 + 30 = 1230, the id that getMediaTracks
     * exposes and set...TrackByIndex looks up.
     */
    private int buildTrackId(int rendererIndex, int groupIndex, int trackIndex) {
        return rendererIndex * 1000 + groupIndex * 100 + trackIndex * 10;
    }

    /**
     * The null argument registers no transfer listener; network requests are delegated to the HTTP
     * factory built below.
     */
    private DataSource.Factory createSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(activity, null, createHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Maps the code from Util.inferContentType(uri) to a media source: TYPE_DASH, TYPE_SS
     * (SmoothStreaming), TYPE_HLS, and TYPE_OTHER a source built from the data source factory and
     * an extractor factory. Any other code throws IllegalStateException.
     */
    private MediaSource createMediaSource(Uri uri) {
        // inferContentType reads the URI path's extension; for example, .mpd gives DASH, .m3u8
        // gives HLS and .ism gives SmoothStreaming, while a plain file path gives TYPE_OTHER.
        int type = Util.inferContentType(uri);
        MediaSource source;
        switch (type) {
            case C.TYPE_DASH:
                DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(
                        dataSourceFactory
                );
                source = dashFactory.createMediaSource(uri);
                break;
            case C.TYPE_SS:
                SsMediaSource.Factory ssFactory = new SsMediaSource.Factory(dataSourceFactory);
                source = ssFactory.createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(
                        dataSourceFactory
                );
                source = hlsFactory.createMediaSource(uri);
                break;
            case C.TYPE_OTHER: {
                DefaultExtractorsFactory sourceExtractorFactory = new DefaultExtractorsFactory();
                // Lets the TS extractor treat non-IDR keyframes as sync points.
                sourceExtractorFactory.setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES);
                source = new ProgressiveMediaSource.Factory(
                        dataSourceFactory,
                        sourceExtractorFactory
                ).createMediaSource(uri);
                break;
            }
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return source;
    }

    /**
     * A null or empty value in either argument falls back to "bul". The first argument becomes the
     * preferred text language and the second the preferred audio language.
     */
    private DefaultTrackSelector.Parameters buildTrackParameters(String textLanguage, String audioLanguage) {
        if (textLanguage == null || textLanguage.isEmpty()) {
            textLanguage = "bul";
        }
        if (audioLanguage == null || audioLanguage.isEmpty()) {
            audioLanguage = "bul";
        }
        DefaultTrackSelector.ParametersBuilder trackParameterBuilder =
                new DefaultTrackSelector.ParametersBuilder();

        trackParameterBuilder.setPreferredAudioLanguage(audioLanguage);
        trackParameterBuilder.setPreferredTextLanguage(textLanguage);
        // A text track of undetermined language may be chosen when none matches the preferred text
        // language.
        trackParameterBuilder.setSelectUndeterminedTextLanguage(true);
        // No selection flag is excluded, so text tracks with any flags stay candidates.
        trackParameterBuilder.setDisabledTextTrackSelectionFlags(0);
        trackParameterBuilder.setForceLowestBitrate(false);
        trackParameterBuilder.setAllowVideoMixedMimeTypeAdaptiveness(true);
        trackParameterBuilder.setAllowVideoNonSeamlessAdaptiveness(true);
        trackParameterBuilder.setAllowAudioMixedMimeTypeAdaptiveness(true);

        // Size, bitrate and viewport limits are all set to their maximums, and the two exceed
        // flags let selection go past the remaining constraints and renderer capabilities when
        // nothing else fits.
        trackParameterBuilder.setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
        trackParameterBuilder.setMaxVideoBitrate(Integer.MAX_VALUE);
        trackParameterBuilder.setExceedVideoConstraintsIfNecessary(true);
        trackParameterBuilder.setExceedRendererCapabilitiesIfNecessary(true);
        trackParameterBuilder.setViewportSize(Integer.MAX_VALUE, Integer.MAX_VALUE, false);
        return trackParameterBuilder.build();
    }

    @Override
    public void onStop() {
        // The timers are removed first so neither fires while the player is paused.
        clearBufferingWait();
        clearStartingWait();
        pause();
    }

    /**
     * Runs the action through runOnUi and blocks the caller on a zero-permit semaphore until the
     * action has stored its value and released it. If the wait is interrupted, the trace is
     * printed and result is returned as it stands, which is null if the action has not run yet.
     */
    private <E> E callOnPlayerThread(Supplier<E> action) {
        Semaphore semaphore = new Semaphore(0);
        AtomicReference<E> result = new AtomicReference<>();
        runOnUi(() -> {
            result.set(action.get());
            semaphore.release();
        });

        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result.get();
    }

    /**
     * The same hand-off as callOnPlayerThread but without a value; the caller goes on only after
     * the action has finished, so player calls keep the order in which they were issued.
     */
    private void runOnPlayerThread(Action action) {
        Semaphore semaphore = new Semaphore(0);

        runOnUi(() -> {
            action.run();
            semaphore.release();
        });

        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is a track id from buildTrackId. Its language becomes the first argument of
     * buildTrackParameters, while the preferred audio language is kept as the second. -1 or an
     * unknown id yields null, and so the default language.
     */
    @Override
    public void setSubtitleTrackByIndex(int trackId) {
        String language = null;
        if (trackId != -1) {
            language = trackLanguages.get(trackId);
        }
        applyTrackLanguages(trackParameters.preferredAudioLanguages.get(0), language);
    }

    @Override
    public void setViewport(int x, int y, int width, int height, String scaleMode) {
        // layout is stored on the base class so that the STATE_READY handler can reapply it; the
        // aspect ratio is the video's once its size is known, and the base default before that.
        layout = ViewRect.computeLayout(getAspectRatio(),
                x, y, width, height, scaleMode, ScreenSize.fromActivity(activity));
        // Before preparation, layoutPending is set so the STATE_READY handler applies this layout
        // again once the stream is ready.
        if( !prepared ) {
            synchronized (lock) {
                layoutPending = true;
            }
        }
        // The layout is applied at once in every case, so the views move even before the stream is
        // ready.
        applyLayout(layout);
    }

    /**
     * infoListener and the other listeners below are called from the state handling without null
     * checks, so each must be set before a source plays.
     */
    @Override
    public void setInfoListener(Player.InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setCompletionListener(Player.CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setErrorListener(Player.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setPreparedListener(Player.PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    protected void applyLayout(ViewRect viewRect) {
        // Layout params are built on the calling thread and applied on the UI thread. subtitleView
        // is null after onDestroy.
        RelativeLayout.LayoutParams lp = BaseVideoPlayer.createLayoutParams(viewRect);
        runOnUi(() -> {
            surfaceView.setLayoutParams(lp);
            if (subtitleView != null) {
                subtitleView.setLayoutParams(lp);
            }
        });
    }

    @Override
    public void setSource(String mediaUrl) {
        // Stopping first resets prepared and wasPaused and detaches the surface, which the next
        // step attaches again.
        stop();

        runOnPlayerThread(() -> {
            player.setVideoSurfaceView(surfaceView);
        });

        // prepared is cleared so that buffering of the new stream is treated as a start and the
        // next ready state fires onPrepared.
        prepared = false;
        source = mediaUrl;

        Uri uri = Uri.parse(mediaUrl);

        // slng picks the subtitle language and alng the audio language, and a missing parameter
        // falls back to the default; for example, ?alng=eng gives English audio and the default
        // subtitle language.
        trackParameters = buildTrackParameters(uri.getQueryParameter("slng"), uri.getQueryParameter("alng"));
        trackSelector.setParameters(trackParameters);

        // Drops the previous source's tracks from the builder until onTracksChanged refills it.
        trackJsonBuilder.clear();
        // Runs on the calling thread and throws IllegalStateException for an unsupported content
        // type, after the old playback has already been stopped.
        MediaSource mediaSource = createMediaSource(uri);


        runOnPlayerThread(() -> {
            // stop() before prepare() drops the previous source; prepare starts loading, and
            // playWhenReady lets playback begin as soon as the player is ready.
            player.stop();

            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        });

        videoWidth = null;
        videoHeight = null;
        pixelRatio = null;

        // The playback state is reported as playing here, before the stream has reached the ready
        // state.
        DeviceUtils.updatePlaybackState(PlaybackState.STATE_PLAYING);
    }

    @Override
    public void onCues(List<Cue> cues) {
        // subtitleView is null after onDestroy, and cues that arrive then are dropped.
        if (subtitleView != null) {
            subtitleView.setCues(cues);
        }
    }


    @Override
    public void onStart() {
        // Old timers are removed before resuming, so a timer armed before the stop cannot fire
        // after the restart.
        clearBufferingWait();
        clearStartingWait();
        start();
    }

    @Override
    public void seekTo(int seconds) {
        // The seek runs only when the player reports STATE_READY; otherwise the call is ignored.
        // seconds * 1000 is computed as an int before widening to long, so values above 2,147,483
        // wrap.
        int state = callOnPlayerThread(() -> player.getPlaybackState());
        if (state == ExoPlayer.STATE_READY) {
            long position = seconds * 1000;
            runOnPlayerThread(() -> {
                player.seekTo(position);
            });
        }
    }


    @Override
    public String getName() {
        return "ExoPlayer";
    }

    @Override
    public void onConnectionChanged(int connectionType) {
        // A prepared stream that is not playing and has no stall wait pending is restarted from
        // its URL for any connection type other than -1.
        boolean playing = isPlaying();
        if (connectionType != -1
                && player != null
                && !playing
                && prepared
                && !bufferingWaiting) {

            // setSource prepares a new source, so the playback position is not carried over.
            setSource(source);

        }
        Logger.getInstance().debug(TAG, "connection type is: " + connectionType);
    }

    @Override
    public int getState() {
        if (source != null && surfaceView != null) {
            // Returns 1 while playing; 2 while a source and surface exist but playback is paused
            // or not yet started; 0 without a source or after onDestroy has removed the surface.
            return isPlaying() ? 1 : 2;
        }
        return 0;
    }

    /**
     * The argument is a track id. Its language becomes the second argument of
     * buildTrackParameters, while the preferred text language is kept as the first. -1 or an
     * unknown id gives the default.
     */
    @Override
    public void setAudioTrackByIndex(int trackId) {
        String language = null;
        if (trackId != -1) {
            language = trackLanguages.get(trackId);
        }
        applyTrackLanguages(language, trackParameters.preferredTextLanguages.get(0));
    }

    @Override
    public void start() {
        if( player != null) {
            runOnPlayerThread(() -> {
                player.setPlayWhenReady(true);
            });
        } else if (player == null) {
            // initPlayer runs only when no player exists, and it sets no source, so nothing plays
            // until setSource.
            initPlayer();
        }

        // pendingRunnable, if set, runs on the calling thread after the resume.
        if (pendingRunnable != null) {
            pendingRunnable.run();
        }
    }

    @Override
    public int getPosition() {
        long position = callOnPlayerThread(() -> player.getCurrentPosition());
        Timeline timeline = callOnPlayerThread(() -> player.getCurrentTimeline());

        // For a non-empty timeline the current window's position in its first period is
        // subtracted, e.g. 7,500,000 ms minus 7,200,000 gives 300,000 ms, returned as 300. The
        // division truncates.
        if (!timeline.isEmpty()) {
            int windowIndex = callOnPlayerThread(() -> player.getCurrentWindowIndex());
            Timeline.Window window = timeline.getWindow(windowIndex, this.window);

            position = position - window.getPositionInFirstPeriodMs();
        }

        return (int) ((position / 1000L));
    }

    @Override
    public String getMediaTracks() {
        // Returns the JSON of the lists built in onTracksChanged; the ids in it are those from
        // buildTrackId.
        return trackJsonBuilder.toJson();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getDuration() {
        // The duration is narrowed to an int of milliseconds before the division; for example,
        // 5,400,000 ms gives 5400 s.
        int h = callOnPlayerThread(() -> (int) player.getDuration());
        return h / 1000;
    }

    @Override
    public boolean isPlaying() {
        int playerState = callOnPlayerThread(() -> player.getPlaybackState());
        // STATE_READY and STATE_BUFFERING count as playing only while getPlayWhenReady() is also
        // true.
        return (playerState == ExoPlayer.STATE_READY || playerState == ExoPlayer.STATE_BUFFERING)
                && callOnPlayerThread(() -> player.getPlayWhenReady());
    }

    /**
     * Tears the player down: stop() runs if playing, then clearVideoSurface() and release(), then
     * both views are removed and nulled. PlayerManager uses this as its release step.
     */
    @Override
    public void onDestroy() {
        // The timers go first so none fires into a player that is being released.
        clearBufferingWait();
        clearStartingWait();
        if (isPlaying()) {
            runOnPlayerThread(() -> {
                player.stop();
            });
        }
        runOnPlayerThread(() -> {
            player.clearVideoSurface();
            player.release();
        });

        if( surfaceView != null) {
            container.removeView(surfaceView);
            surfaceView = null;
        }

        if (subtitleView != null) {
            container.removeView(subtitleView);
            subtitleView = null;
        }
    }


    /**
     * The argument order is audio then text, while buildTrackParameters takes text then audio; the
     * swap happens at the call below.
     */
    private void applyTrackLanguages(String audio, String text) {

        clearBufferingWait();
        clearStartingWait();

        trackParameters = buildTrackParameters(text, audio);
        // Giving new parameters to the selector makes it run track selection again for the loaded
        // source.
        trackSelector.setParameters(trackParameters);
    }

    @Override
    protected float getAspectRatio() {
        if (player != null && videoWidth != null && videoHeight != null) {
            // For example, 1920 by 1080 gives about 1.78. When the device type is "mobile", the
            // ratio is also multiplied by the pixel aspect ratio.
            float ratio = (float) videoWidth / videoHeight;
            String deviceType = DeviceUtils.getDeviceType();
            if( deviceType.equals("mobile") && pixelRatio != null)
                ratio = ratio * pixelRatio;
            return ratio;
        }
        return super.getAspectRatio();
    }

    /**
     * Empty and "und" both become an empty string, so every track without a known language shares
     * that value.
     */
    private static String getTrackLanguage(Format format) {
        String language = format.language;
        return TextUtils.isEmpty(language) || "und".equals(language) ? "" : language;
    }

    private HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Every HTTP request carries userAgent and reports its transfer to bandwidthMeter.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    /**
     * wasPaused makes a later stop() run the player's stop() even when the player is not playing.
     */
    @Override
    public void pause() {
        // Clearing playWhenReady keeps the loaded source and position; start() resumes by setting
        // it back.
        runOnPlayerThread(() -> {
            player.setPlayWhenReady(false);
        });
        clearBufferingWait();
        clearStartingWait();

        DeviceUtils.updatePlaybackState(PlaybackState.STATE_PAUSED);
        wasPaused = true;
    }

    @Override
    public void stop() {
        // The player's stop() runs when playing or after pause(), and clearVideoSurface() always
        // runs. prepared and wasPaused are reset whether or not a player exists.
        if (player != null) {
            boolean playing = isPlaying();
            if (playing) {
                runOnPlayerThread(() -> {
                    player.stop();
                });
            } else if (wasPaused) {
                runOnPlayerThread(() -> {
                    player.stop();
                });
            }
            runOnPlayerThread(() -> {
                player.clearVideoSurface();
            });
            clearBufferingWait();
            clearStartingWait();
        }

        // The surface is cleared through DeviceUtils only while surfaceReady says it exists.
        if (surfaceView != null && surfaceReady) {
            DeviceUtils.clearSurface(surfaceView.getHolder().getSurface());
        }
        prepared = false;
        wasPaused = false;

    }
}
