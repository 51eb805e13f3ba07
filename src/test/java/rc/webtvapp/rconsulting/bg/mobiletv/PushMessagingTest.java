package rc.webtvapp.rconsulting.bg.mobiletv;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The test plays the host's part (the push server can't be had): FirebaseApp comes up as
 * FirebaseInitProvider brings it up, and messages and tokens are delivered to the declared service.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {
    private AppHarness app;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        // FirebaseInstanceId keeps its token store static, bound to the first test's Application.
        Field store = FirebaseInstanceId.class.getDeclaredField("store");
        store.setAccessible(true);
        store.set(null, null);
        app = AppHarness.startWithPage();
        // Robolectric runs no manifest providers; this is what FirebaseInitProvider does.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        AppHarness.idle();
        FirebaseApp.clearInstancesForTest();
        AppHarness.reset();
    }

    /** As the platform delivers it: gcm.n.e=1 marks a notification message. */
    private static RemoteMessage message(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        bundle.putString("channel", "7");
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void notificationMessageReachesPageAndDataOnlySendsNothing() {
        service.onMessageReceived(message("Hi", "New \"show\""));
        String expected = "javascript:iptv.metrics.showNotificationMessage(JSON.parse("
                + "\"{\\\"notification\\\":{\\\"title\\\":\\\"Hi\\\",\\\"body\\\":\\\"New \\\\\\\"show\\\\\\\"\\\"}}\"));";
        assertEquals(expected, app.lastLoaded());

        service.onMessageReceived(message(null, null));
        assertEquals(expected, app.lastLoaded());
    }

    @Test
    public void newTokenReachesPage() {
        service.onNewToken("tok-42");
        assertEquals("javascript:iptv.metrics.setNotificationDeviceId('tok-42');", app.lastLoaded());
    }

    @Test
    public void getFirebaseDeviceTokenAnswersFromInstanceId() {
        CastJsInterface rcCast = app.js("rcCast");
        // No token yet: FirebaseInstanceId answers null at once (and syncs in the background).
        assertEquals(null, rcCast.getFirebaseDeviceToken());
        // A token FirebaseInstanceId holds for the default sender ("|T|sender|*" in its store).
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .edit().putString("|T|1234567890|*", "stored-token").commit();
        assertEquals("stored-token", rcCast.getFirebaseDeviceToken());
    }
}
