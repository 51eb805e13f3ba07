/*
 * Sets up the process-wide Cast manager once, when the application process starts and before any
 * activity runs, aimed at the default media receiver with both optional arguments left null.
 */
package rc.webtvapp.rconsulting.bg.mobiletv;

import android.app.Application;

import cast.companion.lib.remote.media.video.manager.CastManager;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.Locale;

/**
 * CastApplication configures Cast. To do this, it instantiates
 * CastManager and sets its configuration.
 */
public class CastApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        CastManager castManager = CastManager.initialize(
                this,
                CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID,
                null,
                null);
        // The volume step and request timeout are set here, so every later CastController sees the
        // same values.
        castManager.setVolumeIncrement(0.05d);
        castManager.setRequestTimeout(61);
        CastManager.getInstance().setLogLevel(2);
        CastManager.getInstance().setLocale(false, Locale.getDefault());
        CastManager.getInstance().setDebugEnabled(true);
    }
}
