/*
 * Checks that rcPlayer.sendEventInfo posts TV recommendation notifications through the
 * RecommendationNotifier kept in a static DeviceUtils field, when the live_tv system feature is
 * on. setUp clears that field and enables the feature before starting the harness, so each test
 * begins with no notifier and its ids start at 1. Posting runs on another thread, so tests poll
 * either the notifier's movies until each has a non-negative id, or the shadow
 * NotificationManager. One test answers a channel logo over a raw loopback socket, holding the
 * first entry mid-post while a second arrives.
 */
package rc.webtvapp.rconsulting.bg.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brasano.webview.javascript.PlayerBridge;
import com.brasano.webview.recommendation.Movie;
import com.brasano.webview.recommendation.RecommendationNotifier;
import com.brasano.webview.util.DeviceUtils;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** rcPlayer.sendEventInfo posts TV recommendations on Android TV (live_tv). */
@RunWith(RobolectricTestRunner.class)
public class RecommendationTest {
    private PlayerBridge rcPlayer;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Clearing the field first lets the first accepted event in this test create a fresh
        // notifier with a fresh counter.
        setNotifier(null);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature("android.software.live_tv", true);
        rcPlayer = AppHarness.startWithPage().js("rcPlayer");
        // The shadow keeps posted notifications by id and drops cancelled ones, which is what size
        // and getNotification report.
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        // Cleared again so that later test classes in the same process do not inherit this
        // notifier.
        setNotifier(null);
        AppHarness.reset();
    }

    /** DeviceUtils keeps its notifier (and its counter) for the whole process. */
    private static void setNotifier(RecommendationNotifier notifier) throws Exception {
        // The field is static, so null is passed as the target object.
        handler().set(null, notifier);
    }

    private static RecommendationNotifier notifier() throws Exception {
        return (RecommendationNotifier) handler().get(null);
    }

    private static Field handler() throws Exception {
        Field f = DeviceUtils.class.getDeclaredField("recommendationHandler");
        f.setAccessible(true);
        return f;
    }

    /** Posting runs on its own thread; wait (bounded) until every kept entry has been posted. */
    private void sendAndWait(String json) throws Exception {
        rcPlayer.sendEventInfo(json);
        // 500 rounds of 10 ms bound the wait to about five seconds. An empty movies list counts as
        // posted at once.
        for (int i = 0; i < 500; i++) {
            boolean posted = true;
            for (Movie movie : notifier().movies) {
                posted &= movie.getNotificationId() >= 0;
            }
            if (posted) return;
            Thread.sleep(10);
        }
        throw new AssertionError("not posted: " + json);
    }

    private static Intent contentIntent(Notification notification) {
        // The test takes the last of the saved intents as the one the notification opens.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void eventInfoPostsRecommendationThatOpensTheCommand() throws Exception {
        sendAndWait("{\"eventTitle\":\"Evening news\",\"eventDescr\":\"Live from the studio\",\"command\":\"play-vod:{ 'id':'12' }\"}");

        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(1);
        assertEquals("Evening news", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Live from the studio", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = contentIntent(notification);
        // Tapping opens MainActivity, carrying the event's command in the "message" extra.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("play-vod:{ 'id':'12' }", intent.getStringExtra("message"));
    }

    @Test
    public void fifthRecommendationCancelsTheOldest() throws Exception {
        // Five entries are sent one at a time, and each is posted before the next, so they take
        // ids 1 to 5.
        for (int i = 1; i <= 5; i++) {
            sendAndWait("{\"eventTitle\":\"Show " + i + "\",\"command\":\"c" + i + "\"}");
        }

        // Posting the fifth cancels id 1, leaving four, ids 2 to 5.
        assertNull(notifications.getNotification(1));
        for (int id = 2; id <= 5; id++) {
            assertEquals("Show " + id, notifications.getNotification(id).extras.getString(Notification.EXTRA_TITLE));
            assertEquals("c" + id, contentIntent(notifications.getNotification(id)).getStringExtra("message"));
        }
        assertEquals(4, notifications.size());
    }

    /** Answers a logo request with a small PNG. */
    private static void answerLogo(Socket socket) throws Exception {
        try (Socket s = socket) {
            BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
            // Reads request lines up to the blank line that ends the headers, so the reply is only
            // written once the whole request has arrived.
            while (!request.readLine().isEmpty()) {
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            // HTTP/1.0 with a Content-Length and an 8x8 PNG; closing the socket ends the response.
            s.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Length: " + png.size() + "\r\n\r\n").getBytes());
            png.writeTo(s.getOutputStream());
        }
    }

    @Test
    public void entryStillPostingKeepsItsOwnId() throws Exception {
        try (ServerSocket logos = new ServerSocket(0, 4, InetAddress.getLoopbackAddress())) {
            String logo = "http://127.0.0.1:" + logos.getLocalPort() + "/logo.png";
            rcPlayer.sendEventInfo("{\"eventTitle\":\"First\",\"channelLogo\":\"" + logo + "\"}");
            // accept blocks until the first entry opens its logo connection, so that entry is
            // still unposted when the second one is sent.
            Socket first = logos.accept(); // the first entry waits for its logo
            rcPlayer.sendEventInfo("{\"eventTitle\":\"Second\"}");
            // Waits up to about five seconds for the second entry to appear under id 2 while the
            // first is still held.
            for (int i = 0; i < 500 && notifications.getNotification(2) == null; i++) {
                Thread.sleep(10);
            }
            answerLogo(first);
            // The first entry may fetch its logo a second time or not at all. Timing out after two
            // seconds counts as already loaded.
            logos.setSoTimeout(2000);
            try {
                answerLogo(logos.accept()); // the first entry again, still unshown when the second came
            } catch (SocketTimeoutException logoAlreadyLoaded) {
            }
            // Gives the first entry time to finish posting before the ids are checked.
            Thread.sleep(500);
        }
        // The first entry keeps id 1 even though the second was shown before it.
        assertEquals("First", notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Second", notifications.getNotification(2).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tvEventWithoutCommandPlaysItsChannel() throws Exception {
        sendAndWait("{\"eventTitle\":\"Match\",\"eventType\":\"tv\",\"channelTag\":\"sport1\"}");

        // Without a command, a "tv" event gets a play-channel command built from its channelTag.
        assertEquals("play-channel:{ 'channelTag':'sport1' }", contentIntent(notifications.getNotification(1)).getStringExtra("message"));
    }

    @Test
    public void nothingPostedWithoutLiveTvOrOnBadJson() throws Exception {
        String event = "{\"eventTitle\":\"Show\",\"command\":\"c\"}";
        // Malformed JSON is dropped before any notifier is created.
        rcPlayer.sendEventInfo("{\"eventTitle\":");
        assertNull(notifier());

        // With live_tv off, even a valid event creates no notifier and posts nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.software.live_tv", false);
        rcPlayer.sendEventInfo(event);
        assertNull(notifier());
        assertEquals(0, notifications.size());
    }
}
