/*
 * Drives the default ExoPlayer-based player through the page's rcPlayer bridge against a local
 * HTTP server. setUp serves a tone, DASH, SmoothStreaming and HLS manifests with their files, and
 * a broken playlist. pump advances Robolectric's clock and runs the main looper task by task,
 * recording each new javascript: URL in page. The tests then check the order of events with at,
 * server requests with gets, and the track selector's preferred languages by reflection. Two tests
 * open their own loopback sockets to make servers that never answer or that stall and then drop.
 */
package com.brasano.webview.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.brasano.webview.javascript.PlayerBridge;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rc.webtvapp.rconsulting.bg.mobiletv.AppHarness;
import rc.webtvapp.rconsulting.bg.mobiletv.LocalHttpServer;

/** Player 1 (ExoPlayerController, the default) as the page drives it through rcPlayer, media from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayerControllerTest {
    /**
     * A static 2 s presentation with two audio sets (en, fr) and two WebVTT sets (de, es). Each
     * has one representation whose BaseURL is its language plus an extension, so the text sets
     * resolve to the /dash/de.vtt and /dash/es.vtt files served in setUp.
     */
    private static final String MPD = "<?xml version=\"1.0\"?><MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\""
            + " mediaPresentationDuration=\"PT2S\" minBufferTime=\"PT1S\" profiles=\"urn:mpeg:dash:profile:isoff-on-demand:2011\"><Period>"
            + audioSet("en") + audioSet("fr") + textSet("de") + textSet("es") + "</Period></MPD>";
    /**
     * One audio stream labelled "it", with one quality level and a single chunk. The tests check
     * only that this language shows in the track list.
     */
    private static final String ISM = "<?xml version=\"1.0\"?><SmoothStreamingMedia MajorVersion=\"2\" MinorVersion=\"0\""
            + " Duration=\"20000000\"><StreamIndex Type=\"audio\" Language=\"it\" Chunks=\"1\" QualityLevels=\"1\""
            + " Url=\"QualityLevels({bitrate})/Fragments(audio={start time})\"><QualityLevel Index=\"0\" Bitrate=\"64000\""
            + " FourCC=\"AACL\" SamplingRate=\"44100\" Channels=\"1\" CodecPrivateData=\"1208\"/><c t=\"0\" d=\"20000000\"/>"
            + "</StreamIndex></SmoothStreamingMedia>";
    /**
     * One 1-second segment and an end tag, so the playlist is complete. The segment name is
     * relative and resolves to /hls/seg0.mp3.
     */
    private static final String M3U8 = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXTINF:1.0,\nseg0.mp3\n#EXT-X-ENDLIST\n";

    private AppHarness app;
    private PlayerBridge rcPlayer;
    private LocalHttpServer server;
    /** Every javascript: URL that reached the page, in order. */
    private final List<String> page = new ArrayList<>();

    private static String audioSet(String lang) {
        return "<AdaptationSet mimeType=\"audio/mp4\" lang=\"" + lang + "\"><Representation id=\"a" + lang + "\" codecs=\"mp4a.40.2\""
                + " bandwidth=\"64000\" audioSamplingRate=\"44100\"><BaseURL>" + lang + ".mp4</BaseURL></Representation></AdaptationSet>";
    }

    private static String textSet(String lang) {
        return "<AdaptationSet mimeType=\"text/vtt\" lang=\"" + lang + "\"><Representation id=\"t" + lang + "\" bandwidth=\"1000\">"
                + "<BaseURL>" + lang + ".vtt</BaseURL></Representation></AdaptationSet>";
    }

    /** 16-bit PCM mono WAV, 8 kHz, of the given length. */
    private static byte[] wav(int millis) {
        // At 8 kHz each millisecond is 8 samples of 2 bytes. wav(2500) gives 20000 samples, 40000
        // data bytes, and 40044 bytes with the 44-byte header.
        int samples = 8 * millis;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // Standard WAV header fields in little-endian order. The RIFF size is the total minus 8
        // (36 + data), then a 16-byte fmt chunk with format 1, one channel, 8000 Hz, 16000 bytes
        // per second, 2-byte blocks and 16 bits, then the data size.
        b.put(ascii("RIFF")).putInt(36 + 2 * samples).put(ascii("WAVEfmt ")).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put(ascii("data")).putInt(2 * samples);
        // A repeating ramp from -32 to 31, so the samples are not all zero.
        for (int i = 0; i < samples; i++) b.putShort((short) ((i % 64) - 32));
        return b.array();
    }

    /** Silent MPEG-1 Layer III frames, 417 bytes each. */
    private static byte[] mp3(int frames) {
        // Only the first four bytes of each 417-byte frame are set; the rest stay zero.
        byte[] out = new byte[frames * 417];
        for (int o = 0; o < out.length; o += 417) {
            out[o] = (byte) 0xFF; out[o + 1] = (byte) 0xFB; out[o + 2] = (byte) 0x90; out[o + 3] = (byte) 0xC4;
        }
        return out;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalHttpServer();
        // Each serve returns the server, so the routes chain. They are all in place before the
        // page can start a request.
        server.serve("/tone.wav", "audio/wav", wav(2500))
                .serve("/dash/t.mpd", "application/dash+xml", ascii(MPD))
                .serve("/ss/t.ism/Manifest", "text/xml", ascii(ISM))
                .serve("/hls/t.m3u8", "application/vnd.apple.mpegurl", ascii(M3U8))
                .serve("/hls/seg0.mp3", "audio/mpeg", mp3(38))
                .serve("/bad.m3u8", "application/vnd.apple.mpegurl", ascii("no playlist here"));
        // Each cue file holds one cue, 0 to 1 s, whose text is its own language code.
        for (String lang : new String[] {"de", "es"}) {
            server.serve("/dash/" + lang + ".vtt", "text/vtt", ascii("WEBVTT\n\n00:00.000 --> 00:01.000\n" + lang + "\n"));
        }
        app = AppHarness.startWithPage();
        rcPlayer = app.js("rcPlayer");
        // No player has been chosen yet, so the current one must be the default
        // ExoPlayerController.
        assertTrue(PlayerManager.getPlayer() instanceof ExoPlayerController);
    }

    @After
    public void tearDown() {
        server.close();
        AppHarness.reset();
    }

    /** Runs the main looper task by task while advancing the clock, noting what reaches the page, until done. */
    private boolean pump(BooleanSupplier done, int rounds, long stepMs) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops as soon as done holds, or after the given rounds. Each round moves the clock by
        // stepMs before draining the looper.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(stepMs));
            while (!looper.isIdle()) {
                looper.runOneTask();
                String url = app.shadowWebView().getLastLoadedUrl();
                // A URL is added only when it differs from the last one recorded, so loading the
                // same URL twice in a row counts once.
                if (url != null && (page.isEmpty() || !url.equals(page.get(page.size() - 1)))) {
                    page.add(url);
                }
            }
            // The real sleep gives the server and the player's loader threads time to progress,
            // since they do not run on the looper.
            Thread.sleep(5);
        }
        // done is checked once more, so a condition met in the last round still counts.
        return done.getAsBoolean();
    }

    private int at(String event) {
        for (int i = 0; i < page.size(); i++) {
            // Events are matched with their quotes, so one name that is part of another does not
            // match. The first matching index is returned, which lets tests compare the order of
            // two events.
            if (page.get(i).contains("'" + event + "'")) return i;
        }
        return -1;
    }

    private boolean await(String event) throws InterruptedException {
        // Waits at most 1500 rounds of 20 ms, 30 s of clock, for the event to reach the page.
        return pump(() -> at(event) >= 0, 1500, 20);
    }

    private int gets(String path) {
        int n = 0;
        // Counts exact "GET path" entries, so a path with a query string is not counted.
        for (String hit : server.hits) if (hit.equals("GET " + path)) n++;
        return n;
    }

    private DefaultTrackSelector.Parameters selector() throws ReflectiveOperationException {
        // trackSelector is private, so it is read by reflection from the player PlayerManager
        // currently holds.
        Field f = ExoPlayerController.class.getDeclaredField("trackSelector");
        f.setAccessible(true);
        return ((DefaultTrackSelector) f.get(PlayerManager.getPlayer())).getParameters();
    }

    private String languages() throws ReflectiveOperationException {
        DefaultTrackSelector.Parameters p = selector();
        return "audio " + p.preferredAudioLanguages + " text " + p.preferredTextLanguages;
    }

    private static int trackIndex(String tracks, String language) {
        // The index is read from the entry whose language matches. The assertion fails the test
        // with the whole list if none does.
        Matcher m = Pattern.compile("\"language\": \"" + language + "\", \"index\": (\\d+)").matcher(tracks);
        assertTrue(tracks, m.find());
        return Integer.parseInt(m.group(1));
    }

    @Test
    public void progressiveFilePlaysToTheEnd() throws Exception {
        assertEquals(0, rcPlayer.state());
        rcPlayer.play(server.url("/tone.wav"));
        assertTrue(String.valueOf(page), await("playbackStart"));
        assertEquals(1, rcPlayer.state());
        assertTrue(rcPlayer.isPlaying());
        // Duration is in whole seconds and reads 2 for the 2.5 s tone.
        assertEquals(2, rcPlayer.duration());
        int pos = rcPlayer.getCurrentPos(); // seconds; Robolectric's AudioTrack takes the samples at once
        assertTrue(String.valueOf(pos), pos >= 0 && pos <= 2);
        assertEquals("audio [bg] text [bg]", languages()); // no slng / alng: "bul" for both
        // A progressive WAV has one audio track with no language, listed as index 1000.
        assertEquals("[{ \"language\": \"\", \"index\": 1000, \"type\": \"audio\" }]", rcPlayer.getMediaTracks());

        assertTrue(String.valueOf(page), await("playbackFinish"));
        assertTrue(at("playbackStart") < at("playbackFinish"));
        assertFalse(rcPlayer.isPlaying());
        assertEquals(2, rcPlayer.state());
        // After the end, the position reads -1 and the state 2.
        assertEquals(-1, rcPlayer.getCurrentPos());
        assertEquals(-1, at("playbackError"));
        assertEquals(-1, at("androidError"));
    }

    @Test
    public void inferredTypeChoosesTheSource() throws Exception {
        rcPlayer.play(server.url("/ss/t.ism/Manifest")); // SmoothStreaming: its manifest's audio language
        // Each source is polled until its own tracks show, before the next play replaces it.
        assertTrue(pump(() -> rcPlayer.getMediaTracks().contains("\"it\""), 1500, 20));

        rcPlayer.play(server.url("/dash/t.mpd")); // DASH: its manifest's tracks
        assertTrue(pump(() -> rcPlayer.getMediaTracks().contains("\"es\""), 1500, 20));
        // The DASH list no longer holds the SmoothStreaming language, so replacing the source
        // replaced its tracks.
        assertFalse(rcPlayer.getMediaTracks().contains("\"it\""));

        rcPlayer.play(server.url("/hls/t.m3u8")); // HLS: the playlist's segment is fetched
        assertTrue(String.valueOf(server.hits), pump(() -> gets("/hls/seg0.mp3") > 0, 1500, 20));
        // HLS is checked by the segment request and the absence of androidError, not by its
        // tracks.
        assertEquals(-1, at("androidError"));

        rcPlayer.play(server.url("/tone.wav")); // anything else: progressive
        assertTrue(String.valueOf(page), await("playbackFinish"));
        assertEquals(-1, at("androidError"));
    }

    @Test
    public void languagesAndTracksGoToTheSelector() throws Exception {
        rcPlayer.play(server.url("/dash/t.mpd?slng=es&alng=fr"));
        // slng and alng in the URL query set the text and audio preferences as soon as play is
        // called, before anything loads.
        assertEquals("audio [fr] text [es]", languages());
        assertTrue(pump(() -> rcPlayer.getMediaTracks().contains("\"de\""), 1500, 20));
        String tracks = rcPlayer.getMediaTracks();
        // Splitting on "{" and subtracting 1 counts the entries: two audio and two subtitle.
        assertEquals(tracks, 4, tracks.split("\\{").length - 1);
        // Indices are 1000 for audio and 2000 for subtitles, plus 100 for each later group of the
        // same type: en 1000, fr 1100, de 2000, es 2100.
        assertTrue(tracks, tracks.contains("{ \"language\": \"en\", \"index\": 1000, \"type\": \"audio\" }"));
        assertTrue(tracks, tracks.contains("{ \"language\": \"fr\", \"index\": 1100, \"type\": \"audio\" }"));
        assertTrue(tracks, tracks.contains("\"language\": \"de\", \"index\": 2000, \"type\": \"subtitle\""));
        assertTrue(tracks, tracks.contains("\"language\": \"es\", \"index\": 2100, \"type\": \"subtitle\""));
        assertTrue(String.valueOf(server.hits), pump(() -> gets("/dash/es.vtt") > 0, 1500, 20)); // the chosen text track
        // Only the preferred text track is fetched; de.vtt stays untouched until it is chosen.
        assertEquals(0, gets("/dash/de.vtt"));

        rcPlayer.setAudioTrackByIndex(trackIndex(tracks, "en"));
        assertEquals("audio [en] text [es]", languages());
        // Choosing the de subtitle by its index 2000 changes only the text preference and leaves
        // audio at en.
        rcPlayer.setSubtitleTrackByIndex(trackIndex(tracks, "de"));
        assertEquals("audio [en] text [de]", languages());
        assertTrue(String.valueOf(server.hits), pump(() -> gets("/dash/de.vtt") > 0, 1500, 20));
        rcPlayer.setSubtitleTrackByIndex(-1); // no track: the default
        assertEquals("audio [en] text [bg]", languages());
        rcPlayer.setAudioTrackByIndex(4242); // unknown id: the default
        // An unknown audio index resets audio to bg. Text stays bg from the step before.
        assertEquals("audio [bg] text [bg]", languages());
    }

    @Test
    public void errorsReachThePage() throws Exception {
        rcPlayer.play(server.url("/bad.m3u8"));
        assertTrue(String.valueOf(page), await("androidError"));
        // The broken playlist reaches the page as androidError with the data 'Source error'.
        assertTrue(page.get(at("androidError")), page.get(at("androidError")).contains("eventData = 'Source error'"));
        assertFalse(rcPlayer.isPlaying());

        // A server that accepts but never answers: the player stays buffering, and after 6 s the page is told.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            rcPlayer.play("http://127.0.0.1:" + silent.getLocalPort() + "/live.wav");
            // The first pump covers 5 s of clock and must end with no playbackError. The second
            // allows 3 more seconds, in which it must appear.
            assertFalse(pump(() -> at("playbackError") >= 0, 5, 1000));
            assertTrue(String.valueOf(page), pump(() -> at("playbackError") >= 0, 3, 1000));
            assertTrue(page.get(at("playbackError")).contains("eventData = 'unable to start playback'"));
        }
    }

    /**
     * A live WAV on 127.0.0.1: the first request gets 3 s of a long stream and then hangs until
     * the connection drops; later requests get 503.
     */
    private static void serveStallingStream(ServerSocket live, AtomicInteger requests, CountDownLatch drop) {
        new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = live.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                        // Reads and drops the request line and headers up to the blank line, so
                        // the reply is sent only after the whole request arrived.
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                        OutputStream out = s.getOutputStream();
                        if (requests.incrementAndGet() > 1) {
                            out.write(ascii("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\n\r\n"));
                            // continue still leaves the try block, so the 503 socket is closed
                            // before the next accept.
                            continue;
                        }
                        byte[] wav = wav(60000);
                        out.write(ascii("HTTP/1.1 200 OK\r\nContent-Type: audio/wav\r\nContent-Length: " + wav.length + "\r\n\r\n"));
                        // Sends the 44-byte header and 48000 bytes, 3 s at 16000 bytes per second,
                        // of a body whose declared Content-Length is the full 60 s.
                        out.write(wav, 0, 44 + 16 * 3000);
                        out.flush();
                        // Holds the connection open, with no more data, until the test counts down
                        // the latch.
                        drop.await();
                        s.setSoLinger(true, 0); // dropped: the connection is reset, not ended
                    }
                }
            } catch (Exception closed) {
            }
        }).start();
    }

    @Test
    public void stallAfterStartThenDropErrorsAndReconnectReloads() throws Exception {
        try (ServerSocket live = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            AtomicInteger requests = new AtomicInteger();
            CountDownLatch drop = new CountDownLatch(1);
            serveStallingStream(live, requests, drop);
            rcPlayer.play("http://127.0.0.1:" + live.getLocalPort() + "/live.wav");
            assertTrue(String.valueOf(page), await("playbackStart"));
            // The 3 s of data run out, and the stall after playback started reaches the page as
            // bufferEmpty.
            assertTrue(String.valueOf(page), await("bufferEmpty")); // stalled for 6 s after starting
            assertEquals(-1, at("playbackError")); // it started, so the start timer is off

            drop.countDown(); // the network drops
            // The reset connection reaches the page as androidError.
            assertTrue(String.valueOf(page), await("androidError"));
            int before = requests.get();
            app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // and returns
            // The connectivity broadcast makes the player request the stream again. The count
            // rising is the proof, even though that request is answered 503.
            assertTrue(pump(() -> requests.get() > before, 50, 20));
        }
    }

    @Test
    public void connectivityReloadsAPausedSource() throws Exception {
        // The manifest is fetched once here; loads below records how many times so far.
        rcPlayer.play(server.url("/dash/t.mpd")); // 2 s on the player's own clock
        assertTrue(String.valueOf(page), await("playbackStart"));
        int loads = gets("/dash/t.mpd");
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app.activity.sendBroadcast(change); // playing: nothing to reload
        // Always runs all 5 rounds, so a reload would have had time to happen before the count is
        // compared.
        pump(() -> false, 5, 20);
        assertEquals(loads, gets("/dash/t.mpd"));

        rcPlayer.pause();
        assertFalse(rcPlayer.isPlaying());
        app.activity.sendBroadcast(change);
        // Once paused, the same broadcast fetches the manifest again and playback resumes.
        assertTrue(String.valueOf(server.hits), pump(() -> gets("/dash/t.mpd") > loads, 50, 20));
        assertTrue(rcPlayer.isPlaying());
    }
}
