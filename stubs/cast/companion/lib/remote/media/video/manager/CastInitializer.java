// Stand-in for the Cast companion library's CastInitializer (served by no registry): brings up Cast
// device discovery for the app, so that the devices on the network show in MediaRouter as routes of
// the Cast category CastManager was configured with. Here the one device is the stand-in
// cast.receiver.ReceiverDevice; it is added once per MediaRouter.
package cast.companion.lib.remote.media.video.manager;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import cast.receiver.ReceiverDevice;

public class CastInitializer {

    public static void initialize(Context context) {
        MediaRouter mediaRouter = MediaRouter.getInstance(context);
        for (MediaRouter.ProviderInfo provider : mediaRouter.getProviders()) {
            if (provider.getProviderInstance() instanceof ReceiverDevice) {
                return;
            }
        }
        mediaRouter.addProvider(new ReceiverDevice(context.getApplicationContext(), CastManager.getInstance().castCategory));
    }
}
