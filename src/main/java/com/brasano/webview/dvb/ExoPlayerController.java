package com.brasano.webview.dvb;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.d1.l;
import com.google.android.exoplayer2.e1.q;
import com.google.android.exoplayer2.e1.s;
import com.google.android.exoplayer2.f1.j0;
import com.google.android.exoplayer2.l0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.o0;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.e;
import com.google.android.exoplayer2.trackselection.j;
import com.google.android.exoplayer2.u;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.video.n;
import com.google.android.exoplayer2.video.o;
import com.google.android.exoplayer2.w0;
import com.google.android.exoplayer2.x0;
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
 * Wraps one ExoPlayer instance behind the Player interface. Most public calls hand work to the UI
 * thread through runOnUi and block until it has run there, so state reads reflect the player at
 * that moment.
 */
public class ExoPlayerController extends BaseVideoPlayer implements Player, l.a_2, NetworkChangeReceiver.ConnectivityListener {
    private final String userAgent;
    private static final String TAG = "y";
    private x0.b_2 window = new x0.b_2();
    private Handler handler;
    private boolean wasPaused = false;
    private boolean pendingPlay;

    private interface Action {
        void run();
    }

    private interface Supplier<E> {
        E get();
    }

    private DefaultTrackSelector trackSelector;
    private ConcurrentHashMap<Integer, String> trackLanguages;
    private Integer videoWidth;
    private Integer videoHeight;
    private Float pixelRatio;

    private com.google.android.exoplayer2.e1.l.a_2 dataSourceFactory;

    private DefaultTrackSelector.Parameters trackParameters;
    private TrackJsonBuilder trackLanguageHelper;

    private w0 player;
    private ViewGroup container;
    private SurfaceView surfaceView;
    private SubtitleView subtitleView;

    private int playbackState = 1;

    private boolean bufferingWaiting;
    private boolean startingWaiting;

    private Player.PlayerListener stateListener;
    private Player.CompletionListener endListener;
    private Player.ErrorListener errorListener2;
    private Player.PreparedListener readyListener;
    private ScriptBridge errorCallback;
    private final Object lock = new Object();
    private Runnable pendingRunnable;
    private boolean surfaceReady = false;
    private boolean prepared;

    /**
     * Posted 6 s after buffering starts on an already prepared stream. If buffering has not ended
     * by then, listeners are told playback stopped.
     */
    private Runnable bufferingRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.getInstance().debug(TAG, "mPlaybackBufferingWaitRunnable: onBufferingStart");
            if (player != null) {
                stateListener.onStopped();
            }
        }
    };

    /**
     * Posted 6 s after the first buffering that follows state 1. It reports an error only if the
     * last recorded state is still 2 when it fires.
     */
    private Runnable startingRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                if (playbackState == 2) {
                    Logger.getInstance().debug(TAG, "mPlaybackStartingWaitRunnable: unable to start playback");
                    errorListener2.onError("unable to start playback");
                }
            }
        }
    };

    public ExoPlayerController(Activity activity, ViewGroup container) {
        super(activity);
        this.container = container;
        String applicationName = DeviceUtils.getAppLabel(activity);
        userAgent = j0.a(activity, applicationName);
        handler = new Handler();
        this.trackLanguages = new ConcurrentHashMap<>();
        trackLanguageHelper = new TrackJsonBuilder();
        trackParameters = buildTrackParameters(null, null);
        prepared = false;
        pendingPlay = false;
        initPlayer();
    }

    public ExoPlayerController(Activity activity, ViewGroup container, ScriptBridge errorCallback) {
        this(activity, container);
        this.errorCallback = errorCallback;
    }

    /**
     * Both clear helpers can be called with nothing posted. The flag guards the removal, so such
     * calls do nothing.
     */
    private void clearBufferingWait() {
        Logger.getInstance().debug(TAG, "clearBufferingHandler");
        if (bufferingWaiting) {
            handler.removeCallbacks(bufferingRunnable);
            bufferingWaiting = false;
        }
    }

    private void clearStartingWait() {
        if (startingWaiting) {
            Logger.getInstance().debug(TAG, "clearPlaybackStartingHandler");
            handler.removeCallbacks(startingRunnable);
            startingWaiting = false;
        }
    }

    /**
     * Builds the player, a full-size SurfaceView and a SubtitleView, then attaches the listeners.
     * start() runs this again when player is null.
     */
    private void initPlayer() {
        q.b_2 networkMeterBuilder = new q.b_2(activity);
        com.google.android.exoplayer2.trackselection.b_2.d_2 tracSelectroPolicyBuilder =
                new com.google.android.exoplayer2.trackselection.b_2.d_2(0, 3000, 25000, 0.75f);

        trackSelector = new DefaultTrackSelector(tracSelectroPolicyBuilder);
        dataSourceFactory = createSourceFactory(networkMeterBuilder.a());

        u loadControlBuilder = new u();

        com.google.android.exoplayer2.w rendererBuilder = new com.google.android.exoplayer2.w(activity);
        rendererBuilder.a(2);

        player = com.google.android.exoplayer2.z.a(activity, rendererBuilder, trackSelector, loadControlBuilder);

        ViewGroup.LayoutParams surfaceParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        this.surfaceView = new SurfaceView(activity);
        surfaceView.setKeepScreenOn(true);
        // Index 0 keeps the video surface beneath the subtitle view. The subtitle view is added
        // later and so is drawn on top.
        container.addView(surfaceView, 0, surfaceParams);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // stop() checks this flag so it only clears a surface that currently exists.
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
        container.addView(subtitleView, surfaceParams);

        this.player.a(new n0.b_2() {
            @Override
            public void a(TrackGroupArray trackGroupArray, j trackSelectionArray) {
                Logger.getInstance().debug(TAG, "onTracksChanged");

                // With no mapped track info yet, the previous track lists are kept unchanged.
                e.a_2 mappedTrackInfo = trackSelector.c();

                if (mappedTrackInfo == null) {
                    return;
                }

                // Both collections are emptied before rebuilding, so ids from the previous source
                // can no longer be looked up.
                trackLanguageHelper.clear();
                trackLanguages.clear();

                for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.a; rendererIndex++) {
                    TrackGroupArray trackGroups = mappedTrackInfo.b(rendererIndex);

                    if (trackGroups.b == 0) {
                        continue;
                    }
                    int trackType = player.a(rendererIndex);

                    // Only renderer types 1 and 3 are listed. Type 1 tracks go to the audio list
                    // and type 3 tracks to the subtitle list.
                    if (trackType != 1 && trackType != 3) {
                        continue;
                    }

                    // Group loop
                    for (int groupIndex = 0; groupIndex < trackGroups.b; groupIndex++) {
                        TrackGroup group = trackGroups.a(groupIndex);

                        // Track loop
                        for (int trackIndex = 0; trackIndex < group.b; trackIndex++) {
                            String trackLanguage = getTrackLanguage(group.a(trackIndex));

                            int trackId = buildTrackId(rendererIndex, groupIndex, trackIndex);

                            trackLanguages.put(trackId, trackLanguage);

                            if (trackType == 3) {
                                trackLanguageHelper.addSubtitleTrack(trackLanguage, trackId);
                            } else if (trackType == 1) {
                                trackLanguageHelper.addAudioTrack(trackLanguage, trackId);
                            }
                        }
                    }
                }
            }

            @Override
            public void a(boolean isLoading) {
                Logger.getInstance().debug(TAG, "onLoadingChanged " + Boolean.toString(isLoading));
            }

            @Override
            public void a(boolean playWhenReady, int state) {
                String stateMessage = "onPlayerStateChanged: playWhenReady: " + playWhenReady + " playbackState: " + state;
                // playbackState is updated only after this switch, so inside it the field still
                // holds the previous state. The early return under state 3 skips that update.
                switch (state) {
                    case 4:
                        prepared = false;
                        clearStartingWait();
                        endListener.onCompleted();
                        break;
                    case 2:
                        // Once prepared, every buffering spell restarts the stall timer. Before
                        // preparation, only the first buffering after state 1 arms the start
                        // timer.
                        if (prepared) {
                            Logger.getInstance().debug(TAG, "ExoPlayer.STATE_BUFFERING: start runnable");
                            clearBufferingWait();
                            bufferingWaiting = true;
                            handler.postDelayed(bufferingRunnable, 6000);
                        } else if (playbackState == 1) {
                            clearStartingWait();
                            startingWaiting = true;
                            handler.postDelayed(startingRunnable, 6000);
                        }
                        break;
                    case 1:
                        clearStartingWait();
                        break;
                    case 3:
                        stateListener.onStarted();
                        // When not yet prepared, the timer clears are skipped and control goes
                        // straight to the playWhenReady check.
                        if (!prepared) {
                        } else if (bufferingWaiting) {
                            clearBufferingWait();
                            return;
                        } else {
                            clearStartingWait();
                        }
                        if (!playWhenReady) {
                            break;
                        } else {
                            // Ready with playWhenReady set marks the source prepared.
                            // readyListener fires on every transition that reaches here.
                            prepared = true;
                            readyListener.onPrepared();
                            if (!pendingPlay) {
                                break;
                            }
                            // A viewport set before preparation is applied again now, under the
                            // same lock that setViewport uses to set pendingPlay.
                            synchronized (lock) {
                                applyLayout(layout);
                                pendingPlay = false;
                            }
                        }
                        break;

                }
                playbackState = state;
            }

            @Override
            public void a(com.google.android.exoplayer2.x e) {
                Logger.getInstance().debug(TAG, "onPlayerError");
                if (errorCallback != null) {
                    // Player errors go to the script bridge as the exception's localized message.
                    // Without a bridge they are only logged.
                    errorCallback.loadUrl(e.getLocalizedMessage());
                }
            }

            @Override
            public void c(int reason) {
                Logger.getInstance().debug(TAG, "onPositionDiscontinuity: " + reason);
            }

            @Override
            public void a(l0 playbackParameters) {
                Logger.getInstance().debug(TAG, "onPlaybackParametersChanged");
            }

            @Override
            public void a(x0 timeline, Object manifest, int reason) {
                Logger.getInstance().debug(TAG, "onTimelineChanged");

            }

            @Override
            public void a(int repeatMode) {
                Logger.getInstance().debug(TAG, "onRepeatModeChanged: " + repeatMode);

            }

            @Override
            public void b(boolean shuffleModeEnabled) {
                Logger.getInstance().debug(TAG, "onShuffleModeEnabledChanged: " + shuffleModeEnabled);
            }

            @Override
            public void a() {
                Logger.getInstance().debug(TAG, "onSeekProcessed");
            }

            @Override
            public void c(boolean b) {
                o0.a(this, b);
            }

            @Override
            public void b(int i2) {
                o0.a(this, i2);
            }
        });

        this.player.b(new o() {
            @Override
            public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                Logger.getInstance().debug(TAG, "onVideoSizeChanged");
                // Stored for getAspectRatio. setSource resets them to null until the new stream
                // reports its size.
                videoWidth = width;
                videoHeight = height;
                pixelRatio = pixelWidthHeightRatio;
            }
            @Override
            public void b() {
                Logger.getInstance().debug(TAG, "onRenderedFirstFrame");
            }
            @Override
            public void a(int i, int i2) {
                n.a(this, i, i2);
            }
        });

        player.a(this);
    }

    /**
     * Packs the indexes into one id, e.g. renderer 1, group 2, track 3 gives 1230. Ids stay
     * distinct only while group and track indexes are below 10: track 10 in group 0 gives 100, the
     * same as group 1, track 0. -1 is never produced, and callers use it to mean no track.
     */
    private int buildTrackId(int rendererIndex, int groupIndex, int trackIndex) {
        return rendererIndex * 1000 + groupIndex * 100 + trackIndex * 10;
    }

    private com.google.android.exoplayer2.e1.l.a_2 createSourceFactory(q bandwidthMeter) {
        s dataSourceFactoryBuilder = new s(activity, null, createHttpDataSourceFactory(bandwidthMeter));
        return dataSourceFactoryBuilder;
    }

    /**
     * Maps the code from j0.a(uri) to a media source: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 a source
     * built from the data source factory and an extractor factory. Any other code throws
     * IllegalStateException.
     */
    private com.google.android.exoplayer2.source.u createMediaSource2(Uri uri) {
        int type = j0.a(uri);
        com.google.android.exoplayer2.source.u source;
        switch (type) {
            case 0:
                DashMediaSource.Factory dashFactory = new DashMediaSource.Factory(
                        dataSourceFactory
                );
                source = dashFactory.createMediaSource(uri);
                break;
            case 1:
                SsMediaSource.Factory ssFactory = new SsMediaSource.Factory(dataSourceFactory);
                source = ssFactory.createMediaSource(uri);
                break;
            case 2:
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(
                        dataSourceFactory
                );
                source = hlsFactory.createMediaSource(uri);
                break;
            case 3: {
                com.google.android.exoplayer2.b1.e sourceExtractorFactory = new com.google.android.exoplayer2.b1.e();
                sourceExtractorFactory.a(1);
                source = new com.google.android.exoplayer2.source.x.a_2(
                        dataSourceFactory,
                        sourceExtractorFactory
                ).a(uri);
                break;
            }
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return source;
    }

    /**
     * A null or empty value in either argument falls back to "bul". The first argument goes to b_5
     * and the second to a_7.
     */
    private DefaultTrackSelector.Parameters buildTrackParameters(String language, String captionLanguage) {
        if (language == null || language.isEmpty()) {
            language = "bul";
        }
        if (captionLanguage == null || captionLanguage.isEmpty()) {
            captionLanguage = "bul";
        }
        DefaultTrackSelector.c_2 trackParameterBuilder =
                new DefaultTrackSelector.c_2();

        trackParameterBuilder.a_7(captionLanguage);
        trackParameterBuilder.b_5(language);
        trackParameterBuilder.a_8(true);
        trackParameterBuilder.a_6(0);
        trackParameterBuilder.g(false);
        trackParameterBuilder.b(true);
        trackParameterBuilder.c(true);
        trackParameterBuilder.d(true);

        trackParameterBuilder.a(Integer.MAX_VALUE, Integer.MAX_VALUE);
        trackParameterBuilder.b(Integer.MAX_VALUE);
        trackParameterBuilder.f(true);
        trackParameterBuilder.e(true);
        trackParameterBuilder.a(Integer.MAX_VALUE, Integer.MAX_VALUE, false);
        return trackParameterBuilder.a();
    }

    @Override
    public void prepare() {
        clearBufferingWait();
        clearStartingWait();
        pause();
    }

    /**
     * Blocks the caller until the supplier has run through runOnUi. If the wait is interrupted,
     * the result may not be set yet, and null is returned.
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
     * Same blocking hand-off as callOnPlayerThread, for actions without a result.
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
     * The argument is a track id from buildTrackId, not a time. Its language becomes the first
     * argument of buildTrackParameters, while trackParameters.b is kept as the second. -1 or an
     * unknown id yields null, and so the default language.
     */
    @Override
    public void seekTo(int ms) {
        String language = null;
        if (ms != -1) {
            language = trackLanguages.get(ms);
        }
        applyTrackLanguages(trackParameters.b, language);
    }

    @Override
    public void setViewport(int x, int y, int width, int height, String scaleMode) {
        layout = ViewRect.computeLayout(getAspectRatio(),
                x, y, width, height, scaleMode, ScreenSize.fromActivity(activity));
        // Before preparation, pendingPlay is set so the state-3 handler applies this layout again
        // once the stream is ready.
        if( !prepared ) {
            synchronized (lock) {
                pendingPlay = true;
            }
        }
        applyLayout(layout);
    }

    @Override
    public void setPlayerListener(Player.PlayerListener playerListener) {
        this.stateListener = playerListener;
    }

    @Override
    public void setCompletionListener(Player.CompletionListener completionListener) {
        endListener = completionListener;
    }

    @Override
    public void setErrorListener(Player.ErrorListener errorListener) {
        errorListener2 = errorListener;
    }

    @Override
    public void setPreparedListener(Player.PreparedListener preparedListener) {
        readyListener = preparedListener;
    }

    @Override
    protected void applyLayout(ViewRect viewRect) {
        // Layout params are built on the calling thread and applied on the UI thread. subtitleView
        // is null after showControls.
        RelativeLayout.LayoutParams lp = BaseVideoPlayer.buildLayoutParams(viewRect);
        runOnUi(() -> {
            surfaceView.setLayoutParams(lp);
            if (subtitleView != null) {
                subtitleView.setLayoutParams(lp);
            }
        });
    }

    @Override
    public void setSource(String mediaUrl) {
        // Stopping first clears the timers and resets prepared before the new source is loaded.
        stop();

        runOnPlayerThread(() -> {
            player.a(surfaceView);
        });

        prepared = false;
        source = mediaUrl;

        Uri uri = Uri.parse(mediaUrl);

        // Missing "slng" or "alng" query parameters become null and fall back to the default. The
        // selector gets its parameters before the media source is handed over, so the first track
        // selection already uses them.
        trackParameters = buildTrackParameters(uri.getQueryParameter("slng"), uri.getQueryParameter("alng"));
        trackSelector.a(trackParameters);

        trackLanguageHelper.clear();
        // An unsupported source type throws here, after the player has been stopped and before
        // anything new is queued on it.
        com.google.android.exoplayer2.source.u mediaSource = createMediaSource2(uri);


        runOnPlayerThread(() -> {
            player.z();

            player.a(mediaSource);
            player.a(true);
        });

        // Cleared so getAspectRatio uses the base ratio until the new stream reports its size.
        videoWidth = null;
        videoHeight = null;
        pixelRatio = null;

        DeviceUtils.updatePlaybackState(3);
    }

    @Override
    public void a(List<com.google.android.exoplayer2.d1.b_2> cues) {
        if (subtitleView != null) {
            subtitleView.a(cues);
        }
    }


    @Override
    public void reset() {
        clearBufferingWait();
        clearStartingWait();
        start();
    }

    @Override
    public void setVolume(int volume) {
        // The volume is applied only when the player reports state 3; otherwise the call is
        // ignored. volume * 1000 is computed as an int before widening to long, so values above
        // 2,147,483 wrap.
        int state = callOnPlayerThread(() -> player.b());
        if (state == 3) {
            long level = volume * 1000;
            runOnPlayerThread(() -> {
                player.a(level);
            });
        }
    }


    @Override
    public String getUrl() {
        return "ExoPlayer";
    }

    @Override
    public void onConnectionChanged(int connectionType) {
        boolean playing = isPlaying();
        // Reloads the current source on any connection type other than -1. This happens only when
        // prepared, not playing and not in a buffering stall.
        if (connectionType != -1
                && player != null
                && !playing
                && prepared
                && !bufferingWaiting) {

            setSource(source);

        }
        Logger.getInstance().debug(TAG, "connection type is: " + connectionType);
    }

    @Override
    public int getDuration() {
        // Returns 0 with no source or after the surface has been released. Otherwise it returns 1
        // while playing and 2 when not.
        if (source != null && surfaceView != null) {
            return isPlaying() ? 1 : 2;
        }
        return 0;
    }

    /**
     * The argument is a track id. Its language becomes the second argument of
     * buildTrackParameters, while trackParameters.c is kept as the first. -1 or an unknown id
     * gives the default.
     */
    @Override
    public void setStartPosition(int startPosition) {
        String language = null;
        if (startPosition != -1) {
            language = trackLanguages.get(startPosition);
        }
        applyTrackLanguages(language, trackParameters.c);
    }

    @Override
    public void start() {
        if( player != null) {
            runOnPlayerThread(() -> {
                player.a(true);
            });
        } else if (player == null) {
            initPlayer();
        }

        if (pendingRunnable != null) {
            pendingRunnable.run();
        }
    }

    @Override
    public int getPosition() {
        long position = callOnPlayerThread(() -> player.getCurrentPosition());
        x0 timeline = callOnPlayerThread(() -> player.q());

        // For a non-empty timeline the current window's d() is subtracted, e.g. 7,500,000 ms minus
        // 7,200,000 gives 300,000 ms, returned as 300. The division truncates.
        if (!timeline.c()) {
            int windowIndex = callOnPlayerThread(() -> player.B());
            x0.b_2 window = timeline.a(windowIndex, this.window);

            long windowPosition = window.d();
            long streamPosition = position - windowPosition;
            position = streamPosition;
        }

        return (int) ((position / 1000L));
    }

    @Override
    public String getTitle() {
        return trackLanguageHelper.toJson();
    }

    @Override
    public int getWidth() {
        return 1;
    }

    @Override
    public int getHeight() {
        // Milliseconds are truncated to whole seconds, e.g. 90,999 becomes 90.
        int h = callOnPlayerThread(() -> (int) player.getDuration());
        return h / 1000;
    }

    @Override
    public boolean isPlaying() {
        int playerState = callOnPlayerThread(() -> player.b());
        // States 2 and 3 count as playing only while player.i() is also true.
        return (playerState == 3 || playerState == 2)
                && callOnPlayerThread(() -> player.i());
    }

    /**
     * Tears the player down: z() runs if playing, then A() and C(), then both views are removed
     * and nulled. PlayerManager uses this as its release step.
     */
    @Override
    public void showControls() {
        clearBufferingWait();
        clearStartingWait();
        if (isPlaying()) {
            runOnPlayerThread(() -> {
                player.z();
            });
        }
        runOnPlayerThread(() -> {
            player.A();
            player.C();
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
     * The audio argument becomes the second parameter of buildTrackParameters and the text
     * argument the first. Pending stall and start timers are cancelled before the new parameters
     * are applied.
     */
    private void applyTrackLanguages(String audio, String text) {

        clearBufferingWait();
        clearStartingWait();

        trackParameters = buildTrackParameters(text, audio);
        trackSelector.a(trackParameters);
    }

    @Override
    protected float getAspectRatio() {
        if (player != null && videoWidth != null && videoHeight != null) {
            // For example, 1920 by 1080 gives about 1.78. When the page title is "mobile", the
            // ratio is also multiplied by the pixel aspect ratio.
            float ratio = (float) videoWidth / videoHeight;
            String pageTitle = DeviceUtils.getPageTitle();
            if( pageTitle.equals("mobile") && pixelRatio != null)
                ratio = ratio * pixelRatio;
            return ratio;
        }
        return super.getAspectRatio();
    }

    private static String getTrackLanguage(Format format) {
        String language = format.B;
        // Empty and "und" codes both become "", so such tracks are listed with a blank language.
        return TextUtils.isEmpty(language) || "und".equals(language) ? "" : language;
    }

    private com.google.android.exoplayer2.e1.y.b_2 createHttpDataSourceFactory(q bandwidthMeter) {
        return new com.google.android.exoplayer2.e1.u(userAgent, bandwidthMeter);
    }

    /**
     * wasPaused makes a later stop() run z() even when the player is not playing.
     */
    @Override
    public void pause() {
        runOnPlayerThread(() -> {
            player.a(false);
        });
        clearBufferingWait();
        clearStartingWait();

        DeviceUtils.updatePlaybackState(2);
        wasPaused = true;
    }

    @Override
    public void stop() {
        // z() runs when playing or after pause(), and A() always runs. prepared and wasPaused are
        // reset whether or not a player exists.
        if (player != null) {
            int state = callOnPlayerThread(() -> player.b());

            boolean playing = isPlaying();
            if (playing) {
                runOnPlayerThread(() -> {
                    player.z();
                });
            } else if (wasPaused) {
                runOnPlayerThread(() -> {
                    player.z();
                });
            }
            runOnPlayerThread(() -> {
                player.A();
            });
            clearBufferingWait();
            clearStartingWait();
        }

        // The surface is cleared only while it exists, as tracked by the holder callback.
        if (surfaceView != null && surfaceReady) {
            DeviceUtils.clearSurface(surfaceView.getHolder().getSurface());
        }
        prepared = false;
        wasPaused = false;

    }
}
