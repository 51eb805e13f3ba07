package com.brasano.webview.dvb;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.TrackInfo;

import com.brasano.webview.api.Player;
import com.brasano.webview.log.Logger;
import com.brasano.webview.util.TrackJsonBuilder;

/**
 * Player base backed by a MediaPlayer.
 * Provides track selection and the stream track information.
 */
abstract class TrackVideoPlayer extends BaseVideoPlayer implements Player {

    protected String logTag = TrackVideoPlayer.class.getSimpleName();
    MediaPlayer mediaPlayer;
    int resumePosition;

    TrackVideoPlayer(Activity activity) {
        super(activity);
    }

    @Override
    public void setSubtitleTrackByIndex(final int trackId) {
        Logger.getInstance().debug(logTag, "setSubtitleTrackByIndex " + Integer.toString(trackId));
        // Negative ids are ignored here, but not in setAudioTrackByIndex.
        if (trackId < 0) {
            return;
        }
        selectTrack(trackId);
    }

    @Override
    public void setAudioTrackByIndex(final int trackId) {
        Logger.getInstance().debug(logTag, "setAudioTrackByIndex " + Integer.toString(trackId));
        selectTrack(trackId);
    }

    void selectTrack(final int trackId) {
        Logger.getInstance().debug(logTag, "setTrackByIndex: " + Integer.toString(trackId));
        // Selection is ignored unless a MediaPlayer exists and playback is running.
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.selectTrack(trackId);
        }
    }

    @Override
    public String getMediaTracks() {
        Logger.getInstance().debug(logTag, "getStreamTracksJson");
        TrackJsonBuilder builder = new TrackJsonBuilder();
        if (mediaPlayer != null && isPlaying()) {
            TrackInfo[] tracks = mediaPlayer.getTrackInfo();
            // The array index i is the id that selectTrack expects.
            for (int i = 0; i < tracks.length; ++i) {
                TrackInfo info = tracks[i];
                switch (info.getTrackType()) {
                    case TrackInfo.MEDIA_TRACK_TYPE_AUDIO:
                        builder.addAudioTrack(info.getLanguage(), i);
                        break;
                    case TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT:
                        builder.addSubtitleTrack(info.getLanguage(), i);
                        break;
                }
            }
            // The frame rate is fixed at 25. The ratio comes from the video size, e.g. 1920/1080
            // gives 1.7777; without a video height (audio only) it is 0.
            builder.addVideoTrack(
                    mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), 25.f,
                    mediaPlayer.getVideoHeight() == 0 ? 0f : (float) mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight());
        }
        return builder.toJson();
    }

    /**
     * Retrieves the aspect ratio of video being played
     *
     * @return Aspect ratio of video
     */
    @Override
    protected float getAspectRatio() {
        // Falls back to roughly 16:9 when nothing is playing or there is no video height yet.
        if (mediaPlayer == null || !mediaPlayer.isPlaying() || mediaPlayer.getVideoHeight() == 0) {
            return 1.7777F;
        }
        return (float) (mediaPlayer.getVideoWidth()) / mediaPlayer.getVideoHeight();
    }
}
