/*
 * Drives player 4 through the page's rcPlayer bridge against a TV input service built in the test.
 * A dynamic proxy answers the ITvInputManager calls, and a content provider registered under the
 * TV authority serves three channels. Each session is opened at once and every tune, time-shift
 * and release request is recorded in calls. The tests then push events back through the captured
 * client and session sequence to check what reaches the page and the bridge's getters. Static
 * state in TvChannel and PlayerBridge is reset before each test, and the harness is reset after
 * it.
 */
package com.brasano.webview.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.ITvInputClient;
import android.media.tv.ITvInputManager;
import android.media.tv.TvContract;
import android.media.tv.TvContract.Channels;
import android.media.tv.TvInputInfo;
import android.media.tv.TvInputManager;
import android.media.tv.TvTrackInfo;
import android.media.tv.TvView;
import android.net.Uri;
import android.os.Binder;
import android.view.ViewGroup;

import com.brasano.webview.javascript.PlayerBridge;
import com.brasano.webview.util.TvChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nwu.webtvapp.rconsulting.bg.mobiletv.R;
import rc.webtvapp.rconsulting.bg.mobiletv.AppHarness;

/**
 * Player 4 over the box's TV input framework, which the host lacks: the test gives a TV input
 * service with one tuner (a stand-in ITvInputManager behind a real TvInputManager) and the TV
 * provider's channel table.
 */
@RunWith(RobolectricTestRunner.class)
public class DvbPlayerTest {
    /**
     * The tuner's input id; tuner() builds the TvInputInfo with it.
     */
    private static final String INPUT = "com.example.tuner/.TunerService";
    private static final long T0 = 1_700_000_000_000L; // time-shift buffer start
    /**
     * Tune, play and seek entries carry their second argument, a URI or time, after the method
     * name. The tests check entries by position, so their order is part of what is asserted.
     */
    private final List<String> calls = new ArrayList<>(); // what the TV input service was asked
    /**
     * Captured from the latest createSession. With seq it lets the test send session events back
     * the way the service would.
     */
    private ITvInputClient client;
    private int seq;
    private AppHarness app;
    private PlayerBridge rcPlayer;

    /** The TV provider's channel table, and the last program rows it gave. */
    public static class TvProvider extends ContentProvider {
        /**
         * Static because the provider object is made by Robolectric. The test can reach the last
         * program cursor only through the class, to check that it was closed.
         */
        static Cursor programs;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Program queries get an empty cursor with only a title column. It is kept so the test
            // can see whether the reader closed it.
            if ("program".equals(uri.getLastPathSegment())) {
                return programs = new MatrixCursor(new String[] {TvContract.Programs.COLUMN_TITLE});
            }
            if (!"channel".equals(uri.getLastPathSegment())) {
                return null;
            }
            MatrixCursor rows = new MatrixCursor(new String[] {Channels._ID, Channels.COLUMN_INPUT_ID,
                    Channels.COLUMN_DISPLAY_NUMBER, Channels.COLUMN_DISPLAY_NAME, Channels.COLUMN_ORIGINAL_NETWORK_ID,
                    Channels.COLUMN_TRANSPORT_STREAM_ID, Channels.COLUMN_SERVICE_ID, Channels.COLUMN_TYPE,
                    Channels.COLUMN_VIDEO_FORMAT});
            // The input id is echoed from the query, so the channels belong to whichever input
            // asked for them.
            String input = uri.getQueryParameter("input");
            String[] names = {"BBC One", "BBC Two", "News"};
            for (int i = 1; i <= names.length; i++) {
                rows.addRow(new Object[] {i, input, "" + i, names[i - 1], 1, 1, 100 + i, Channels.TYPE_DVB_T,
                        Channels.VIDEO_FORMAT_1080I});
            }
            return rows;
        }
    }

    /**
     * Writes a private static field by reflection. The null receiver is what Field.set expects for
     * a static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // Process-wide state that would otherwise carry the previous test's manager and choices.
        setStatic(TvChannel.class, "inputManager", null);
        // The bridge's player choices go back to the values each test starts from, whatever the
        // previous test chose.
        setStatic(PlayerBridge.class, "currentPlayer", "");
        setStatic(PlayerBridge.class, "lastPlayerId", "1");
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        // Every ITvInputManager call from the real TvInputManager lands in serve, which records it
        // or answers it.
        ITvInputManager service = (ITvInputManager) Proxy.newProxyInstance(ITvInputManager.class.getClassLoader(),
                new Class<?>[] {ITvInputManager.class}, (p, m, a) -> serve(m, a));
        ShadowContextImpl context = Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
        // The manager is installed as the context's TV input service before the app starts, so the
        // app's lookups find it.
        context.setSystemService(Context.TV_INPUT_SERVICE, new TvInputManager(service, 0));
        app = AppHarness.startWithPage();
        rcPlayer = app.js("rcPlayer");
        // Called last, once the provider and the TV input service are registered and the page is
        // up.
        rcPlayer.initDvbChannles();
    }

    @After
    public void tearDown() {
        AppHarness.reset();
    }

    /** The TV input service: one tuner input; sessions open at once; the rest is recorded. */
    private Object serve(Method method, Object[] args) throws Exception {
        // The switch reads the method name only. Argument positions are fixed by the interface:
        // client at 0, input id at 1 and sequence at 4 for createSession, and the URI or time at 1
        // for the recorded calls.
        switch (method.getName()) {
            case "getTvInputList":
                return Collections.singletonList(tuner());
            case "createSession":
                client = (ITvInputClient) args[0];
                seq = (Integer) args[4];
                // Reports the session as created at once, with a fresh Binder as its token and the
                // same sequence number, so the app can go on to tune without waiting.
                client.onSessionCreated((String) args[1], new Binder(), null, seq);
                return null;
            case "tune":
            case "timeShiftPlay":
            case "timeShiftSeekTo":
                calls.add(method.getName() + " " + args[1]);
                return null;
            case "timeShiftPause":
            case "timeShiftResume":
            case "releaseSession":
                calls.add(method.getName());
                return null;
        }
        Class<?> type = method.getReturnType();
        // Any other call gets false, 0, 0L or null by its return type. A proxy that returns null
        // for a primitive return type throws a NullPointerException.
        return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
    }

    private static TvInputInfo tuner() throws Exception {
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = "com.example.tuner";
        resolve.serviceInfo.name = ".TunerService";
        resolve.serviceInfo.applicationInfo = new ApplicationInfo();
        // The TvInputInfo constructor is hidden, so it is found by its 18-parameter count and
        // opened by reflection.
        for (Constructor<?> c : TvInputInfo.class.getDeclaredConstructors()) {
            if (c.getParameterCount() == 18) {
                c.setAccessible(true);
                return (TvInputInfo) c.newInstance(resolve, INPUT, TvInputInfo.TYPE_TUNER, false, "Tuner", 0, null,
                        null, null, null, true, true, 1, null, false, 0, null, null);
            }
        }
        // Without a matching constructor the test fails here, rather than running with no tuner
        // input.
        throw new AssertionError("no TvInputInfo constructor");
    }

    private void play(String url) {
        // The harness is idled after each request, so the work it posts has run before the caller
        // checks calls or the player.
        rcPlayer.play(url);
        AppHarness.idle();
    }

    private int player() {
        // The type of the player PlayerManager currently holds, as the assertions compare it: 1 or
        // 4.
        return PlayerManager.getPlayer().getType();
    }

    private int tvViews() {
        // Counts only the direct TvView children of the background layout, so a TvView that was
        // removed, or never added, counts as 0.
        ViewGroup background = app.activity.findViewById(R.id.background);
        int count = 0;
        for (int i = 0; i < background.getChildCount(); i++) {
            if (background.getChildAt(i) instanceof TvView) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void dvbPlayerTunesTracksAndTimeShifts() throws Exception {
        play("dvb:Two"); // found by its name's end
        assertEquals(4, player());
        // Exactly one request reached the service: tuning the channel whose _ID is 2.
        assertEquals(Arrays.asList("tune content://android.media.tv/channel/2"), calls);
        assertTrue(TvProvider.programs.isClosed()); // the channel's programs were read

        // A tuning-unavailable event is what brings the page its playbackStart here.
        client.onVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_TUNING, seq);
        assertTrue(app.lastLoaded().contains("'playbackStart'"));
        client.onVideoAvailable(seq);
        client.onTracksChanged(new ArrayList<>(Arrays.asList(
                new TvTrackInfo.Builder(TvTrackInfo.TYPE_SUBTITLE, "s1").setLanguage("eng").build(),
                new TvTrackInfo.Builder(TvTrackInfo.TYPE_AUDIO, "a1").setLanguage("bul").build(),
                new TvTrackInfo.Builder(TvTrackInfo.TYPE_VIDEO, "v1").build())), seq); // video: no language
        client.onTimeShiftStartPositionChanged(T0, seq);
        client.onTimeShiftCurrentPositionChanged(T0 + 5000, seq);
        client.onTimeShiftCurrentPositionChanged(T0 + 65000, seq);
        AppHarness.idle();
        // 60 is the 60000 ms between the two current-position reports (T0 + 5000 and T0 + 65000),
        // not the 65000 ms from the buffer start.
        assertEquals(60, rcPlayer.getCurrentPos());
        String tracks = rcPlayer.getMediaTracks();
        // Indices follow the order tracks are listed per type, not the order they were reported.
        // The audio track, reported second, is index 1, and the subtitle, reported first, is index
        // 2.
        assertTrue(tracks, tracks.contains("{ \"language\": \"bul\", \"index\": 1, \"type\": \"audio\" }"));
        assertTrue(tracks, tracks.contains("{ \"language\": \"eng\", \"index\": 2, \"type\": \"subtitle\" }"));
        assertEquals(tracks, 2, tracks.split("\"type\": \"video\"").length); // one video entry per list

        // The number after "?" is read in whole seconds. at * 1000 is T0 + 30000 ms, 30 s inside a
        // buffer that starts at T0.
        long at = T0 / 1000 + 30; // seconds into the buffer
        play("dvb:BBC Two?" + at + "&x");
        // Entries 1 and 2 follow the first tune: playback of the recorded program, then a seek to
        // the requested time in milliseconds.
        assertEquals(Arrays.asList("timeShiftPlay content://android.media.tv/recorded_program/1",
                "timeShiftSeekTo " + at * 1000), calls.subList(1, 3));
        play("dvb:BBC Two?" + (T0 / 1000 - 30) + "&x"); // before the buffer: stays live
        // A time 30 s before T0 adds no request, so the list still holds its three entries.
        assertEquals(3, calls.size());

        rcPlayer.pause();
        assertEquals("timeShiftPause", calls.get(3));
        // While paused, the position reads as -1.
        assertEquals(-1, rcPlayer.getCurrentPos());
        play("dvb:BBC Two?" + at + "&x"); // while paused a request resumes
        assertEquals("timeShiftResume", calls.get(4));

        client.onVideoUnavailable(TvInputManager.VIDEO_UNAVAILABLE_REASON_WEAK_SIGNAL, seq);
        // A weak-signal event reaches the page as a playbackError whose data is the reason's name.
        assertTrue(app.lastLoaded().contains("'playbackError', eventData = 'WEAK_SIGNAL'"));
        play("dvb:One");
        // A new channel is tuned afresh and is entry 5 in calls.
        assertEquals("tune content://android.media.tv/channel/1", calls.get(5));
        rcPlayer.stop();
        AppHarness.idle();
        // stop releases the session, as the seventh request in calls.
        assertEquals("releaseSession", calls.get(6));
    }

    @Test
    public void rcPlayerSwitchesBetweenPlayers() {
        // Player 4 is made with no tuned channel, so stop and duration must cope without a
        // session; duration reads 0.
        PlayerManager.createPlayer(4); // no channel tuned yet
        rcPlayer.stop();
        assertEquals(0, rcPlayer.duration());
        rcPlayer.setCurrentPlayer("1");
        assertEquals(1, player());
        rcPlayer.setCurrentPlayer("2"); // only ExoPlayer is offered here
        assertEquals(1, player());
        play("dvb:News");
        assertEquals(4, player());
        // Starting with no URL tunes again in the existing TvView instead of adding another, so
        // the count stays at 1.
        rcPlayer.play(); // start: retunes in the one TvView
        assertEquals(1, tvViews());
        rcPlayer.setCurrentPlayer("1");
        assertEquals(1, player());
        // Switching to player 1 removes the TvView from the background.
        assertEquals(0, tvViews());

        // Going back to DVB makes player 4 current again, so the next step starts from it.
        play("dvb:News");
        assertEquals(4, player());
        play("http://127.0.0.1/live/news.m3u8"); // back to the last chosen player
        assertEquals(1, player());
    }
}
