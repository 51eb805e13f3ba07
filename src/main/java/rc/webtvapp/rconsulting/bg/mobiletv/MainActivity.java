/*
 * Hosts the portal's WebView as the app's one screen and joins it to native parts. The native
 * player goes in as rcPlayer and Cast as rcCast. Firebase token and notification broadcasts are
 * passed into page script. In onCreate, the shared DeviceUtils fields are assigned before
 * configureApp and PlayerManager run. The Cast button is handed to CastManager before the
 * CastController is built. onPause and onResume pair the network receiver, the player and Cast
 * suspend/resume, and onDestroy detaches the broadcast receivers and the Cast listener before
 * tearing down the player and WebView.
 */
package rc.webtvapp.rconsulting.bg.mobiletv;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.session.MediaSession;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;

import cast.companion.lib.remote.media.video.manager.CastManager;

import com.brasano.webview.BroadcastListeners.NetworkChangeReceiver;
import com.brasano.webview.commandsReceiver;
import com.brasano.webview.dvb.PlayerManager;
import com.brasano.webview.javascript.PlayerBridge;
import com.brasano.webview.javascript.RcWebViewWrapper;
import com.brasano.webview.javascript.ScriptBridge;
import com.brasano.webview.log.Logger;
import com.brasano.webview.util.DeviceUtils;
import com.brasano.webview.util.TvChannel;

import org.json.JSONObject;

import nwu.webtvapp.rconsulting.bg.mobiletv.R;

public class MainActivity extends AppCompatActivity {
    private static String clientName = "@string/client_name";
    private final String tag = MainActivity.class.getSimpleName();
    private MediaRouteButton mediaRouteButton;
    private RcWebViewWrapper webController;
    private PlayerBridge playerInterface;
    private CastJsInterface castInterface;
    private CastController castController;
    private NetworkChangeReceiver networkReceiver;
    private IntentFilter intentFilter;
    private OrientationEventListener orientationListener;
    /**
     * Set only when every earlier step in onPause succeeds; onResume calls start only when it is
     * set, so the first resume after onCreate does not.
     */
    private boolean wasPaused = false;
    /**
     * Receives the token broadcast sent by MyFirebaseMessagingService.onNewToken and hands it to
     * the page's iptv.metrics.setNotificationDeviceId; a broadcast without a token is ignored.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String token = intent.getStringExtra("token");
            final WebView webView = ((WebView)MainActivity.this.findViewById(R.id.webview));
            if (token != null) {
                Logger.getInstance().debug(tag, "Send Notification Token to Client App");
                final String script = String.format("javascript:iptv.metrics.setNotificationDeviceId('%s');", token);
                // post queues the script onto the WebView's UI thread, where loadUrl must run.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                            webView.loadUrl(script);
                    }
                });
            }
        }
    };
    /**
     * Receives the notification JSON built by MyFirebaseMessagingService and shows it through the
     * page's iptv.metrics.showNotificationMessage.
     */
    BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String payload = intent.getStringExtra("payload");
            final WebView webView = ((WebView)MainActivity.this.findViewById(R.id.webview));
            if (payload != null) {
                Logger.getInstance().debug(tag, "Send Notification Message to Client App");
                // The payload is passed as a quoted JavaScript string literal
                final String script = String.format("javascript:iptv.metrics.showNotificationMessage(JSON.parse(%s));", JSONObject.quote(payload));
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(script);
                    }
                });
            }
        }
    };

    /**
     * Sets the DeviceUtils flags, with DVB active from API 26, and returns the provider id used by
     * PlayerManager.createPlayer; as written the result is always 1.
     */
    private int configureApp(){
        DeviceUtils.exoPlayerOnly = true;
        DeviceUtils.rcPlayerOnly = false;
        DeviceUtils.dvbEnabled = true;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            DeviceUtils.dvbEnabled = false;
        }
        int result = 1; //Default value
        // The channel list is loaded only when DVB stays on, which happens before
        // PlayerManager.createPlayer in onCreate.
        if(DeviceUtils.dvbEnabled) {
            TvChannel.loadChannels(getApplicationContext());
        }
        return result;
    }

    @Override
    public void onBackPressed(){
        // The wrapper gets the on_back_pressed text; only when it returns true does the activity
        // take the default back action, otherwise the page handles it.
        if(webController.handleBackPress(getString(R.string.on_back_pressed)))
            super.onBackPressed();
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.sendTelemetry(this,"https://m.portal.example/bb/android/log.aspx",
                clientName + ".mobile");
        DeviceUtils.logInfo("https://m.portal.example");
        Logger.enabled = true;
        setContentView(R.layout.activity_main);
        // The same filter is reused by each onResume to register networkReceiver.
        intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Splash Screen show loadingView
        final RelativeLayout loadingView = (RelativeLayout) this.findViewById(R.id.loadingView);
        loadingView.setVisibility(View.VISIBLE);
        // Before Lollipop, WebView cookies are synced through CookieSyncManager; onPause stops and
        // onResume restarts that sync.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().startSync();
            CookieSyncManager.getInstance().sync();
        }
        final ViewGroup parent = (ViewGroup) findViewById(R.id.background);
        PlayerManager.reset();
        final WebView webView = (WebView) this.findViewById(R.id.webview);
        webController = new RcWebViewWrapper(webView,getWindow(),"https://m.portal.example",this,loadingView, "mobile");
        DeviceUtils.setViewProvider(webController);
        webController.init((FrameLayout) findViewById(R.id.target_view),(FrameLayout)findViewById(R.id.main_content));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.requestFocus();
        ScriptBridge scriptBridge = new ScriptBridge(webView);
        // These static fields are set before configureApp and PlayerManager.init run below.
        DeviceUtils.activity = this;
        DeviceUtils.activityClass = MainActivity.class;
        DeviceUtils.mediaSession = new MediaSession(this, tag);
        DeviceUtils.commandReceiver = new commandsReceiver();
        commandsReceiver.webViewBridge = scriptBridge;
        int providerId = configureApp();
        PlayerManager.init(this,parent,scriptBridge);
        // configureApp returns 1, so the player is always created with provider id 1.
        PlayerManager.createPlayer(providerId);
        playerInterface = new PlayerBridge(this,scriptBridge,parent);
        webView.addJavascriptInterface(playerInterface,"rcPlayer");

        mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        // The button reaches CastManager first; CastController then sets its visibility from
        // current Cast availability.
        CastManager.getInstance().setMediaRouteButton(mediaRouteButton);

        castController = new CastController(this, mediaRouteButton);
        castInterface = new CastJsInterface(castController);
        webView.addJavascriptInterface(castInterface,"rcCast");

        networkReceiver = new NetworkChangeReceiver(scriptBridge);
        webController.setPageListener(scriptBridge);
        // The player gets connectivity changes only if it implements ConnectivityListener;
        // otherwise the receiver reports to the script bridge alone.
        if(PlayerManager.getPlayer() instanceof NetworkChangeReceiver.ConnectivityListener)
            networkReceiver.setListener((NetworkChangeReceiver.ConnectivityListener)PlayerManager.getPlayer());
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }else {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        boolean isLargeScreen = RcWebViewWrapper.isLargeScreen(this.getApplicationContext());
        // Large screens start with the manifest orientation and switch to sensor rotation on the
        // first near-landscape reading.
        if(isLargeScreen) {
            orientationListener = new OrientationEventListener(getApplicationContext()) {
                @Override
                public void onOrientationChanged(int orientation) {

                    // Matches readings from 61 to 119 and from 241 to 299 degrees, e.g. 90
                    // switches while 45 or 180 do nothing; the listener then disables itself, so
                    // the switch happens once.
                    if(((orientation > 60 && orientation < 120) || (orientation > 240 && orientation < 300))
                            ) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        orientationListener.disable();
                    }
                }
            };
            orientationListener.enable();
        }

        // The action names must match the ones MyFirebaseMessagingService broadcasts; these
        // receivers are removed in onDestroy.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(tokenReceiver, new IntentFilter("firebaseTokenReceiver"));
        lbm.registerReceiver(messageReceiver, new IntentFilter("notificationMessageReceiver"));
    }

    @Override
    protected void onDestroy() {
        try {
            // Each receiver is nulled after unregistering, so a repeated onDestroy skips it.
            if (tokenReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
                tokenReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (messageReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
                messageReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Detaches the Cast listener so events no longer reach this destroyed activity.
        castController.release();
        // The orientation listener stops itself only once the device is tilted near landscape
        if (orientationListener != null) {
            orientationListener.disable();
        }

        super.onDestroy();
        // Player release (onDestroy) and WebView teardown share one try, so an exception from
        // the release also skips webController.onDestroy().
        try {
            PlayerManager.getPlayer().onDestroy();
            webController.onDestroy();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All steps share one try. If an early step throws, e.g. webController.onStop, the
        // receiver stays registered, wasPaused stays false and Cast is not suspended.
        try {
            webController.onStop();
            PlayerManager.getPlayer().pause();
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().stopSync();
            }
            unregisterReceiver(networkReceiver);
            wasPaused = true;
            CastManager.getInstance().suspend();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a completed onPause leads to a restart; after onCreate, onResume skips start.
        if(wasPaused) {
            PlayerManager.getPlayer().start();
            wasPaused=false;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().startSync();
        }
        webController.onStart();
        // Registered on every resume and removed in onPause, so the receiver is only active while
        // the activity is in the foreground.
        registerReceiver(networkReceiver,intentFilter);
        // Cast is resumed before the routes are refreshed, mirroring the suspend in onPause.
        CastManager.getInstance().resume();
        CastManager.getInstance().refreshRoutes();
    }
}
