/*
 * Plays broadcast TV channels inside an Android activity by embedding a TvView in a supplied
 * container and driving it through the Player interface. setSource normalizes a source string to a
 * channel name and looks it up among the loaded channels. It then tunes that channel, leaves a
 * channel that is already playing alone, or replays the current channel through time-shift at an
 * offset parsed from the string. TvView callbacks feed state back: video availability sets the
 * started flag, each track list rebuilds the JSON returned by getMediaTracks, and time-shift
 * callbacks store positions on the current channel. Every TvView operation is skipped below API 26
 * (Android O) and once the view has been released.
 */
package com.brasano.webview.dvb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.tv.TvContentRating;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.brasano.webview.api.Player;
import com.brasano.webview.log.Logger;
import com.brasano.webview.util.ScreenSize;
import com.brasano.webview.util.TrackJsonBuilder;
import com.brasano.webview.util.TvChannel;
import com.brasano.webview.util.ViewRect;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DvbPlayer extends TrackVideoPlayer implements Player {
    private static final String TAG = "x";
    public static List<TvChannel> channelList;
    /**
     * Set only by tuneChannel and kept across onStop, so onStart and start can retune the same
     * channel; null until the first tune.
     */
    TvChannel currentChannel;
    String lastTracksInfo = "";
    /**
     * True from onVideoAvailable until onVideoUnavailable or stop; onStop, onDestroy and pause
     * only act while it is true, and setSource only attempts a seek while it is true.
     */
    boolean started = false;
    /**
     * Flipped only by pause, and only for a started channel whose end time is positive.
     */
    boolean paused = false;
    private TvView tvView;
    private TvInputManager tvInputManager;
    private View addedView;
    private Runnable pendingRunnable;
    /**
     * Set once initTvView has added the view and never cleared, so later initTvView calls return
     * at once.
     */
    private boolean initialized;
    /**
     * The container's first visible child, captured before the TvView is added and brought back in
     * front of it.
     */
    private View visibleChild;
    private ViewGroup container;

    private Context appContext;
    /**
     * Maps the 1-based track number used in the track JSON to that track's language; cleared on
     * every tune, stop and new track list.
     */
    private ConcurrentHashMap<Integer, String> trackLanguages;
    private TrackJsonBuilder trackJsonBuilder;

    /**
     * The callback fields used by initTvView are already assigned here, because instance
     * initializers run after super() and before the rest of the constructor body.
     */
    public DvbPlayer(Activity activity, ViewGroup viewGroup) {
        super(activity);

        appContext = activity.getApplicationContext();
        container = viewGroup;

        trackLanguages = new ConcurrentHashMap<>();
        trackJsonBuilder = new TrackJsonBuilder();

        TvChannel.loadChannels(this.activity.getApplicationContext());
        initTvView();

    }

    /**
     * Scans children in index order and returns the first whose visibility is VISIBLE, or null for
     * an empty container or one with no visible child; children GONE, VISIBLE, VISIBLE give the
     * one at index 1.
     */
    private View findVisibleChild(ViewGroup parentView) {
        for (int c=0; c<parentView.getChildCount(); c++) {
            View childView = parentView.getChildAt(c);
            if (childView.getVisibility() == View.VISIBLE) {
                return childView;
            }
        }

        return null;
    }

    private void tuneTo(String channelInputId, final Uri channelUri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tvView != null) {
                tvView.tune(channelInputId, channelUri);
            }
        }
    }

    private void configureContainer(ViewGroup activityContainer) {
    }

    /**
     * The early return makes a second call a no-op, so the input-manager callback is unregistered
     * once.
     */
    private void releaseTvView() {
        if (tvView == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tvView != null) {
                tvView.releasePointerCapture();
                tvView.clearFocus();
                // Callbacks are detached before the view leaves the container and the field is
                // nulled; after this every method that checks tvView does nothing.
                tvView.setCallback(null);
                tvView.setTimeShiftPositionCallback(null);
                container.removeView(tvView);
                tvView = null;

                tvInputManager.unregisterCallback(tvInputCallback);
            }
        }
    }

    /**
     * Synchronized together with the initialized flag so one instance builds at most one TvView.
     * Below API 26 nothing is built and initialized stays false, so each start repeats this check.
     */
    private synchronized void initTvView() {
        if (initialized) return;

        visibleChild = findVisibleChild(container);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            tvInputManager = (TvInputManager) appContext.getSystemService(Context.TV_INPUT_SERVICE);
            // Input-manager events are delivered through mTvInputManagerHandler, on the thread
            // whose Looper that handler is bound to.
            tvInputManager.registerCallback(tvInputCallback, mTvInputManagerHandler);

            // The subclass records each child added to the TvView in addedView; the other
            // overrides only delegate.
            tvView = new TvView(appContext) {

                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                }

                protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
                    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
                }

                public void onViewAdded(View child) {
                    addedView = child;
                    super.onViewAdded(child);
                }

                protected void onVisibilityChanged(View changedView, int visibility) {
                    super.onVisibilityChanged(changedView, visibility);
                }
            };
            tvView.setCallback(tvViewCallback);
            tvView.setTimeShiftPositionCallback(timeShiftCallback);
            configureContainer(container);
            // addView appends the TvView as the last child, which draws above its siblings;
            // bringToFront then moves the previously visible child back above the video.
            container.addView(tvView);
            if (visibleChild != null) visibleChild.bringToFront();
            initialized = true;

        }
    }

    @Override
    public void onStop() {
        Logger.getInstance().debug(TAG, "DvbPlayer:onStop");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tvView != null && started) {
                tvView.reset();
            }
        }
    }

    @Override
    public void setViewport(int x, int y, int width, int height, String viewMode) {
        // The rectangle is fitted using the current aspect ratio, the view mode and the activity's
        // screen size; the result is stored in the inherited layout field and posted to the UI
        // thread by applyLayout.
        layout = ViewRect.computeLayout(getAspectRatio(), x, y, width, height, viewMode, ScreenSize.fromActivity(activity));
        if (started) {
            synchronized (syncLock) {

            }
        }
        applyLayout(layout);
    }

    @Override
    public void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * The channel is recorded only after tuneTo. Its programs are loaded, and both track tables
     * are emptied, so getMediaTracks reports nothing from the old channel until onTracksChanged
     * refills them.
     */
    public void tuneChannel(TvChannel channel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tvView != null) {
                String inputId = channel.getInputInfo().getId();
                Uri channelUri = channel.getUri();

                tuneTo(inputId, channelUri);
                currentChannel = channel;

                TvChannel.loadPrograms(appContext, currentChannel.getChannelId());
                trackJsonBuilder.clear();
                trackLanguages.clear();
            }
        }
    }

    /**
     * The layout params are built on the calling thread, but the TvView is only touched on the UI
     * thread, and only while it exists.
     */
    @Override
    protected void applyLayout(final ViewRect applyView) {
        final RelativeLayout.LayoutParams viewParams = BaseVideoPlayer.createLayoutParams(applyView);

        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (tvView != null) tvView.setLayoutParams(viewParams);
            }
        });

    }

    @Override
    void runOnUi(Runnable runnable) {
        super.runOnUi(runnable);
    }

    private final Object syncLock = new Object();

    @Override
    public void setSource(String video) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (tvView != null) {
                // The normalized name serves both for the lookup and for comparing with the
                // current channel's name.
                String chName = TvChannel.normalizeDvbId(video);
                TvChannel channel = TvChannel.findChannel(chName);

                if (channel != null) {
                    // -1 means live playback; only the same-channel branch below can make it
                    // positive.
                    long timeShiftPosition = -1;
                    if (started) {
                        if (currentChannel != null && currentChannel.getName().equals(chName)) { // seek

                            if (paused) {
                                // pause while paused calls timeShiftResume and clears the flag.
                                // The offset stays -1, so the request ends in the already-playing
                                // branch without a seek.
                                pause();
                            } else {
                                timeShiftPosition = TvChannel.parseOffsetMillis(video);

                                if (timeShiftPosition > 0) {
                                    // getTimeShiftStartPosition holds the earliest time-shift
                                    // position the input has reported. A request before that
                                    // point falls back to live playback. For example, a start
                                    // position of 1000 and a request for 900 gives -1.
                                    if (timeShiftPosition < currentChannel.getTimeShiftStartPosition()) {
                                        String logMsg = "DvbChannel play: " + chName + ", switch to live" + ", timeShifPosition:" + timeShiftPosition
                                                + "< timeShifStartPosition:" + currentChannel.getTimeShiftStartPosition()
                                                + ", diff:" + (timeShiftPosition - currentChannel.getTimeShiftStartPosition())
                                                + ", url:" + video;
                                        Logger.getInstance().error(TAG, logMsg);
                                        timeShiftPosition = -1;
                                    }
                                }
                            }
                        }
                    }

                    // Reached with a positive value only through the same-channel branch, so
                    // currentChannel is non-null here.
                    if (timeShiftPosition > 0) {
                        String logMsg = "DvbChannel play: " + chName + ", timeShifPosition:" + timeShiftPosition
                                + ", timeShifStartPosition:" + currentChannel.getTimeShiftStartPosition()
                                + ", diff:" + (timeShiftPosition - currentChannel.getTimeShiftStartPosition())
                                + ", url:" + video;
                        Logger.getInstance().info(TAG, logMsg);

                        final Uri uri = TvChannel.findRecordedProgramUri(appContext);
                        // Playback switches to the recorded program URI for the input, then seeks
                        // to the requested offset.
                        tvView.timeShiftPlay(currentChannel.getInputId(), uri);
                        tvView.timeShiftSeekTo(timeShiftPosition);
                    } else if (currentChannel != null && currentChannel.getName().equals(chName)) {
                        String logMsg = "DvbChannel play: already plaing: " + chName
                                + ", url:" + video;
                        Logger.getInstance().info(TAG, logMsg);
                    } else {
                        String logMsg = "DvbChannel play: " + chName
                                + ", url:" + video;
                        Logger.getInstance().info(TAG, logMsg);

                        tuneChannel(channel);
                    }
                } else {
                    String msg = "DvbChannel not found: " + chName;
                    Logger.getInstance().error(TAG, msg);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private final TvInputManager.TvInputCallback tvInputCallback = new TvInputManager.TvInputCallback() {

        @Override
        public void onInputAdded(String inputId) {
        }

        @Override
        public void onInputRemoved(String inputId) {
            super.onInputRemoved(inputId);
        }

        @Override
        public void onInputStateChanged(String inputId, int state) {
            super.onInputStateChanged(inputId, state);
        }

        @Override
        public void onInputUpdated(String inputId) {
            super.onInputUpdated(inputId);
        }

        @Override
        public void onTvInputInfoUpdated(TvInputInfo inputInfo) {
            super.onTvInputInfoUpdated(inputInfo);
        }
    };

    @TargetApi(Build.VERSION_CODES.M)
    private final TvView.TvInputCallback tvViewCallback = new TvView.TvInputCallback() {

        @Override
        public void onChannelRetuned(String inputId, Uri channelUri) {
            super.onChannelRetuned(inputId, channelUri);
        }

        @Override
        public void onConnectionFailed(String inputId) {
            super.onConnectionFailed(inputId);
        }

        @Override
        public void onContentAllowed(String inputId) {
            super.onContentAllowed(inputId);
        }

        @Override
        public void onContentBlocked(String inputId, TvContentRating rating) {
            super.onContentBlocked(inputId, rating);
        }

        @Override
        public void onDisconnected(String inputId) {
            super.onDisconnected(inputId);
        }

        @Override
        public void onTimeShiftStatusChanged(String inputId, int status) {
            super.onTimeShiftStatusChanged(inputId, status);
        }

        @Override
        public void onTrackSelected(String inputId, int type, String trackId) {
            super.onTrackSelected(inputId, type, trackId);
        }

        @Override
        public void onTracksChanged(String inputId, List<TvTrackInfo> tracks) {
            // Emptied first so the tables describe only this list.
            trackJsonBuilder.clear();
            trackLanguages.clear();

            // List.sort needs API 24, hence the check. The sort is by track id ignoring case and
            // changes the list passed in, so numbering follows id order; ids "b" and "A" number
            // "A" as 1 and "b" as 2.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                tracks.sort(new Comparator<TvTrackInfo>() {
                    @Override
                    public int compare(TvTrackInfo o1, TvTrackInfo o2) {
                        return o1.getId().compareToIgnoreCase(o2.getId());
                    }
                });

            // Every track advances the counter, video included, so audio and subtitle numbers can
            // have gaps: video, audio, subtitle give audio 2 and subtitle 3.
            int track = 0;
            String tracksInfo = "";
            for (TvTrackInfo trackInfo : tracks) {

                // A track type outside the three cases keeps an empty type label in the text.
                String type = "";
                track++;
                int  trackType = trackInfo.getType();

                switch (trackInfo.getType()) {
                    case TvTrackInfo.TYPE_AUDIO: type = "audio"; break;
                    case TvTrackInfo.TYPE_SUBTITLE: type = "subt"; break;
                    case TvTrackInfo.TYPE_VIDEO: type = "video"; break;
                }
                tracksInfo += "TvTrackInfo{" + type + "," + trackInfo.getId() + ""
                        + "," + trackInfo.getLanguage()
                        + ", descr=" + trackInfo.getDescription()
                        + (trackType == TvTrackInfo.TYPE_AUDIO ? ", aChanCnt=" + trackInfo.getAudioChannelCount() + ", aSampleRate=" + trackInfo.getAudioSampleRate() : "")
                        + (trackType == TvTrackInfo.TYPE_VIDEO ? ", vWidth=" + trackInfo.getVideoWidth() + ", vHeight=" + trackInfo.getVideoHeight() + ", vFrameRate=" + trackInfo.getVideoFrameRate() + ", vPixelAspectRatio=" + trackInfo.getVideoPixelAspectRatio() : "")
                        + "}" + ", ";

                String trackName = trackInfo.getLanguage();
                // Keys in trackLanguages match the numbers passed to the subtitle and audio
                // entries below; a track without a language gets no key.
                if (trackName != null) trackLanguages.put(track, trackName);
                if (trackType == TvTrackInfo.TYPE_SUBTITLE) {
                    trackJsonBuilder.addSubtitleTrack(trackName, track);
                } else if (trackType == TvTrackInfo.TYPE_AUDIO) {
                    trackJsonBuilder.addAudioTrack(trackName, track);
                }
            }

            // The video entry uses the channel's stored width and height rather than the sizes the
            // tracks report, and is skipped for flagged channels.
            if (!currentChannel.isFlagged()) {
                trackJsonBuilder.addVideoTrack(currentChannel.getWidth(), currentChannel.getHeight(), 0.0f, 1.0f);
            }

            // tracksInfo is kept as the previous list. Video availability changes reset
            // lastTracksInfo so the next list always counts as new.
            if (!lastTracksInfo.equals(tracksInfo)) {
                lastTracksInfo = tracksInfo;
            }
            super.onTracksChanged(inputId, tracks);
        }

        @Override
        public void onVideoAvailable(String inputId) {
            // Captions are enabled each time video appears, and started becomes true only now, not
            // when tuning is requested.
            lastTracksInfo = "";
            tvView.setCaptionEnabled(true);

            started = true;

            configureContainer(container);

            configureContainer(tvView);
            super.onVideoAvailable(inputId);
        }

        @Override
        public void onVideoSizeChanged(String inputId, int width, int height) {
            super.onVideoSizeChanged(inputId, width, height);
        }

        // Every reason sets started to false. Only TUNING counts as preparation: it resets the
        // channel's time-shift position and fires the prepared listener. WEAK_SIGNAL also fires the
        // completion listener.
        @Override
        public void onVideoUnavailable(String inputId, int reason) {
            // An unlisted reason code leaves state empty, so errorListener receives an empty
            // string.
            lastTracksInfo = "";
            String state = "";
            switch (reason) {
                case TvInputManager.VIDEO_UNAVAILABLE_REASON_AUDIO_ONLY: state = "AUDIO_ONLY"; break;
                case TvInputManager.VIDEO_UNAVAILABLE_REASON_BUFFERING: state = "BUFFERING"; break;
                case TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING:
                    state = "TUNING";
                    // A tune restarts the channel's time-shift position at 0 before the prepared
                    // listener runs.
                    currentChannel.setTimeShiftPosition(0L);
                    if (preparedListener != null) preparedListener.onPrepared();
                    break;
                case TvInputManager.VIDEO_UNAVAILABLE_REASON_UNKNOWN: state = "UNKNOWN"; break;
                case TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL:
                    state = "WEAK_SIGNAL";
                    if (completionListener != null) completionListener.onCompleted();
                    break;
            }
            started = false;

            // Every reason except TUNING reaches errorListener, so WEAK_SIGNAL reports completion
            // and then an error.
            if (!state.equals("TUNING")) {
                if (errorListener != null) errorListener.onError(state);
            }
            super.onVideoUnavailable(inputId, reason);
        }
    };

    @Override
    public void onStart() {
        Logger.getInstance().debug(TAG, "onStart");

        if (currentChannel != null) {
            tuneChannel(currentChannel);
        }

    }

    @Override public void seekTo(int seconds) { }
    @Override public int getState() { return 0; }
    @Override public String getName() { return "DvbPlayer"; }
    /**
     * With an initialized view and a known channel, start retunes that channel; when initTvView
     * has not yet set initialized, it runs initTvView instead.
     */
    @Override public void start() {
        if (tvView != null) {
            if (initialized) {
                if (currentChannel != null) {
                    tuneChannel(currentChannel);
                }
            }
        }

        if (!initialized) {
            initTvView();
        }

        if (pendingRunnable != null) {
            pendingRunnable.run();
        }
    }
    @Override public int getPosition() {
        if (tvView != null && isPlaying()) {
            return (int) currentChannel.getDuration() / 1000;
        }
        return 0;
    }
    /**
     * Reflects the last onTracksChanged; empty after a tune or stop until the next track list
     * arrives.
     */
    @Override public String getMediaTracks() { return trackJsonBuilder.toJson(); }
    @Override public int getType() {
        return 4;
    }
    @Override public int getDuration() {
        // The channel's duration is truncated to int; 0 when no channel has been tuned.
        return currentChannel != null ? (int) currentChannel.getDuration() : 0;
    }
    /**
     * A started channel counts as playing unless pause has toggled it into the paused state.
     */
    @Override public boolean isPlaying() { return started && !paused; }
    @Override public String getUrl() {
        return super.getUrl();
    }

    @Override
    public void onDestroy() {
        Logger.getInstance().debug(TAG, "DvbPlayer:onDestroy");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tvView != null) {
                if (started) tvView.reset();
                releaseTvView();
            }
        }
    }

    @Override
    public void pause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tvView != null && started) {
                if (currentChannel.getEndTime() > 0) {
                    if (!paused) {
                        tvView.timeShiftPause();
                    } else {
                        tvView.timeShiftResume();
                    }
                    paused = !paused;
                }
            }
        }
    }

    /**
     * The reset is posted to the UI thread, but the track tables, time-shift position and started
     * flag are cleared immediately on the calling thread.
     */
    @Override
    public void stop() {
        // Without a TvView, stop changes nothing, not even the started flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (tvView != null) {

                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        tvView.reset();
                    }
                });

                trackJsonBuilder.clear();
                trackLanguages.clear();
                if (currentChannel != null) currentChannel.setTimeShiftPosition(0L);
                started = false;
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, which
     * must have one or construction throws.
     */
    private final Handler mTvInputManagerHandler = new Handler() {
        public String getMessageName(Message message) {
            return super.getMessageName(message);
        }
    };

    @TargetApi(Build.VERSION_CODES.M)
    private final TvView.TimeShiftPositionCallback timeShiftCallback = new TvView.TimeShiftPositionCallback(){

        @Override
        public void onTimeShiftCurrentPositionChanged(String inputId, long timeMs) {
            if (currentChannel != null) {
                // The current playback position is stored on the channel. stop and the TUNING
                // state reset it to 0.
                currentChannel.setTimeShiftPosition(timeMs);
            }
            super.onTimeShiftCurrentPositionChanged(inputId, timeMs);
        }

        @Override
        public void onTimeShiftStartPositionChanged(String inputId, long timeMs) {
            if (currentChannel != null) {
                // Requests earlier than this position are played live by setSource instead of
                // seeking.
                currentChannel.setTimeShiftStartPosition(timeMs);
            }
            super.onTimeShiftStartPositionChanged(inputId, timeMs);
        }
    };

}
