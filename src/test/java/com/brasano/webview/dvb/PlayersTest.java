/*
 * Drives media player types 2 and 3 through the rcPlayer object the page uses, under Robolectric.
 * It checks the state codes, positions in whole seconds, and the javascript events the app loads
 * into the WebView. Before each test the shadow media player learns that URL prepares at once with
 * a length of 125400 ms, and the app starts with its page reported loaded; after each test
 * MediaRouter's static state is reset. Helpers find the player views among the background
 * container's children, play the window system's part by creating a SurfaceView's surface, and
 * step the main looper until the page gets its next event. One test runs player creation on a
 * second thread against getPlayer on the test thread, with a watchdog that breaks a deadlock.
 */
package com.brasano.webview.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.brasano.webview.javascript.PlayerBridge;
import com.brasano.webview.util.ScreenSize;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import nwu.webtvapp.rconsulting.bg.mobiletv.R;
import rc.webtvapp.rconsulting.bg.mobiletv.AppHarness;

/** Players 2 (RcMediaPlayer) and 3 (VideoViewPlayer) as the page drives them through rcPlayer. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    /**
     * The one source with registered media info; any other address played here has none, so the
     * shadow media player refuses it.
     */
    private static final String URL = "http://127.0.0.1/vod/movie.mp4";
    private AppHarness app;
    private PlayerBridge rcPlayer;

    @Before
    public void setUp() {
        // The media behind URL: 125.4 s long, prepared at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(125400, 0));
        app = AppHarness.startWithPage();
        // The bridge object the app registered under that javascript name, so each call takes the
        // same path as a call from the page.
        rcPlayer = app.js("rcPlayer");
    }

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    /**
     * Only direct children of the background container are looked at, in child order, so get(0)
     * and get(1) in the tests rely on the order in which the players add their views.
     */
    private <T extends View> List<T> views(Class<T> type) {
        ViewGroup background = app.activity.findViewById(R.id.background);
        List<T> found = new ArrayList<>();
        for (int i = 0; i < background.getChildCount(); i++) {
            if (type.isInstance(background.getChildAt(i))) {
                found.add(type.cast(background.getChildAt(i)));
            }
        }
        return found;
    }

    /** The window system's part: the SurfaceView's surface comes into being. */
    private static void createSurface(SurfaceView view) {
        final Surface surface = new Surface(new SurfaceTexture(0));
        surface.release(); // not drawable: the host has no EGL to clear it with on release
        // The proxy holder answers getSurface with the released surface and every other method
        // with null, so the callbacks are expected to ask it only for the surface.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (p, m, a) -> "getSurface".equals(m.getName()) ? surface : null);
        // The callbacks are the ones the player registered on the shadow's fake holder; each gets
        // surfaceCreated, then idle runs whatever they posted to the main looper.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        AppHarness.idle();
    }

    /** Runs the main looper's tasks one at a time until the page gets its next event. */
    private String nextLoaded() {
        String last = app.shadowWebView().getLastLoadedUrl();
        // At most 20 tasks are run; if the URL has not changed by then, the unchanged URL comes
        // back. Stepping one task at a time catches the first event before a later one, such as
        // playbackFinish, replaces it.
        for (int i = 0; i < 20 && last.equals(app.shadowWebView().getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return app.shadowWebView().getLastLoadedUrl();
    }

    @Test
    public void rcMediaPlayerPlaysOnceItsSurfaceExists() {
        PlayerManager.createPlayer(2);
        assertEquals("RcMediaPlayer", PlayerManager.getPlayer().getName());
        rcPlayer.play(URL);
        assertEquals(0, rcPlayer.state()); // no surface yet: the source waits
        // The first SurfaceView child is the video surface; creating it lets the waiting source
        // start.
        SurfaceView surface = views(SurfaceView.class).get(0);
        createSurface(surface);
        assertTrue(app.lastLoaded().contains("'playbackStart'"));
        assertEquals(1, rcPlayer.state());
        // The registered length of 125400 ms is reported as 125 whole seconds.
        assertEquals(125, rcPlayer.duration());
        // The seek is applied through posted work, hence the idle before 30 is read back.
        rcPlayer.setCurrentPos(30);
        AppHarness.idle();
        assertEquals(30, rcPlayer.getCurrentPos());
        assertTrue(rcPlayer.getMediaTracks().contains("\"aspect\": 0.00, \"type\": \"video\"")); // no video size yet

        rcPlayer.pause();
        // While paused the state reads 2 and the position reads -1 rather than the last time.
        assertEquals(2, rcPlayer.state());
        assertEquals(-1, rcPlayer.getCurrentPos());
        rcPlayer.play(); // restarts the source
        AppHarness.idle();
        assertEquals(1, rcPlayer.state());

        // Reaches the player's own MediaPlayer through its field so the shadow can fire the info
        // and error listeners as the platform would.
        ShadowMediaPlayer media = shadowOf(((RcMediaPlayer) PlayerManager.getPlayer()).mediaPlayer);
        media.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        assertTrue(app.lastLoaded().contains("'bufferEmpty'"));
        media.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertTrue(app.lastLoaded().contains("'playbackResume'"));
        media.invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO);
        // The error and the finish event that follows it arrive on separate looper tasks, so
        // nextLoaded stops at the error before the full idle in lastLoaded would let the finish
        // replace it.
        String error = nextLoaded();
        assertTrue(error, error.contains("'playbackError', eventData = 'MEDIA_ERROR_SERVER_DIED, MEDIA_ERROR_IO'"));
        assertTrue(app.lastLoaded().contains("'playbackFinish'")); // an unhandled error also completes

        rcPlayer.play("http://127.0.0.1/vod/missing.mp4"); // a source the player cannot take
        // The shadow media player rejects a source with no registered media info, and the page
        // gets the text of that refusal, which starts with these letters.
        assertTrue(app.lastLoaded().contains("'playbackError', eventData = 'Don"));

        rcPlayer.stop();
        assertEquals(0, rcPlayer.state());
        // Creating type 1 releases the current RcMediaPlayer, so its SurfaceView is taken out of
        // the background container.
        PlayerManager.createPlayer(1); // released: its view leaves the container
        assertNull(surface.getParent());
    }

    @Test
    public void rcMediaPlayerOnSelneLorBoxCarriesSubtitles() {
        // With this manufacturer and model, asking for type 0 gives type 2, and the container gets
        // a second SurfaceView that is used for subtitles.
        ShadowBuild.setManufacturer("SelneLor");
        ShadowBuild.setModel("A312");
        PlayerManager.createPlayer(0); // no type asked: the box's own player
        assertEquals(2, PlayerManager.getPlayer().getType());
        List<SurfaceView> surfaces = views(SurfaceView.class);
        // The second SurfaceView child; the video surface is the first.
        SurfaceView subtitles = surfaces.get(1);
        rcPlayer.play(URL);
        createSurface(surfaces.get(0));
        assertEquals(0, rcPlayer.state()); // the subtitle surface is still missing
        createSurface(subtitles);
        // Only once the subtitle surface is created as well does the state reach 1.
        assertEquals(1, rcPlayer.state());
        rcPlayer.pause(); // subtitles leave the screen while paused
        // While paused, the subtitle view sits one screen height above the top: its y equals minus
        // the activity's screen height, compared with no tolerance.
        assertEquals(-ScreenSize.fromActivity(app.activity).height, subtitles.getY(), 0f);
        // Choosing subtitle track 0 puts the view back at y 0, even though playback is still
        // paused.
        rcPlayer.setSubtitleTrackByIndex(0);
        AppHarness.idle();
        assertEquals(0f, subtitles.getY(), 0f);
    }

    @Test
    public void uiThreadGetsAPlayerWhileTheBridgeThreadCreatesOne() throws Exception {
        ViewGroup background = app.activity.findViewById(R.id.background);
        PlayerManager.clear(); // cleared: parameters must be set again before use
        // Once cleared, getPlayer refuses with IllegalArgumentException until init supplies the
        // activity and container again.
        try {
            PlayerManager.getPlayer();
            throw new AssertionError("a player without parameters");
        } catch (IllegalArgumentException expected) {
        }
        // Sets the activity and container again, with null for the third parameter, so both
        // threads below can get a player.
        PlayerManager.init(app.activity, background, null);
        // The bridge thread calls createPlayer(2), which waits for work on the UI thread; the loop
        // below holds until that thread is WAITING or has ended.
        Thread bridge = new Thread(() -> PlayerManager.createPlayer(2));
        bridge.start();
        while (bridge.isAlive() && bridge.getState() != Thread.State.WAITING) Thread.sleep(5); // waits for the UI thread
        Thread ui = Thread.currentThread();
        boolean[] stuck = {false};
        Thread watchdog = new Thread(() -> { // ends a deadlock by interrupting the bridge's wait
            try {
                Thread.sleep(3000);
                // After 3 s, a test thread still BLOCKED in getPlayer means the two threads wait
                // on each other; interrupting the bridge's wait lets the test end and fail on
                // stuck instead of hanging.
                stuck[0] = ui.getState() == Thread.State.BLOCKED;
                if (stuck[0]) bridge.interrupt();
            } catch (InterruptedException done) {
            }
        });
        watchdog.start();
        PlayerManager.getPlayer(); // the UI thread, as in onPause
        // Runs the UI-thread work the bridge thread waits for, so createPlayer can finish.
        AppHarness.idle();
        bridge.join(3000);
        // Interrupting ends the watchdog's sleep early, and it then exits through the catch
        // without setting stuck.
        watchdog.interrupt();
        watchdog.join();
        assertFalse(stuck[0]);
        // The player created on the bridge thread is the one getPlayer now returns.
        assertEquals(2, PlayerManager.getPlayer().getType());
    }

    private static MediaPlayer preparedMedia() throws Exception {
        // A real MediaPlayer backed by the shadow; prepare succeeds because setUp registered the
        // media info for URL with no preparation delay.
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(URL);
        media.prepare();
        return media;
    }

    @Test
    public void videoViewPlayerPlaysThroughItsVideoView() throws Exception {
        // Type 3 puts a VideoView into the background container; the first one found belongs to
        // the player.
        PlayerManager.createPlayer(3);
        VideoView view = views(VideoView.class).get(0);
        ShadowVideoView video = shadowOf(view);
        rcPlayer.play(URL);
        assertEquals(URL, video.getVideoURIString());
        assertEquals(URL, rcPlayer.getCurrentUrl());
        // Until the VideoView reports its MediaPlayer prepared, the state reads 2.
        assertEquals(2, rcPlayer.state());
        MediaPlayer media = preparedMedia();
        // The player starts the MediaPlayer it is handed in onPrepared, as the isPlaying check
        // shows.
        video.getOnPreparedListener().onPrepared(media);
        assertTrue(media.isPlaying());
        view.start(); // the VideoView reports its started MediaPlayer as playing
        // playbackStart reaches the page only after the VideoView itself is started.
        assertTrue(app.lastLoaded().contains("'playbackStart'"));
        assertEquals(1, rcPlayer.state());
        // The shadow's duration of 125400 ms reads back as 125 whole seconds.
        video.setDuration(125400);
        assertEquals(125, rcPlayer.duration());
        rcPlayer.setCurrentPos(30);
        assertEquals(30, rcPlayer.getCurrentPos());

        rcPlayer.pause();
        // pause on the bridge pauses the VideoView, and the position again reads -1 while paused.
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(-1, rcPlayer.getCurrentPos());
        rcPlayer.play();
        AppHarness.idle();
        // play() with no address resumes the paused VideoView, leaving it in the RESUME state.
        assertEquals(ShadowVideoView.RESUME, video.getCurrentVideoState());

        view.start();
        rcPlayer.stop(); // the background hides the last frame until the next source plays
        AppHarness.idle();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        // Stopping sets the VideoView's background to the video_bgnd drawable, checked by the
        // resource id the drawable was created from.
        assertEquals(com.brasano.webview.R.drawable.video_bgnd, shadowOf(view.getBackground()).getCreatedFromResId());
        rcPlayer.play(URL);
        video.getOnPreparedListener().onPrepared(preparedMedia());
        AppHarness.idle();
        // Once the next source is prepared, the background is removed so the video shows.
        assertNull(view.getBackground());

        // The error and completion listeners the player set on the VideoView each raise their own
        // page event.
        video.getOnErrorListener().onError(media, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(app.lastLoaded().contains("'playbackError'"));
        video.getOnCompletionListener().onCompletion(media);
        assertTrue(app.lastLoaded().contains("'playbackFinish'"));
    }
}
