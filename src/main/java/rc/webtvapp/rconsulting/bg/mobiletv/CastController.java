/*
 * Connects the page's Cast requests to the shared CastManager and keeps the last media the page
 * asked to cast. loadMedia builds a MediaInfo and stores it. If no device is selected, it opens
 * the route chooser. Otherwise it loads the media at the requested offset. The listener reloads
 * the stored media from position 0 when the receiver app connects or a rejoin is needed. It also
 * keeps the connected flag that isConnected returns. The playback methods check the receiver's
 * state first and log library exceptions instead of passing them on. release must be called when
 * the owning activity goes away.
 */
package rc.webtvapp.rconsulting.bg.mobiletv;

import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;

import cast.companion.lib.remote.media.video.manager.CastInitializer;
import cast.companion.lib.remote.media.video.manager.CastManager;
import cast.companion.lib.remote.media.video.manager.callbacks.CastListener;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;

import com.brasano.webview.log.Logger;

import nwu.webtvapp.rconsulting.bg.mobiletv.R;

public class CastController {
    private final String tag = CastController.class.getSimpleName();
    private AppCompatActivity activity;
    private MediaRouteButton mediaRouteButton;
    private CastManager castManager;
    /**
     * Starts as isCastAvailable() at construction; after that only onConnectedChanged changes it.
     */
    private boolean connected;
    private CastListener castListener;

    /**
     * Null until the first loadMedia, so the connect and rejoin callbacks do nothing before the
     * page has asked to cast something.
     */
    private MediaInfo mediaInfo;
    private MediaInfo remoteMediaInfo;

    public CastController(AppCompatActivity activity, MediaRouteButton mediaRouteButton) {
        this.activity = activity;
        this.mediaRouteButton = mediaRouteButton;

        // CastInitializer runs before getInstance, and the listener is added once for the
        // controller's lifetime; release() removes it from the process-wide CastManager.
        CastInitializer.initialize(activity);
        castManager = CastManager.getInstance();
        createCallback();
        castManager.addCastListener(castListener);

        connected = castManager.isCastAvailable();
        // The button's visibility is decided once, here; nothing in this class changes it later.
        this.mediaRouteButton.setVisibility(connected ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called when the activity is destroyed, so a recreated activity's controller is the only one
     * that Cast events reach.
     */
    public void release() {
        castManager.removeCastListener(castListener);
    }

    /**
     * Needed because loadMedia is reached from JavascriptInterface calls, which run on a WebView
     * background thread, while showDialog must run on the UI thread.
     */
    private void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    private void createCallback() {
        castListener = new CastListener() {
            @Override
            public void onVolumeChanged(int currentVolume, int maxVolume) {
            }

            @Override
            public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId,
                                               boolean wasLaunched) {
                // Covers the case where loadMedia opened the route chooser. The stored media plays
                // once the receiver app is up, but always from 0, because the start offset passed
                // to loadMedia is not stored.
                if (mediaInfo != null) {
                    try {
                        castManager.loadMedia(mediaInfo, true, 0);
                    } catch (Exception e) {
                        Logger.getInstance().error(tag, e.toString());
                    }
                }
            }

            @Override
            public void onConnectionRecovered() {
                Toast.makeText(activity, activity.getString(R.string.cast_connection_recovered), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onConnectionSuspended(int cause) {
                Toast.makeText(activity, activity.getString(R.string.cast_connection_temp_lost), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onConnectedChanged(boolean isConnected) {
                // This flag is what the page reads through CastJsInterface.hasCastDeviceAvailable.
                connected = isConnected;
            }

            @Override
            public void onRejoinRequired() {
                // Same reload as on connect, again from position 0.
                if (mediaInfo != null) {
                    try {
                        castManager.loadMedia(mediaInfo, true, 0);
                    } catch (Exception e) {
                        Logger.getInstance().error(tag, e.toString());
                    }
                }
            }

            @Override
            public void onDisconnected() {
                Logger.getInstance().debug(tag, "onDisconnected() is reached");
            }

            @Override
            public void onApplicationDisconnected(int statusCode) {
                Logger.getInstance().debug(tag, "onApplicationDisconnected() is reached with errorCode: " + statusCode);

            }

            @Override
            public void onMediaStatusUpdated() {
                try {
                    remoteMediaInfo = castManager.getRemoteMediaInfo();
                } catch (Exception e) {
                    Logger.getInstance().error(tag, e.toString());
                }
            }
        };
    }

    /**
     * The wait, stop and disconnect share one try. If the sleep is interrupted or stopMedia
     * throws, disconnectDevice is skipped. The sleep blocks the calling bridge thread.
     */
    public void disconnect() {
        try {
            // Polls every 200 ms only while the receiver is still buffering what it was last sent;
            // a playing, paused or idle receiver is stopped and disconnected at once.
            while (castManager.getPlaybackState() == MediaStatus.PLAYER_STATE_BUFFERING) {
                castManager.refreshStatus();
                Thread.sleep(200);
            }
            castManager.stopMedia();
            castManager.disconnectDevice();
        } catch (Exception e) {
            Logger.getInstance().error(tag, e.toString());
        }
    }

    /**
     * Takes seconds and sends milliseconds, e.g. 90 becomes 90000. A seek while paused, buffering
     * or idle is dropped without notice.
     */
    public void seekTo(int seconds) {
        if (castManager.getPlaybackState() != MediaStatus.PLAYER_STATE_PLAYING) {
            return;
        }
        try {
            castManager.seekTo(seconds * 1000);
        } catch (Exception e) {
            Logger.getInstance().error(tag, e.toString());
        }
    }


    /**
     * pos and len are in seconds. A positive len marks the stream as buffered with that duration,
     * e.g. 3600 gives 3,600,000 ms. Zero or less marks it live, with duration 0 for len 0.
     */
    public void loadMedia(String contentUrl, int pos, int len, String txt, String imagePath) {
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, activity.getString(R.string.app_name));
        mediaMetadata.putString(MediaMetadata.KEY_TITLE,
            txt == null ? activity.getString(R.string.cast_default_title) : txt);
        // An empty or null image path adds no artwork, so the receiver gets metadata without an
        // image.
        if (imagePath != null && imagePath.length() > 0)
            mediaMetadata.addImage(new WebImage(Uri.parse(imagePath)));
        MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(contentUrl);
        mediaInfoBuilder.setStreamType(len > 0 ? MediaInfo.STREAM_TYPE_BUFFERED : MediaInfo.STREAM_TYPE_LIVE);
        // Every stream is sent with the HLS playlist MIME type, whatever the URL points to.
        mediaInfoBuilder.setContentType("application/x-mpegurl");
        mediaInfoBuilder.setMetadata(mediaMetadata);
        mediaInfoBuilder.setStreamDuration(len * 1000);
        // Stored before the device check so the connect callback can load it after the user picks
        // a device in the chooser.
        mediaInfo = mediaInfoBuilder.build();

        try {
            // With no device selected nothing is loaded now; onApplicationConnected loads the
            // stored media later.
            if (!castManager.isDeviceSelected()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mediaRouteButton.showDialog();
                    }
                });
            } else {
                // Loading waits only while the receiver is still buffering the last media, polling
                // every 200 ms; whatever plays or is paused is replaced at once.
                while (castManager.getPlaybackState() == MediaStatus.PLAYER_STATE_BUFFERING) {
                    castManager.refreshStatus();
                    Thread.sleep(200);
                }
                // The start offset goes in milliseconds, e.g. pos 30 becomes 30000.
                castManager.loadMedia(mediaInfo, true, 1000 * pos);
            }
        } catch (Exception e) {
            Logger.getInstance().error(tag, e.toString());
        }
    }

    public void mute(boolean mute) {
        try {
            castManager.setMuted(mute);
        } catch (Exception e) {
            Logger.getInstance().error(tag, e.toString());
        }
    }

    /**
     * Returns whole seconds, truncated, e.g. 61500 ms gives 61. While paused, buffering or idle it
     * returns 0, as it does when the call fails.
     */
    public int getPosition() {
        if (castManager.getPlaybackState() != MediaStatus.PLAYER_STATE_PLAYING) {
            return 0;
        }
        try {
            return (int) (castManager.getStreamPosition() / 1000);
        } catch (Exception e) {
            Logger.getInstance().error(tag, e.toString());
        }

        return 0;
    }

    /**
     * Maps a 0–100 percentage to 0.0–1.0, e.g. 50 becomes 0.5; this method does no range check.
     */
    public void setVolume(int value) {
        try {
            castManager.setVolume(value / 100.0);
        } catch (Exception e) {
            Logger.getInstance().error(tag, e.toString());
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Pausing is sent only while playing or buffering; in other states the call is ignored.
     */
    public void pause() {
        if (castManager.getPlaybackState() != MediaStatus.PLAYER_STATE_PLAYING && castManager.getPlaybackState() != MediaStatus.PLAYER_STATE_BUFFERING) {
            return;
        }
        try {
            castManager.pausePlayback();
        } catch (Exception e) {
            Logger.getInstance().error(tag, e.toString());
        }
    }

    public void play() {
        // Resumes only paused media; idle media needs loadMedia, so play() does nothing then.
        if (castManager.getPlaybackState() != MediaStatus.PLAYER_STATE_PAUSED) {
            return;
        }
        try {
            castManager.resumePlayback();
        } catch (Exception e) {
            Logger.getInstance().error(tag, e.toString());

        }
    }

    /**
     * Unlike disconnect, stopMedia sits outside the try. It runs even if the wait was interrupted,
     * and any exception it throws reaches the caller.
     */
    public void stop() {
        try {
            while (castManager.getPlaybackState() == MediaStatus.PLAYER_STATE_BUFFERING) {
                castManager.refreshStatus();
                Thread.sleep(200);
            }
        } catch (Exception e) {
            Logger.getInstance().error(tag, e.toString());
        }
        castManager.stopMedia();
    }

}
