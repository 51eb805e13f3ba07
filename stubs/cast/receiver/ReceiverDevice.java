// Stand-in for a Cast receiver device on the network (a TV or dongle running the receiver app),
// which can't be had here. It shows to MediaRouter as one route of the Cast category it is given,
// starts a session when that route is selected and drops it when unselected, and plays what it is
// sent from its own state: IDLE until loaded, the position (ms) advancing with SystemClock while
// PLAYING, a buffered stream going IDLE when its duration is reached; volume and mute are kept.
package cast.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.os.SystemClock;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;

import java.util.UUID;

/**
 * Keeps playback as a stored position plus the elapsed-realtime stamp it was taken at, so while
 * PLAYING the position is derived on each read: loaded at 5000 ms with autoPlay, 3000 ms later it
 * reads 8000, and a buffered stream is capped at its duration. Each state change first folds the
 * elapsed time into the stored position, so pausing then freezes at 8000. Reading the state can
 * itself switch a finished buffered stream to IDLE.
 */
public class ReceiverDevice extends MediaRouteProvider {
    private String sessionId;
    private MediaInfo mediaInfo;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long position;
    private long positionTime;
    private double volume = 1;
    private boolean muted;

    public ReceiverDevice(Context context, String castCategory) {
        super(context);
        IntentFilter filter = new IntentFilter();
        filter.addCategory(castCategory);
        setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(new MediaRouteDescriptor.Builder("receiver", "Cast receiver")
                        .addControlFilter(filter)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                        .setDeviceType(MediaRouter.RouteInfo.DEVICE_TYPE_TV)
                        .build())
                .build());
    }

    @Override
    public RouteController onCreateRouteController(String routeId) {
        return new RouteController() {
            @Override
            public void onSelect() {
                synchronized (ReceiverDevice.this) {
                    sessionId = UUID.randomUUID().toString();
                }
            }

            @Override
            public void onUnselect() {
                synchronized (ReceiverDevice.this) {
                    sessionId = null;
                    stop();
                }
            }
        };
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public synchronized void load(MediaInfo media, boolean autoPlay, long startPosition) {
        mediaInfo = media;
        position = startPosition;
        positionTime = SystemClock.elapsedRealtime();
        playerState = autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
    }

    public synchronized int getPlayerState() {
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING && isBuffered()
                && getPosition() >= mediaInfo.getStreamDuration()) {
            setPlayerState(MediaStatus.PLAYER_STATE_IDLE);
        }
        return playerState;
    }

    public synchronized long getPosition() {
        long current = position;
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            current += SystemClock.elapsedRealtime() - positionTime;
        }
        return isBuffered() ? Math.min(current, mediaInfo.getStreamDuration()) : current;
    }

    public synchronized void pause() {
        if (getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING) {
            setPlayerState(MediaStatus.PLAYER_STATE_PAUSED);
        }
    }

    public synchronized void play() {
        if (getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED) {
            setPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
        }
    }

    public synchronized void seek(long newPosition) {
        if (mediaInfo != null) {
            position = newPosition;
            positionTime = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void stop() {
        mediaInfo = null;
        position = 0;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
    }

    public synchronized double getVolume() {
        return volume;
    }

    public synchronized void setVolume(double volume) {
        this.volume = volume;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized void setMuted(boolean muted) {
        this.muted = muted;
    }

    private boolean isBuffered() {
        return mediaInfo != null && mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_BUFFERED;
    }

    private void setPlayerState(int state) {
        position = getPosition();
        positionTime = SystemClock.elapsedRealtime();
        playerState = state;
    }
}
