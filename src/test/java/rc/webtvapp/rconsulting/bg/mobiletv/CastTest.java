/*
 * Exercises the rcCast object as the page calls it, with a ReceiverDevice behind a MediaRouter
 * route. It checks what the device receives: media info, player state, position, volume and mute.
 * Each test starts the app, and the device is picked either through the chooser dialog that play
 * opens or by selecting its route directly. waitFor advances the main looper's clock, so playback
 * positions move by whole seconds without real waiting. After each test MediaRouter's static state
 * is reset.
 */
package rc.webtvapp.rconsulting.bg.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.mediarouter.media.MediaRouter;

import cast.receiver.ReceiverDevice;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;

import java.time.Duration;

import nwu.webtvapp.rconsulting.bg.mobiletv.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** rcCast as the page calls it, with the stand-in receiver device behind MediaRouter. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    /**
     * The content type expected for this address below is application/x-mpegurl.
     */
    private static final String URL = "https://media.example/live/1.m3u8";

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    private static void waitFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static ReceiverDevice device(AppHarness app) {
        MediaRouter.RouteInfo route = MediaRouter.getInstance(app.activity).getSelectedRoute();
        // Null while the phone's own route is selected.
        return route.getProviderInstance() instanceof ReceiverDevice ? (ReceiverDevice) route.getProviderInstance() : null;
    }

    /** The user picks the device as in the button's chooser (the only route besides the phone). */
    private static void selectDevice(AppHarness app) {
        // Selects every route whose provider is a ReceiverDevice, then idles so the selection's
        // callbacks run.
        for (MediaRouter.RouteInfo route : MediaRouter.getInstance(app.activity).getRoutes()) {
            if (route.getProviderInstance() instanceof ReceiverDevice) {
                route.select();
            }
        }
        AppHarness.idle();
    }

    @Test
    public void playWithoutDeviceOpensChooserAndLoadsFromStartOnceChosen() {
        AppHarness app = AppHarness.start();
        CastJsInterface cast = app.js("rcCast");

        // The arguments are the address, a start of 30 s, a duration of 600 s, a title and an
        // image; with no device selected, the chooser dialog opens instead.
        cast.play(URL, 30, 600, "News", "https://media.example/logo.png");
        AppHarness.idle();
        // The chooser is found by the tag MediaRouter's button uses for it.
        DialogFragment chooser = (DialogFragment) app.activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        assertTrue(chooser.getDialog().isShowing());
        // A second of looper time passes before the list is read, and it then holds the one device
        // route.
        waitFor(1);
        ListView routes = chooser.getDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list);
        assertEquals(1, routes.getCount());
        assertNull(device(app));

        // Clicking the first item selects the device, and the request made before it was chosen is
        // sent then.
        routes.performItemClick(routes.getAdapter().getView(0, null, routes), 0, 0);
        AppHarness.idle();

        ReceiverDevice device = device(app);
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getPlayerState());
        // The play made before the device was chosen starts at 0, not at the 30 s asked for.
        assertEquals(0, cast.getCurrentPos());
        MediaInfo media = device.getMediaInfo();
        assertEquals(URL, media.getContentId());
        assertEquals("application/x-mpegurl", media.getContentType());
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, media.getStreamType());
        // The 600 s duration arrives as 600000 ms, and with a nonzero duration the stream is
        // buffered.
        assertEquals(600_000, media.getStreamDuration());
        assertEquals("News", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(Uri.parse("https://media.example/logo.png"), media.getMetadata().getImages().get(0).getUrl());
        // 1 tells the page a device is available.
        assertEquals(1, cast.hasCastDeviceAvailable());
    }

    @Test
    public void recreatedActivityLeavesNoEarlierRequestBehind() {
        AppHarness app = AppHarness.start();
        CastJsInterface cast = app.js("rcCast");
        cast.play(URL, 30, 600, "News", null); // no device yet: the chooser opens
        AppHarness.idle();
        // The activity is destroyed and created again before a device is chosen, and the play
        // asked of the earlier activity must not reach the device afterwards.
        app.controller.recreate(); // e.g. turned to landscape
        AppHarness.idle();
        selectDevice(app);
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, device(app).getPlayerState());
        assertNull(device(app).getMediaInfo());
    }

    @Test
    public void selectedDevicePlaysPausesSeeksAndKeepsVolume() {
        AppHarness app = AppHarness.start();
        CastJsInterface cast = app.js("rcCast");
        selectDevice(app);
        ReceiverDevice device = device(app);
        assertEquals(1, cast.hasCastDeviceAvailable());
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, device.getPlayerState());

        // A live stream (no duration) starts at start x 1000 ms and plays on.
        cast.play(URL, 30, 0, "undefined", "undefined");
        // A duration of 0 gives a live stream.
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, device.getMediaInfo().getStreamType());
        // The title and image sent as "undefined" arrive as an empty title and no images.
        assertEquals("", device.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertTrue(device.getMediaInfo().getMetadata().getImages().isEmpty());
        assertEquals(30, cast.getCurrentPos());
        waitFor(5);
        // Five seconds of looper time take the position from 30 to 35.
        assertEquals(35, cast.getCurrentPos());

        cast.pause();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, device.getPlayerState());
        // While paused the position reads 0.
        assertEquals(0, cast.getCurrentPos());
        waitFor(5);
        cast.setCurrentPos(100);
        cast.play();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getPlayerState());
        // The paused time did not count, so play resumes at 35, and the position set while paused
        // was not applied.
        assertEquals(35, cast.getCurrentPos());
        cast.setCurrentPos(100);
        // Set while playing, the position takes effect at once, and the next play sends it to the
        // device as 100000 ms.
        assertEquals(100, cast.getCurrentPos());
        cast.play();
        assertEquals(100_000, device.getPosition());

        cast.setVolume(35);
        // A volume of 35 percent becomes the fraction 0.35.
        assertEquals(0.35, device.getVolume(), 1e-9);
        cast.mute(1);
        assertTrue(device.isMuted());
        cast.mute(0);
        assertFalse(device.isMuted());

        // Leaving the app suspends the connection, coming back recovers it.
        app.controller.pause();
        // The toast shows the resource text for a temporarily lost connection.
        assertEquals(app.activity.getString(R.string.cast_connection_temp_lost), ShadowToast.getTextOfLatestToast());
        app.controller.resume();
        assertEquals(app.activity.getString(R.string.cast_connection_recovered), ShadowToast.getTextOfLatestToast());
        // After the connection recovers, the device is still playing.
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getPlayerState());
    }

    @Test
    public void stopNewMediaAndDisconnectActWhileLiveStreamPlays() {
        AppHarness app = AppHarness.start();
        CastJsInterface cast = app.js("rcCast");
        selectDevice(app);
        ReceiverDevice device = device(app);

        cast.play(URL, 0, 2, "Clip", null);
        // A duration of 2 s means that after 3 s the device is idle and the position reads 0.
        waitFor(3); // a buffered clip ends on its own
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, device.getPlayerState());
        assertEquals(0, cast.getCurrentPos());

        cast.play(URL, 0, 0, "Live", null);
        waitFor(5);
        cast.stop();
        // stop returns the device to idle and clears its media.
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, device.getPlayerState());
        assertNull(device.getMediaInfo());

        cast.play(URL, 0, 0, "Live", null);
        waitFor(5);
        cast.play("https://media.example/live/2.m3u8", 0, 0, "Live 2", null);
        // A new play while live content runs replaces the content id without stopping playback.
        assertEquals("https://media.example/live/2.m3u8", device.getMediaInfo().getContentId());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device.getPlayerState());
        waitFor(5);
        cast.disconnect();
        AppHarness.idle();
        // After disconnect no device route is selected, the device's session and media are
        // cleared, and the page is told no device is available.
        assertNull(device(app));
        assertNull(device.getSessionId());
        assertNull(device.getMediaInfo());
        assertEquals(0, cast.hasCastDeviceAvailable());
        // A play after disconnect sends nothing to the former device.
        cast.play(URL, 0, 2, "Clip", null);
        assertNull(device.getMediaInfo());
    }
}
