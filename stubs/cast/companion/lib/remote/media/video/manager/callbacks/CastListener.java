// Stand-in for the Cast companion library's CastListener (served by no registry): what CastManager
// tells the app about the device connection and the media on the device.
package cast.companion.lib.remote.media.video.manager.callbacks;

import com.google.android.gms.cast.ApplicationMetadata;

public interface CastListener {

    void onVolumeChanged(int currentVolume, int maxVolume);

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    void onConnectionRecovered();

    void onConnectionSuspended(int cause);

    void onConnectedChanged(boolean isConnected);

    void onRejoinRequired();

    void onDisconnected();

    void onApplicationDisconnected(int statusCode);

    void onMediaStatusUpdated();
}
