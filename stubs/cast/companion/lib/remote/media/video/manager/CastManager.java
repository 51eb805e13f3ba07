// Stand-in for the Cast companion library's CastManager (served by no registry): the app's one entry
// to Cast. It gives the MediaRouteButton a selector for the Cast category of the app id
// (play-services-cast's CastMediaControlIntent), follows the route the user selects through androidx
// MediaRouter, and sends the media commands to the selected device (here the stand-in
// cast.receiver.ReceiverDevice). Positions are in milliseconds, volume is a fraction of full volume.
package cast.companion.lib.remote.media.video.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import cast.companion.lib.remote.media.video.manager.callbacks.CastListener;
import cast.receiver.ReceiverDevice;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class CastManager {
    private static final String TAG = "CastManager";
    private static CastManager instance;

    final String castCategory;
    private final MediaRouter mediaRouter;
    private final MediaRouteSelector mediaRouteSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<CastListener> castListeners = new CopyOnWriteArrayList<CastListener>();
    private volatile ReceiverDevice device;
    private boolean suspended;

    private int logLevel = Log.INFO;
    private boolean debugEnabled;

    private final MediaRouter.Callback mediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            device = (ReceiverDevice) route.getProviderInstance();
            log("connected to " + route.getName());
            for (CastListener castListener : castListeners) {
                castListener.onConnectedChanged(true);
                // play-services-cast builds ApplicationMetadata only from a real receiver's answer.
                castListener.onApplicationConnected(null, device.getSessionId(), true);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            device = null;
            suspended = false;
            log("disconnected from " + route.getName());
            for (CastListener castListener : castListeners) {
                castListener.onConnectedChanged(false);
                castListener.onDisconnected();
            }
        }
    };

    private CastManager(Context context, String applicationId) {
        castCategory = CastMediaControlIntent.categoryForCast(applicationId);
        mediaRouteSelector = new MediaRouteSelector.Builder().addControlCategory(castCategory).build();
        mediaRouter = MediaRouter.getInstance(context);
        mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback);
    }

    public static synchronized CastManager initialize(Context context, String applicationId,
                                                      Class<?> targetActivity, String dataNamespace) {
        instance = new CastManager(context, applicationId);
        return instance;
    }

    public static CastManager getInstance() {
        return instance;
    }

    // Nothing steps the volume, and the stand-in device answers every request at once.
    public void setVolumeIncrement(double volumeIncrement) {
    }

    public void setRequestTimeout(long requestTimeout) {
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    // The stand-in device runs no receiver application to relaunch in a locale.
    public void setLocale(boolean relaunchIfRunning, Locale locale) {
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    public void setMediaRouteButton(MediaRouteButton button) {
        button.setRouteSelector(mediaRouteSelector);
    }

    /** The app goes to the background: a connected session is suspended until resume(). */
    public void suspend() {
        if (device == null) {
            return;
        }
        suspended = true;
        for (CastListener castListener : castListeners) {
            castListener.onConnectionSuspended(GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
        }
    }

    public void resume() {
        if (!suspended) {
            return;
        }
        suspended = false;
        for (CastListener castListener : castListeners) {
            castListener.onConnectionRecovered();
        }
    }

    /** Asks the route providers to look for devices again. */
    public void refreshRoutes() {
        mediaRouter.addCallback(mediaRouteSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
    }

    public void addCastListener(CastListener castListener) {
        castListeners.add(castListener);
    }

    public void removeCastListener(CastListener castListener) {
        castListeners.remove(castListener);
    }

    public boolean isCastAvailable() {
        return mediaRouter.isRouteAvailable(mediaRouteSelector, 0);
    }

    public boolean isDeviceSelected() {
        return device != null;
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position) {
        device().load(media, autoPlay, position);
        refreshStatus();
    }

    public MediaInfo getRemoteMediaInfo() {
        return device().getMediaInfo();
    }

    public int getPlaybackState() {
        ReceiverDevice selected = device;
        return selected == null ? MediaStatus.PLAYER_STATE_IDLE : selected.getPlayerState();
    }

    /** The device answers at once, so its status reaches the listeners now. */
    public void refreshStatus() {
        for (CastListener castListener : castListeners) {
            castListener.onMediaStatusUpdated();
        }
    }

    public void stopMedia() {
        ReceiverDevice selected = device;
        if (selected != null) {
            selected.stop();
            refreshStatus();
        }
    }

    /** Unselects the route on the main thread; the listeners hear it through MediaRouter. */
    public void disconnectDevice() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mediaRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
            }
        });
    }

    public void seekTo(int position) {
        device().seek(position);
        refreshStatus();
    }

    public void setMuted(boolean muted) {
        device().setMuted(muted);
    }

    public long getStreamPosition() {
        return device().getPosition();
    }

    public void setVolume(double volume) {
        device().setVolume(volume);
    }

    public void pausePlayback() {
        device().pause();
        refreshStatus();
    }

    public void resumePlayback() {
        device().play();
        refreshStatus();
    }

    private ReceiverDevice device() {
        ReceiverDevice selected = device;
        if (selected == null) {
            throw new IllegalStateException("No Cast device is selected");
        }
        return selected;
    }

    private void log(String message) {
        if (debugEnabled && logLevel <= Log.DEBUG) {
            Log.d(TAG, message);
        }
    }
}
