/*
 * Static helpers and shared static state for a WebView-based TV app: network and MAC lookups,
 * query-string and JSON building, cookie clearing, broadcasts, telemetry setup, surface clearing,
 * and home-screen recommendations with media-session playback state. Much of it reads public
 * static fields that outside code must set first, above all activity, whose application context
 * getAppContext, hasLiveTv and publishRecommendation use. sendTelemetry gets its MAC through
 * getMacAddress, which shares the formatter used by findAddressByInterface, and then builds its
 * URL with buildQueryString. publishRecommendation and updatePlaybackState both act only on API
 * 23+ devices that report the live TV feature, and they share mediaSession.
 */
package com.brasano.webview.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Pair;
import android.view.Surface;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpClient;
import com.brasano.webview.commandsReceiver;
import com.brasano.webview.javascript.RcWebViewWrapper;
import com.brasano.webview.log.Logger;
import com.brasano.webview.log.RequestManager;
import com.brasano.webview.recommendation.Movie;
import com.brasano.webview.recommendation.RecommendationNotifier;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceUtils {
    public static int displayMode = 0;
    /**
     * Host activity. getAppContext throws while it is null, and hasLiveTv then returns false,
     * which also turns publishRecommendation and updatePlaybackState into no-ops.
     */
    public static Activity activity;
    private static RcWebViewWrapper viewProvider;
    /**
     * Created lazily by the first published recommendation and reused after that, so it keeps the
     * channelId value from that first call.
     */
    private static RecommendationNotifier recommendationHandler;
    private static final String logTag = "g";
    /**
     * Backing map for getHeaders, created on first request, so every caller gets the same mutable
     * instance.
     */
    private static Map<String, String> cache;
    public static Class activityClass;
    /**
     * Target of sendCommand, which must not be called before this is assigned.
     */
    public static commandsReceiver commandReceiver;
    private static String launchingActivityTag = "";
    private static String channelId = "";
    private static Boolean settingsInstalled = false;
    private static String noValue = "no_value";
    static {
        new AsyncHttpClient();
    }
    private static Runnable callback;
    public static boolean exoPlayerOnly = false;
    public static boolean rcPlayerOnly = false;
    public static boolean dvbEnabled = false;
    public static int bbVersion = 0;
    public static String bbVersionName = "";
    /**
     * Shared by publishRecommendation, which passes it along with each card, and by
     * updatePlaybackState, which does nothing while it is null.
     */
    public static MediaSession mediaSession = null;

    public static Context getAppContext() {
        return activity.getApplicationContext();
    }

    // Returns the IPv4 address (or the IPv6 one if there is no IPv4) of the up interface with the given MAC.
    public static String findAddressByInterface(String interfaceName) {
        String result = "";
        String resultIPv6 = "";
        try {
            // MACs are compared in getHardwareAddressString's form: uppercase hex pairs joined by
            // colons. The argument must use that exact case and separator. Interfaces that are
            // down or have no hardware address are skipped.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface current = interfaces.nextElement();
                String mac = getHardwareAddressString(current);
                if (!current.isUp() || mac == null) continue;
                if (mac.equals(interfaceName)) {
                    Enumeration<InetAddress> addrs = current.getInetAddresses();
                    while (addrs.hasMoreElements()) {
                        InetAddress addr = addrs.nextElement();
                        if (!addr.isLoopbackAddress()) {
                            if (addr instanceof Inet6Address) {
                                // If an interface lists several addresses of one family, the last
                                // one listed is kept.
                                resultIPv6 = addr.getHostAddress();
                            }
                            if (addr instanceof Inet4Address) {
                                result = addr.getHostAddress();
                            }
                        }
                    }
                }
            }
            // IPv6 is only a fallback. With no matching interface both strings stay empty, so ""
            // is returned, the same as on SocketException.
            if (result.equals("")) {
                result = resultIPv6;
            }
        }
        catch (SocketException e) {
            return "";
        }
        return result;
    }

    /**
     * Formats the interface's hardware address, or returns null when it has none or reading it
     * throws.
     */
    private static String getHardwareAddressString(NetworkInterface nif) {
        try {
            byte[] byteMac;
            if ((byteMac = nif.getHardwareAddress()) == null) {
                return null;
            }
            StringBuilder macStr = new StringBuilder();
            for (int i = 0; i < byteMac.length; ++i) {
                // %02X prints each byte as two uppercase hex digits and treats negative bytes as
                // unsigned, so {0x0A, (byte)0xB1} gives "0A:B1:" before the trailing colon is
                // removed.
                macStr.append(String.format("%02X:", byteMac[i]));
            }
            // Guards a zero-length address, which then yields "".
            if (macStr.length() > 0) {
                macStr.deleteCharAt(macStr.length() - 1);
            }
            return macStr.toString();
        }
        catch (Exception ex) {
            return null;
        }
    }

    public static String buildQueryString(ArrayList<Pair<String, String>> parameters) {
        // No parameters means no '?' at all, so callers can append the result unconditionally.
        if (parameters == null || parameters.size() == 0) {
            return "";
        }
        StringBuilder str = new StringBuilder();
        str.append('?');
        int n = 0;
        while (n < parameters.size()) {
            Pair<String, String> p = parameters.get(n);
            // Keys and values are URL-encoded with the platform default charset. For example, [(a,
            // "x y"), (b, "1")] gives "?a=x+y&b=1". A missing value, such as no MAC address, is
            // sent empty.
            str.append(String.format("%s=%s", URLEncoder.encode(p.first), URLEncoder.encode(p.second == null ? "" : p.second)));
            // The separator goes only between pairs, never after the last one.
            if (n < parameters.size() - 1) {
                str.append('&');
            }
            ++n;
        }
        return str.toString();
    }

    /**
     * Writes each pair as a quoted key and value, inserted as they are. For example, [(a,1),(b,2)]
     * gives {"a" : "1", "b" : "2"}, and an empty array gives {}. A null value prints as null
     * inside the quotes.
     */
    public static String toJsonString(Pair<String, String>[] parameters) {
        StringBuilder json = new StringBuilder();
        json.append("{");
        if (parameters.length > 0) {
            int n = 0;
            while (n < parameters.length) {
                Pair<String, String> p = parameters[n];
                String name = p.first;
                String value = p.second;
                if (n > 0) {
                    json.append(", ");
                }
                json.append(String.format("\"%s\" : \"%s\"", name, value));
                ++n;
            }
        }
        json.append("}");
        return json.toString();
    }

    /**
     * The status argument is not used: only the stored callback runs, and nothing happens while it
     * is null.
     */
    public static void notifyCallback(int status) {
        if (callback != null) {
            callback.run();
        }
    }

    public static void sendCommand(long delay, String command) {
        // Hands the delay and command to commandReceiver, which must already be set.
        commandReceiver.scheduleProcessing(delay, command);
    }

    public static void clearCookies(Context context) {
        try {
            // From API 22 the CookieManager removes and flushes cookies directly. Older releases
            // need a CookieSyncManager, created for the context and synced around the removal, to
            // persist the change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Logger.getInstance().debug(logTag, "Using ClearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                return;
            }
            Logger.getInstance().debug(logTag, "Using ClearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendBroadcastSafely(Context context, Intent intent, String packageName) {
        // On API 24+ with a non-null context, the intent first goes as explicit copies to matching
        // receivers. The plain implicit broadcast is sent only when none matched. On older
        // releases it is sent directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context != null ? !DeviceUtils.broadcastToReceivers(context, intent, packageName) : true) {
            context.sendBroadcast(intent);
        }
    }

    public static void sendTelemetry(Context context, String url, String client) {
        // A null or empty URL sets up nothing.
        if (url == null || url.isEmpty()) return;
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        String pkgName = appContext.getPackageName();
        ArrayList<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
        parameters.add(new Pair<String, String>("application", context.getApplicationInfo().loadLabel(pm).toString()));
        parameters.add(new Pair<String, String>("client", client));
        // getMacAddress may return null, and buildQueryString then sends mac as an empty value.
        parameters.add(new Pair<String, String>("mac", DeviceUtils.getMacAddress()));
        parameters.add(new Pair<String, String>("model", Build.MODEL));
        parameters.add(new Pair<String, String>("os_version", Build.VERSION.RELEASE));
        parameters.add(new Pair<String, String>("serial", Build.SERIAL));
        // If the app's own package info cannot be found, apk_version_name is left out but
        // telemetry is still set up.
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(pkgName, 0);
            String appVersionName = pkgInfo.versionName;
            parameters.add(new Pair<String, String>("apk_version_name", appVersionName));
        }
        catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            Logger.getInstance().error(logTag, ex.getLocalizedMessage());
        }
        // The built query already starts with '?', so it is simply concatenated onto the base URL.
        url = url + DeviceUtils.buildQueryString(parameters);
        RequestManager req = RequestManager.getInstance(appContext);
        // The full URL and the request manager go to the logger's setup; nothing is sent from this
        // method directly.
        Logger.getInstance().setup(req, url);
    }

    /**
     * Paints the surface opaque black once through a temporary OpenGL ES 2 context. It sets up the
     * display, config, context and window surface, clears and swaps, then destroys them in reverse
     * order so the surface is released again.
     */
    public static void clearSurface(Surface surface) {
        if (surface == null) {
            return;
        }
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(dpy, null);
        int[] configSpec = new int[]{EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested, and the first match is used.
        egl.eglChooseConfig(dpy, configSpec, configs, configs.length, numConfigs);
        EGLConfig config = configs[0];
        int[] contextSpec = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
        EGLContext context = egl.eglCreateContext(dpy, config, EGL10.EGL_NO_CONTEXT, contextSpec);
        int[] surfaceSpec = new int[]{EGL10.EGL_NONE};
        EGLSurface eglSurface = egl.eglCreateWindowSurface(dpy, config, surface, surfaceSpec);
        egl.eglMakeCurrent(dpy, eglSurface, eglSurface, context);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        egl.eglSwapBuffers(dpy, eglSurface);
        egl.eglDestroySurface(dpy, eglSurface);
        egl.eglMakeCurrent(dpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(dpy, context);
        egl.eglTerminate(dpy);
    }

    public static void setViewProvider(RcWebViewWrapper provider) {
        DeviceUtils.viewProvider = provider;
    }

    public static void publishRecommendation(JSONObject recommendation) {
        // Runs only on API 23+ with the live TV feature; anywhere else the call is a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && DeviceUtils.hasLiveTv()) {
            if (DeviceUtils.recommendationHandler == null) {
                DeviceUtils.recommendationHandler = new RecommendationNotifier(DeviceUtils.activity.getApplicationContext(), channelId);
            }
            Movie movie = new Movie();
            // These defaults (title is channelId, description is a fixed text) remain when the
            // JSON is null or lacks the keys.
            movie.setTitle(channelId + "");
            movie.setDescription("Recommendations");
            try {
                if (recommendation != null) {
                    if (recommendation.has("channelName")) {
                        movie.setTitle(recommendation.getString("channelName"));
                    }
                    // eventTitle is read after channelName, so when both are present the event
                    // title wins. channelName is still stored as the rating below.
                    if (recommendation.has("eventTitle")) {
                        movie.setTitle(recommendation.getString("eventTitle"));
                    }
                    if (recommendation.has("eventDescr")) {
                        movie.setDescription(recommendation.getString("eventDescr"));
                    }
                    if (recommendation.has("channelLogo")) {
                        movie.setCardImageUrl(recommendation.getString("channelLogo"));
                    }
                    if (recommendation.has("url")) {
                        movie.setVideoUrl(recommendation.getString("url"));
                    }
                    if (recommendation.has("playbackModeTelemetry")) {
                        movie.setSynopsis(recommendation.getString("playbackModeTelemetry"));
                    }
                    if (recommendation.has("eventType")) {
                        movie.setType(recommendation.getString("eventType"));
                    }
                    if (recommendation.has("channelTag")) {
                        movie.setChannelTag(recommendation.getString("channelTag"));
                    }
                    if (recommendation.has("channelName")) {
                        movie.setRating(recommendation.getString("channelName"));
                    }
                    if (recommendation.has("command")) {
                        movie.setPlayUrl(recommendation.getString("command"));
                    }
                    // Event start and end times are carried in the card's duration and
                    // last-updated fields.
                    if (recommendation.has("eventStart")) {
                        movie.setDurationMillis(recommendation.getLong("eventStart"));
                    }
                    if (recommendation.has("eventEnd")) {
                        movie.setLastUpdated(recommendation.getLong("eventEnd"));
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            recommendationHandler.addRecommendation(0, movie, mediaSession);
        }
    }

    /**
     * Only a failed name lookup maps to false; any other exception from the package manager
     * propagates.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager pm) {
        try {
            pm.getPackageInfo(packagename, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Class getActivityClass() {
        return activityClass;
    }

    public static String getDeviceType() {
        return viewProvider != null ? viewProvider.getDeviceType() : "";
    }

    public static String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label was not given as a resource, so the non-localized label is
        // used instead of a string lookup.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Returns the MAC of the first interface whose name matches ignoring case, or of the first
     * interface listed when name is null. Returns null when nothing matches or the match has no
     * hardware address.
     */
    private static String getInterfaceAddress(String name) throws SocketException {
        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        for (NetworkInterface intf : interfaces) {
            if (name != null && !intf.getName().equalsIgnoreCase(name)) continue;
            return DeviceUtils.getHardwareAddressString(intf);
        }
        return null;
    }

    public static void updatePlaybackState(int status) {
        // Needs API 23+ and the live TV feature, the same as publishRecommendation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !DeviceUtils.hasLiveTv()) {
            return;
        }
        if (mediaSession != null) {
            // status is used as the PlaybackState state constant, with unknown position and normal
            // speed, and the session is reactivated on every call.
            PlaybackState state = new PlaybackState.Builder().setActions(PlaybackState.ACTION_PLAY).setState(status, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f).build();
            mediaSession.setPlaybackState(state);
            mediaSession.setActive(true);
        }
    }

    public static boolean broadcastToReceivers(Context context, Intent intent, String packageName) {
        boolean sent = false;
        PackageManager pm = context.getPackageManager();
        // Resolves every receiver for the intent, optionally limited to one package, and sends
        // each an explicit copy so the caller's intent is not changed. The result tells whether at
        // least one copy was sent.
        List<ResolveInfo> descendantInfos = pm.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo cur : descendantInfos) {
            if (packageName != null && !cur.activityInfo.applicationInfo.packageName.equals(packageName)) continue;
            sent = true;
            Intent send = new Intent(intent);
            send.setComponent(new ComponentName(cur.activityInfo.applicationInfo.packageName, cur.activityInfo.name));
            context.sendBroadcast(send);
        }
        return sent;
    }

    public static String getNetworkType(Context context) {
        // Stays NONE when there is no active network, when it is neither connected nor connecting,
        // or when any step throws. Otherwise it becomes the network's type name, such as WIFI.
        String result = "NONE";
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (connected) {
                result = networkInfo.getTypeName();
            }
        }
        catch (Exception ex) {
        }
        return result;
    }

    public static Map<String, String> getHeaders() {
        if (cache == null) {
            cache = new HashMap<String, String>();
        }
        return cache;
    }

    public static void logInfo(String message) {
        Logger.getInstance().flush(message);
    }

    public static String getDefaultValue() {
        return noValue;
    }

    public static void setLogBbVersion(String bbVersion) {
        Logger.getInstance().setBbVersion(bbVersion);
    }

    public static String getMacAddress() {
        // eth0 is preferred, and wlan0 is tried only when eth0 yields no MAC. The result is null
        // when neither yields one or the interfaces cannot be listed.
        String mac = "";
        try {
            mac = DeviceUtils.getInterfaceAddress("eth0");
            if (mac == null) {
                mac = DeviceUtils.getInterfaceAddress("wlan0");
            }
        }
        catch (SocketException e) {
            Logger.getInstance().error(logTag, e.getMessage());
            mac = null;
        }
        return mac;
    }

    public static View getWebView() {
        return viewProvider != null ? viewProvider.getWebView() : null;
    }

    public static boolean hasLiveTv() {
        boolean has = false;
        try {
            // Any exception, including one from a null activity, counts as no live TV support.
            has = DeviceUtils.activity.getApplicationContext().getPackageManager().hasSystemFeature("android.software.live_tv");
        }
        catch (Exception exception) {}
        return has;
    }

    public static boolean isLegacyDevice() {
        // && binds tighter than ||, so this matches the first manufacturer with any model, or
        // either of the two manufacturer-and-model pairs, all compared in lowercase.
        return Build.MANUFACTURER.toLowerCase().equals("selnelor") || Build.MANUFACTURER.toLowerCase().equals("jiuzhou") && Build.MODEL.toLowerCase().equals("dtp9503") || Build.MANUFACTURER.toLowerCase().equals("nvidia") && Build.MODEL.toLowerCase().equals("shield");
    }

    public static boolean isAmlogicBox() {
        return Build.MANUFACTURER.toLowerCase().equals("amlogic") && (Build.MODEL.toLowerCase().equals("nexbox-a95x") || Build.MODEL.toLowerCase().equals("skat-box-a95x"));
    }

    public static Boolean getSettingsInstalled() {
        return settingsInstalled;
    }

    public static String getLaunchingActivityTag() {
        return launchingActivityTag;
    }

    public static void reloadHome() {
        if (viewProvider != null) {
            viewProvider.reloadHome();
        }
    }
}
