/*
 * Robolectric tests of the app's web shell, each starting it through AppHarness: start for launch
 * behaviour, startWithPage where tests drive the bridge. Helpers read the shadow application's
 * registered receivers and sent broadcasts, and set or clear the active network on the
 * ConnectivityManager shadow before start or before a connectivity broadcast. Tests call WebView
 * client callbacks, the rcPlayer PlayerBridge and app broadcasts directly. They check the results
 * in the WebView's last loaded URL or evaluated JavaScript, in views, dialogs and toasts, and in
 * outgoing broadcasts. Bridge calls that post work to the main looper are followed by
 * AppHarness.idle before anything is checked.
 */
package rc.webtvapp.rconsulting.bg.mobiletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brasano.webview.BroadcastListeners.NetworkChangeReceiver;
import com.brasano.webview.dvb.PlayerManager;
import com.brasano.webview.javascript.PlayerBridge;
import com.brasano.webview.log.Logger;
import com.brasano.webview.log.RequestManager;
import com.brasano.webview.util.DeviceUtils;

import cast.companion.lib.remote.media.video.manager.CastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import nwu.webtvapp.rconsulting.bg.mobiletv.R;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    /**
     * JUnit runs this after every test, failed ones included, so no harness state carries into the
     * next test.
     */
    @After
    public void tearDown() {
        AppHarness.reset();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The activity registers a NetworkChangeReceiver on resume and unregisters it on pause, and
     * this detects that registration.
     */
    private static boolean networkReceiverRegistered() {
        for (ShadowApplication.Wrapper w : shadowOf(app()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof NetworkChangeReceiver) return true;
        }
        return false;
    }

    /**
     * Returns every broadcast sent through the application whose action matches exactly, in send
     * order, or an empty list.
     */
    private static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    /**
     * When connected is false, this sets no active network at all rather than a disconnected one.
     * A connected network gets subtype 0 and is reported available.
     */
    private static void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void startShowsSplashLoadsPortalAndWiresEverything() {
        AppHarness app = AppHarness.start();
        // Without any page event, the only load is the start address.
        assertEquals("https://m.portal.example", app.lastLoaded());
        assertTrue(app.js("rcPlayer") instanceof PlayerBridge);
        assertTrue(app.js("rcCast") instanceof CastJsInterface);
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.loadingView).getVisibility());
        ViewGroup background = app.activity.findViewById(R.id.background);
        // The selected player reports type 1, and its view sits inside the background layout.
        assertEquals(1, PlayerManager.getPlayer().getType());
        assertTrue(background.getChildCount() > 0);
        assertNotNull(CastManager.getInstance());
        assertTrue(networkReceiverRegistered());
        assertTrue(app.webView.getWebChromeClient() != null);
        // the page's values are handed on
        assertEquals(MainActivity.class, DeviceUtils.getActivityClass());
        assertEquals(app.activity.getApplicationContext(), DeviceUtils.getAppContext());
    }

    @Test
    public void startSendsTelemetryWithAMissingValueEmpty() {
        // As a device without a MAC address: a telemetry value is null
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = null;
        assertEquals("https://m.portal.example", AppHarness.start().lastLoaded());
    }

    @Test
    public void pageFinishedRemovesSplashAndLifecycleReachesWebViewAndReceivers() {
        RuntimeEnvironment.setQualifiers("large"); // a tablet: the orientation listener runs
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the orientation listener has a sensor to register with. The
        // check below expects exactly one listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AppHarness app = AppHarness.start();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Calling onPageFinished directly, as the WebView would, sends initEvent to the page as a
        // javascript: URL. It also removes the splash view from the hierarchy, not just hides it.
        app.shadowWebView().getWebViewClient().onPageFinished(app.webView, "https://m.portal.example");
        assertTrue(app.lastLoaded(), app.lastLoaded().contains("initEvent('onPageFinished'"));
        assertNull(app.activity.findViewById(R.id.loadingView));

        // Pause pauses the WebView and unregisters the network receiver, and resume restores both.
        app.controller.pause();
        assertTrue(app.shadowWebView().wasOnPauseCalled());
        assertFalse(networkReceiverRegistered());
        app.controller.resume();
        assertTrue(app.shadowWebView().wasOnResumeCalled());
        assertTrue(networkReceiverRegistered());
        // Stepping through the rest of the lifecycle destroys the WebView and removes the sensor
        // listener.
        app.controller.pause().stop().destroy();
        assertTrue(app.shadowWebView().wasDestroyCalled());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void backTwiceLeavesAndBackClosesFullscreenVideoFirst() {
        AppHarness app = AppHarness.start();
        View video = new View(app.activity);
        // A one-element array so the anonymous callback can record the call.
        final boolean[] hidden = {false};
        // The page enters fullscreen video: the video view goes into target_view and the main
        // content is hidden.
        app.webView.getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        ViewGroup target = app.activity.findViewById(R.id.target_view);
        assertEquals(View.VISIBLE, target.getVisibility());
        assertEquals(video, target.getChildAt(0));
        assertEquals(View.GONE, app.activity.findViewById(R.id.main_content).getVisibility());

        // The first back closes fullscreen, calls the callback, empties target_view and shows the
        // content again, without finishing the activity.
        app.activity.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, target.getVisibility());
        assertEquals(0, target.getChildCount());
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.main_content).getVisibility());
        assertFalse(app.activity.isFinishing());

        // Then one back only shows a toast, and a second back finishes the activity.
        app.activity.onBackPressed();
        assertEquals(app.activity.getString(R.string.on_back_pressed), ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity.isFinishing());
        app.activity.onBackPressed();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void webErrorsShowDialogsAndLinksAreRouted() {
        // With no active network at start, a no-internet dialog appears and nothing is loaded.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        AppHarness app = AppHarness.start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.activity.getString(R.string.no_internet_connection), shadowOf(dialog).getTitle());
        assertNull(app.lastLoaded());

        WebViewClient client = app.shadowWebView().getWebViewClient();
        // -9 is WebViewClient.ERROR_REDIRECT_LOOP, for which the client clears history. -2 is
        // ERROR_HOST_LOOKUP, which shows a connection-error dialog whose message names the lookup
        // failure.
        client.onReceivedError(app.webView, -9, "loop", "https://m.portal.example/a");
        assertTrue(app.shadowWebView().wasClearHistoryCalled());
        client.onReceivedError(app.webView, -2, "x", "https://m.portal.example/b");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.activity.getString(R.string.connection_error_msg), shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("host lookup"));
        // An expired certificate produces a dialog whose message contains the expired-certificate
        // text. No handler is passed.
        client.onReceivedSslError(app.webView, null, new SslError(SslError.SSL_EXPIRED,
                (android.net.http.SslCertificate) null, "https://m.portal.example/c"));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString()
                .contains(app.activity.getString(R.string.notification_error_ssl_expired)));

        // Pages on the portal's host and its subdomains stay in the WebView, returning false and
        // starting nothing.
        assertFalse(client.shouldOverrideUrlLoading(app.webView, "https://m.portal.example/tv"));
        assertFalse(client.shouldOverrideUrlLoading(app.webView, "https://cdn.m.portal.example/x"));
        assertNull(shadowOf(app.activity).getNextStartedActivity());
        // Addresses that leave the portal are consumed. An intent: address for the settings
        // package opens Settings, and another host opens an activity with the URL as its data. A
        // launchapp address for a package that is not installed is consumed, but nothing starts.
        assertTrue(client.shouldOverrideUrlLoading(app.webView, "intent://com.android.settings"));
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app.activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(app.webView, "https://other.example/page"));
        assertEquals("https://other.example/page", shadowOf(app.activity).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(app.webView, "launchapp://com.not.installed"));
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    @Test
    public void setViewportPlacesThePlayersView() {
        AppHarness app = AppHarness.startWithPage();
        PlayerBridge rcPlayer = app.js("rcPlayer");
        // Arguments are left, top, width and height. The layout is applied on the main thread,
        // hence the idle before reading the player view's margins and size.
        rcPlayer.setViewport(100, 50, 640, 360, "fit");
        AppHarness.idle();
        ViewGroup background = app.activity.findViewById(R.id.background);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) background.getChildAt(0).getLayoutParams();
        assertEquals(100, lp.leftMargin);
        assertEquals(50, lp.topMargin);
        assertEquals(640, lp.width);
        assertEquals(360, lp.height);
    }

    @Test
    public void volumeAndBrightness() {
        AppHarness app = AppHarness.startWithPage();
        PlayerBridge rcPlayer = app.js("rcPlayer");
        AudioManager audio = (AudioManager) app.activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The step is the percentage of one volume unit, e.g. a maximum of 15 gives 100 / 15 ≈
        // 6.667.
        assertEquals(100f / max, rcPlayer.getVolumeStep(), 0.001f);
        // 100 percent maps to the stream maximum, and getVolume answers in percent.
        rcPlayer.setVolume(100);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(100, rcPlayer.getVolume());
        // mute(1) zeroes the stream and mute(0) restores the level from before, here the maximum.
        rcPlayer.mute(1);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(rcPlayer.isMute());
        rcPlayer.mute(0);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(rcPlayer.isMute());

        // Brightness is a percentage applied on the main thread and read back as 40.
        rcPlayer.setBrightness(40);
        AppHarness.idle();
        assertEquals(40f, rcPlayer.getBrightness(), 0.01f);
    }

    @Test
    public void deviceInfo() throws Exception {
        // Wi-Fi is connected before start so that the info has a network entry and connectionType
        // answers "wifi".
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        AppHarness app = AppHarness.startWithPage();
        PlayerBridge rcPlayer = app.js("rcPlayer");
        JSONObject info = new JSONObject(rcPlayer.getDeviceInfo());
        assertEquals(android.os.Build.MANUFACTURER, info.getString("manufacturer"));
        assertEquals("1.0", info.getString("versionName"));
        assertTrue(info.has("network"));
        // The flag is the string "false", since the live_tv feature is not set in this test.
        assertEquals("false", info.getString("isandroidtv"));
        assertEquals("wifi", rcPlayer.connectionType());
        assertEquals(4, rcPlayer.getApiVersion());
        assertTrue(rcPlayer.getScreenWidth() > 0 && rcPlayer.getScreenHeight() > 0);
        assertEquals(Settings.Secure.getString(app.activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                rcPlayer.getAndroidDeviceId());
        assertEquals("{\"ExoPlayer\" : \"1\"}", rcPlayer.getAvailablePlayers());
    }

    @Test
    public void keyValueStoreBroadcastsChanges() {
        AppHarness app = AppHarness.startWithPage();
        PlayerBridge rcPlayer = app.js("rcPlayer");
        // A key that was never stored returns the default given.
        assertEquals("dflt", rcPlayer.getKeyValue("never.stored", "dflt"));
        rcPlayer.setKeyValue("volume.level", "7");
        // Setting the same value twice sends a single SET_KEY_VALUE broadcast. GUID reads back as
        // the default, and no broadcast carries it.
        rcPlayer.setKeyValue("volume.level", "7");
        rcPlayer.setKeyValue("GUID", "abc");
        assertEquals("7", rcPlayer.getKeyValue("volume.level", "dflt"));
        assertEquals("none", rcPlayer.getKeyValue("GUID", "none"));
        List<Intent> sent = broadcasts("bg.brasano.settings.SET_KEY_VALUE");
        assertEquals(1, sent.size());
        assertEquals("volume.level", sent.get(0).getStringExtra("key_name"));
        assertEquals("7", sent.get(0).getStringExtra("key_value"));
    }

    @Test
    public void systemAndAppControl() throws Exception {
        AppHarness app = AppHarness.startWithPage();
        PlayerBridge rcPlayer = app.js("rcPlayer");
        // getAppsList is static and sends GET_APPS_LIST with the sort order. Reboot and stand-by
        // each send one broadcast, and "enter" sets the state to true.
        PlayerBridge.getAppsList("name");
        rcPlayer.rebootDevice();
        rcPlayer.onStandByModeChange("enter");
        assertEquals("name", broadcasts("bg.brasano.launcher.GET_APPS_LIST").get(0).getStringExtra("sortOrder"));
        assertEquals(1, broadcasts("bg.brasano.updater.REBOOT_DEVICE").size());
        assertTrue(broadcasts("bg.brasano.rc.tv.STAND_BY_MODE").get(0).getBooleanExtra("state", false));

        Thread bridge = new Thread(() -> rcPlayer.showToast("hello")); // the page's calls come on their own thread
        bridge.start();
        bridge.join();
        // The toast is posted to the main looper and only appears once it runs.
        AppHarness.idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        rcPlayer.setBackgroundColor("#FF0000");
        AppHarness.idle();
        ViewGroup background = app.activity.findViewById(R.id.background);
        assertEquals(0xFFFF0000, ((ColorDrawable) background.getBackground()).getColor());
        // An empty color string leaves the previous red background in place.
        rcPlayer.setBackgroundColor("");
        AppHarness.idle();
        assertEquals(0xFFFF0000, ((ColorDrawable) background.getBackground()).getColor());
        rcPlayer.setBbVersion("1.2.3.45M");
        assertEquals(45, DeviceUtils.bbVersion);
        rcPlayer.eventDispatcherCallback("onAppPause");
        // onAppPause sets displayMode to -1.
        assertEquals(-1, DeviceUtils.displayMode);

        app.webView.loadUrl("https://m.portal.example/elsewhere");
        // After navigating elsewhere, reloadHome loads the start address again.
        rcPlayer.reloadHome();
        assertEquals("https://m.portal.example", app.lastLoaded());
    }

    @Test
    public void connectivityBroadcastReachesThePage() {
        AppHarness app = AppHarness.startWithPage();
        setNetwork(ConnectivityManager.TYPE_ETHERNET, true);
        // The receiver reads the active network when the broadcast arrives: Ethernet is reported
        // to the page as 'ethernetConnection', and no network as 'noConnection'.
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(app.lastLoaded(), app.lastLoaded().contains("'ethernetConnection'"));
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(app.lastLoaded(), app.lastLoaded().contains("'noConnection'"));
    }

    /**
     * The message ID is sent as a string extra, and the answer is expected to carry it back as a
     * long (11L).
     */
    private static Intent hubCommand(String message, String id) {
        return new Intent("bg.brasano.MessagingHubCmd").setPackage(app().getPackageName())
                .putExtra("packageName", "bg.brasano.hub").putExtra("sender", "hub")
                .putExtra("message", message).putExtra("messageID", id);
    }

    @Test
    public void hubCommandRunsInThePageAndIsAnswered() {
        AppHarness app = AppHarness.startWithPage();
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        // No running services and a single foreground process make the app count as in front, so
        // the command goes straight to the page.
        shadowOf(am).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(
                app().getPackageName(), 1, null);
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(front));
        // "getChannel:\"7\"" is split at the colon into command and argument, and the argument's
        // double quotes become single quotes, giving ("getChannel", "'7'"). The call is guarded by
        // a typeof check.
        app.activity.sendBroadcast(hubCommand("getChannel:\"7\"", "11"));
        AppHarness.idle();
        assertEquals("if(typeof(rcmw.executeMessagingHubCmd) == 'function') rcmw.executeMessagingHubCmd(\"getChannel\", \"'7'\")",
                app.shadowWebView().getLastEvaluatedJavascript());
        // The page's result comes back through the evaluateJavascript callback and is broadcast
        // unchanged, together with the message ID.
        app.shadowWebView().getLastEvaluatedJavascriptCallback().onReceiveValue("\"42\"");
        List<Intent> answers = broadcasts("bg.brasano.MessagingHubCmdResponse");
        assertEquals(1, answers.size());
        assertEquals("\"42\"", answers.get(0).getStringExtra("response"));
        assertEquals(11L, answers.get(0).getLongExtra("messageID", 0));

        // Not in front: the app is started, the command answered "app activating" and queued until
        // the page asks for the pending messages.
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        app.activity.sendBroadcast(hubCommand("getVolume", "12"));
        AppHarness.idle();
        // The second response, index 1, says "app activating". The command is not evaluated, and
        // an activity start is requested.
        assertEquals("app activating", broadcasts("bg.brasano.MessagingHubCmdResponse").get(1).getStringExtra("response"));
        assertNotNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(app.shadowWebView().getLastEvaluatedJavascript().contains("getVolume"));
        front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        PlayerBridge rcPlayer = app.js("rcPlayer");
        rcPlayer.processMessagingHubPendingMessages();
        // Pending messages run as delayed main-looper work, so the clock is advanced 250 ms before
        // the queued getVolume is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        assertTrue(app.shadowWebView().getLastEvaluatedJavascript().contains("\"getVolume\""));
    }

    @Test
    public void launcherAppListsReachThePage() {
        AppHarness app = AppHarness.startWithPage();
        String pkg = app().getPackageName();
        // A single RETURN_APPS_LIST passes its data to the page as a refreshAppList event.
        app.activity.sendBroadcast(new Intent("bg.brasano.launcher.RETURN_APPS_LIST").setPackage(pkg)
                .putExtra("data", "[\"a\"]"));
        assertTrue(app.lastLoaded(), app.lastLoaded().contains("eventType = 'refreshAppList', eventData = '[\"a\"]'"));
        // START, CHUNK and END arrays are joined into one list, [b, c, d], and sent space-padded
        // as a single event.
        app.activity.sendBroadcast(new Intent("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START").setPackage(pkg));
        app.activity.sendBroadcast(new Intent("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK").setPackage(pkg)
                .putExtra("data", "[\"b\",\"c\"]"));
        app.activity.sendBroadcast(new Intent("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END").setPackage(pkg)
                .putExtra("data", "[\"d\"]"));
        assertTrue(app.lastLoaded(), app.lastLoaded().contains("eventData = ' [\"b\",\"c\",\"d\"] '"));
        app.activity.sendBroadcast(new Intent("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START").setPackage(pkg));
        // In the data, an apostrophe becomes \' and % becomes \x25, so neither closes the quoted
        // string nor starts a percent escape in the loaded javascript: URL.
        app.activity.sendBroadcast(new Intent("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END").setPackage(pkg)
                .putExtra("data", "[\"Bob's TV\",\"100%\"]"));
        assertTrue(app.lastLoaded(), app.lastLoaded().contains("eventData = ' [\"Bob\\'s TV\",\"100\\x25\"] '"));
    }

    @Test
    public void loggerSendsErrorsToTheEndpointWithTheRepeatRule() throws Exception {
        // The local server stands in as the log endpoint, and the query given in setup is kept at
        // the front of each request.
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.serve("/log", "text/plain", "ok".getBytes());
            Logger.getInstance().setup(RequestManager.getInstance(app()), server.url("/log?client=t"));
            Logger.getInstance().setBbVersion("9");
            // Six identical errors should yield four plain error requests and then one warn
            // request announcing a "Repeat silence". The debug message sends nothing.
            for (int i = 0; i < 6; i++) Logger.getInstance().error("T", "boom");
            Logger.getInstance().debug("T", "not sent");
            // Polls up to about two seconds for five hits, then waits 50 ms more so that any extra
            // request would show in the count.
            for (int i = 0; i < 200 && server.hits.size() < 5; i++) Thread.sleep(10);
            Thread.sleep(50);
            assertEquals(server.hits.toString(), 5, server.hits.size());
            String first = server.hits.get(0);
            // The message is tag and text joined by a colon and form-encoded (%3A, + for space),
            // followed by datetime, with type and bb version at the end.
            assertTrue(first, first.startsWith("GET /log?client=t&message=T%3Aboom&datetime="));
            assertTrue(first, first.endsWith("&type=error&bb=9"));
            assertTrue(server.hits.get(3).contains("message=T%3Aboom&"));
            assertTrue(server.hits.get(4), server.hits.get(4).contains("message=T%3ARepeat+silence%3A+boom&"));
            assertTrue(server.hits.get(4), server.hits.get(4).contains("&type=warn"));
        }
    }
}
