/*
 * Exposes playback, volume, brightness, device-information and system-broadcast operations to
 * JavaScript in a web page through methods marked with @JavascriptInterface. Playback calls go to
 * the current player held by PlayerManager. The bridge attaches listeners to that player and
 * forwards its events to the page through the ScriptBridge callback. Because those listeners
 * belong to one player instance, the bridge re-attaches them whenever PlayerManager reports a
 * player change. Volume is kept as a cached percentage plus a mute flag. The Activity, the chosen
 * player ids and the allowed-player list are static, so they are shared by all instances, and each
 * construction overwrites them.
 */
package com.brasano.webview.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Pair;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.brasano.webview.api.Player;
import com.brasano.webview.api.PlayerChangeListener;
import com.brasano.webview.api.ScriptBridge;
import com.brasano.webview.dvb.PlayerManager;
import com.brasano.webview.events.PlaybackEvent;
import com.brasano.webview.log.Logger;
import com.brasano.webview.util.DeviceUtils;
import com.brasano.webview.util.KeyValueStore;
import com.brasano.webview.util.ScreenSize;
import com.brasano.webview.util.TvChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for PlayerManager player swaps so that event forwarding follows whichever player is
 * current.
 */
public class PlayerBridge implements PlayerChangeListener {
    /**
     * Holds the id of the player created through this bridge, as a string. It starts empty, so the
     * first valid setCurrentPlayer call always creates a player. play sets it to "4" when it
     * switches to the DVB player.
     */
    static String currentPlayer = "";
    /**
     * Holds the last non-DVB player id chosen by setCurrentPlayer. play uses it to recreate that
     * player when a non-"dvb:" URL arrives while the type-4 player is active. It starts as "1",
     * the ExoPlayer entry.
     */
    static String lastPlayerId = Integer.toString(1);
    /**
     * Static so the static getAppsList can reach it. It is set only in the constructor, so
     * getAppsList needs an instance to exist first.
     */
    private static Activity activity;
    /**
     * Holds name/id pairs that getAvailablePlayers serialises and setCurrentPlayer checks against.
     * The constructor replaces this default according to the device flags.
     */
    private static Pair[] availablePlayers = new Pair[] {
            new Pair<>("ExoPlayer", Integer.toString(1)),
            new Pair<>("RcPlayer", Integer.toString(2))
    };
    private final String tag = PlayerBridge.class.getSimpleName();
    /**
     * Makes the screenBrightness read in getBrightness exclusive with the write that setBrightness
     * performs on the UI thread.
     */
    private final Object brightnessLock = new Object();
    private Logger logger = Logger.getInstance();
    private ScriptBridge callback;
    private AudioManager audioManager;
    /**
     * Holds the highest STREAM_MUSIC index. It is the divisor in every percent-to-index and
     * index-to-percent conversion.
     */
    private int maxVolume;
    private ViewGroup container;
    /**
     * Holds the volume as a page-facing percentage. mute leaves it unchanged, so unmuting can
     * restore it.
     */
    private int volume;
    private String deviceId;
    private boolean isMuted;

    /**
     * Order matters here. callback and audioManager must be assigned before the volume read and
     * before registerPlayerListeners, which calls into callback. The initial percentage uses
     * integer division: with a maximum of 15 and a current index of 7, it is 700/15 = 46.
     */
    public PlayerBridge(Activity activity, ScriptBridge scriptBridge, ViewGroup container) {
        PlayerBridge.activity = activity;
        callback = scriptBridge;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.container = container;
        volume = 100 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
        deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        registerPlayerListeners();

        isMuted = false;
        // Without this registration, a player created later would fire no events to the page.
        PlayerManager.addPlayerChangeListener(this);

        Pair[] availablePlayerAll = new Pair[]{
                new Pair<>("ExoPlayer", Integer.toString(1)),
                new Pair<>("RcPlayer", Integer.toString(2))
        };
        Pair[] availablePlayerOnlyExo = new Pair[]{
                new Pair<>("ExoPlayer", Integer.toString(1))
        };
        Pair[] availablePlayerOnlyRc = new Pair[]{
                new Pair<>("RcPlayer", Integer.toString(2))
        };

        // exoPlayerOnly is checked first, so it wins over rcPlayerOnly. A legacy device is limited
        // to RcPlayer unless ExoPlayer-only is set.
        if (DeviceUtils.exoPlayerOnly) {
            availablePlayers = availablePlayerOnlyExo;
        } else if (DeviceUtils.rcPlayerOnly || DeviceUtils.isLegacyDevice()){
            availablePlayers = availablePlayerOnlyRc;
        }
        else {
            availablePlayers = availablePlayerAll;
        }
    }

    /**
     * Converts a percentage to a stream index with rounding, then clamps it to 0..maxVolume. With
     * a maximum of 15, 50% becomes round(7.5) = 8, 150% is clamped to 15, and -5% becomes 0. If
     * setStreamVolume throws, the method retries with index 1.
     */
    private void applyVolume(int volume) {
        logger.debug(tag, "setVolumeLocal(" + Integer.toString(volume) + ")");
        int newVolume = (int) Math.round(maxVolume * volume / 100.0);
        if (newVolume > maxVolume) {
            newVolume = maxVolume;
        } else if (newVolume < 0) {
            newVolume = 0;
        }
        try {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        } catch (Exception e) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        }
    }

    /**
     * Attaches four listeners to the player that is current at call time. Prepared, completion and
     * buffering changes go to the page as dispatched PlaybackEvents. Errors are posted with the
     * player's error text as the message body instead.
     */
    private void registerPlayerListeners() {
        PlayerManager.getPlayer().setPreparedListener(new Player.PreparedListener() {
            @Override
            public void onPrepared() {
                logger.debug(tag, "Player onPrepared()");
                callback.dispatchEvent(PlaybackEvent.PLAYBACK_START);
            }
        });

        PlayerManager.getPlayer().setCompletionListener(new Player.CompletionListener() {
            @Override
            public void onCompleted() {
                logger.debug(tag, "Player onCompletion()");
                callback.dispatchEvent(PlaybackEvent.PLAYBACK_FINISH);
            }
        });

        PlayerManager.getPlayer().setErrorListener(new Player.ErrorListener() {
            @Override
            public void onError(String result) {
                logger.forceError(tag, "Player onError: " + result);
                callback.postMessage(PlaybackEvent.PLAYBACK_ERROR.getValue(), result);
            }
        });

        PlayerManager.getPlayer().setInfoListener(new Player.InfoListener() {
            @Override
            public void onBufferingEnd() {
                Logger.getInstance().debug(tag, PlaybackEvent.PLAYBACK_RESTORE.getValue());
                callback.dispatchEvent(PlaybackEvent.PLAYBACK_RESTORE);
            }

            @Override
            public void onBufferingStart() {
                Logger.getInstance().debug(tag, PlaybackEvent.BUFFER_EMPTY.getValue());
                callback.dispatchEvent(PlaybackEvent.BUFFER_EMPTY);
            }
        });
    }

    /**
     * Returns an empty string when the package lookup fails, so getDeviceInfo still gets a value.
     */
    private String getAppVersionName() {
        PackageInfo pinfo = null;
        try {
            pinfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.getInstance().error(tag, e.getLocalizedMessage());
            e.printStackTrace();
        }
        return pinfo != null ? pinfo.versionName : "";
    }

    private String getDeviceGuid() {
        return DeviceUtils.getDefaultValue();
    }

    /**
     * On a "mobile" device type it reads the live system volume as a percentage. For example,
     * index 7 of 15 gives 46. Other device types return the cached value without reading the
     * system.
     */
    private int getVolumePercent() {
        int currVolume;
        if (DeviceUtils.getDeviceType().equals("mobile")) {
            currVolume = 100 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
        } else {
            currVolume = this.volume;
        }
        logger.debug(tag, "getVolumeLocal:" + currVolume);
        return currVolume;
    }

    /**
     * Sends a broadcast request carrying this app's package name, aimed at the package passed to
     * sendBroadcastSafely. JavaScript passes the literal string "undefined" for an absent
     * argument, so that string is treated like null and no sortOrder is added. Every exception is
     * swallowed.
     */
    @JavascriptInterface
    public static void getAppsList(String proc) {
        try {
            Intent intent = new Intent();
            intent.putExtra("packageName", activity.getPackageName());
            if (proc != null && !proc.equals("undefined")) {
                intent.putExtra("sortOrder", proc);
            }
            intent.setAction("bg.brasano.launcher.GET_APPS_LIST");
            DeviceUtils.sendBroadcastSafely(activity.getApplicationContext(), intent, "bg.brasano.rc.launcher");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebinds the event listeners to the newly created player.
     */
    @Override
    public void OnPlayerChanged() {
        registerPlayerListeners();
    }

    /**
     * Reports "none" when there is no active network or it is not connected. Ethernet is reported
     * as "wifi" and WiMAX as "cellular". Any other connected type gives "unknown".
     */
    @JavascriptInterface
    public String connectionType() {
        logger.debug(tag, "connectionType");
        String connectionType = "none";

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null) {
            boolean isConnected = activeNetwork.isConnected();
            if (isConnected) {
                switch (activeNetwork.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        connectionType = "wifi";
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        connectionType = "wifi";
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        connectionType = "cellular";
                        break;
                    case ConnectivityManager.TYPE_WIMAX:
                        connectionType = "cellular";
                        break;
                    default:
                        connectionType = "unknown";
                        break;
                }
            }
        }
        return connectionType;
    }

    /**
     * Returns 0 when PlayerManager has no player, instead of failing.
     */
    @JavascriptInterface
    public int duration() {
        logger.debug(tag, "duration");
        if (PlayerManager.getPlayer() == null) {
            return 0;
        } else {
            return PlayerManager.getPlayer().getDuration();
        }
    }

    /**
     * Only "onAppPause" has an effect: it resets DeviceUtils.displayMode to -1. Every event type
     * is logged.
     */
    @JavascriptInterface
    public void eventDispatcherCallback(String eventType) {
        logger.info(tag, "eventDispatcherCallback:" + eventType);
        if (eventType.equals("onAppPause")) {
            DeviceUtils.displayMode = -1;
        }
    }

    /**
     * Stops playback, then moves the task to the back instead of finishing the activity.
     */
    @JavascriptInterface
    public void exit() {
        logger.debug(tag, "exit");
        PlayerManager.getPlayer().stop();
        activity.takeKeyEvents(true);
        activity.moveTaskToBack(true);
    }

    @JavascriptInterface
    public String getAndroidDeviceId() {
        logger.debug(tag, "getAndroidDeviceId");
        return deviceId;
    }

    /**
     * Returns a fixed bridge API version number for the page to check against.
     */
    @JavascriptInterface
    public int getApiVersion() {
        logger.debug(tag, "getApiVersion");
        return 4;
    }

    @JavascriptInterface
    public String getAvailablePlayers() {
        return DeviceUtils.toJsonString(availablePlayers);
    }

    /**
     * Returns a percentage. A window override lies in 0..1 and is scaled by 100. When no override
     * is set, it uses the system setting in 0..255, so 128 gives 0.502 and returns 50.2.
     */
    @JavascriptInterface
    public float getBrightness() {
        logger.debug(tag, "getBrightness");
        synchronized (brightnessLock) {
            float brightness = activity.getWindow().getAttributes().screenBrightness;
            logger.debug(tag, "getBrightness called and returns: (" + Float.toString(brightness) + ")");
            if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
                brightness = (float) Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0) / 255;
            }
            return brightness * 100;
        }
    }

    /**
     * Returns -1 in three cases: getOrCreatePlayer(false) gives null, the player is not playing,
     * or anything throws. So a paused player reports -1 rather than its position.
     */
    @JavascriptInterface
    public int getCurrentPos() {
        try {
            if (PlayerManager.getOrCreatePlayer(false) == null) {
                logger.verbose(tag, "getCurrentPos = -1");
                return -1;
            }

            if (PlayerManager.getPlayer().isPlaying()) {
                int pos = PlayerManager.getPlayer().getPosition();
                logger.verbose(tag, "getCurrentPos = " + pos);
                return pos;
            }

            logger.verbose(tag, "getCurrentPos = -1");
            return -1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    @JavascriptInterface
    public String getCurrentUrl() {
        return PlayerManager.getPlayer().getUrl();
    }

    /**
     * Lists every codec name reported by MediaCodecList, joined by List.toString, for example
     * "[c1, c2]". The names are not quoted.
     */
    @JavascriptInterface
    public String getDeviceCodecs() {
        logger.debug(tag, "getDeviceCodecs");
        List<String> codecs = new ArrayList<String>();
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            codecs.add(codecInfo.getName());
        }
        return codecs.toString();
    }

    @JavascriptInterface
    public String getDeviceId() {
        logger.debug(tag, "getDeviceId");
        return DeviceUtils.getMacAddress();
    }

    /**
     * Builds a JSON-shaped string with String.format. The header map is copied into a TreeMap so
     * the keys come out sorted. Each entry becomes <key>value</key>, every "display-" substring is
     * removed, and the result is wrapped in <display>. For example, {display-width=1920} becomes
     * <display><width>1920</width></display>. An empty header map leaves extra empty.
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        logger.debug(tag, "getDeviceInfo");
        String mac = getDeviceId();
        String deviceGuid = getDeviceGuid();
        String ip = getLocalIpAddress(mac);
        String version = getAppVersionName();
        boolean isLiveTv = DeviceUtils.hasLiveTv();

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The cast drops the fraction, so 59.94 Hz is reported as 59.
        int refreshRate = (int) wm.getDefaultDisplay().getRefreshRate();

        Map<String, String> headers = DeviceUtils.getHeaders();
        Map<String, String> sorted = new TreeMap<String, String>(headers);

        String extra = "";
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            String key = entry.getKey();
            extra += "<" + key + ">" + sorted.get(key) + "</" + key + ">";
        }
        if (!extra.equals("")) {
            extra = extra.replace("display-", "");
            extra = "<display>" + extra + "</display>";
        }

        return String.format("{ " +
                        "\"manufacturer\": \"%s\", " +
                        "\"model\": \"%s\", " +
                        "\"version\": \"%s\", " +
                        "\"sdk\": \"%s\", " +
                        "\"radio\": \"%s\", " +
                        "\"mac\": \"%s\", " +
                        "\"versionName\": \"%s\", " +
                        "\"serialNumber\": \"%s\", " +
                        "\"deviceguid\": \"%s\", " +
                        "\"network\": \"%s\", " +
                        "\"ipaddress\": \"%s\", " +
                        "\"settings\": \"%s\", " +
                        "\"activity\": \"%s\", " +
                        "\"brand\": \"%s\", " +
                        "\"device\": \"%s\", " +
                        "\"product\": \"%s\", " +
                        "\"refreshRate\": \"%s\", " +
                        "\"isandroidtv\": \"%s\", " +
                        "\"extra\": \"%s\" " +
                        "}",
                Build.MANUFACTURER,
                Build.MODEL,
                Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT,
                Build.getRadioVersion(),
                mac,
                version,
                Build.SERIAL,
                deviceGuid,
                getNetworkType(),
                ip,
                getSettingsInstalled(),
                getLaunchingActivityTag(),
                Build.BRAND,
                Build.DEVICE,
                Build.PRODUCT,
                refreshRate,
                isLiveTv,
                extra);
    }

    @JavascriptInterface
    public String getDeviceSerialNumber() {
        logger.debug(tag, "getDeviceSerialNumber");
        return Build.SERIAL;
    }

    @JavascriptInterface
    public String getKeyValue(String appId, String key) {
        return KeyValueStore.getKeyValue(appId, key);
    }

    @JavascriptInterface
    public String getLaunchingActivityTag() {
        logger.debug(tag, "getLaunchingActivityTag");
        return DeviceUtils.getLaunchingActivityTag();
    }

    /**
     * Passes the given MAC to DeviceUtils, which uses it to pick the interface whose address is
     * returned.
     */
    @JavascriptInterface
    public String getLocalIpAddress(String mac) {
        logger.debug(tag, "getLocalIpAddress");
        return DeviceUtils.findAddressByInterface(mac);
    }

    @JavascriptInterface
    public String getMediaTracks() {
        logger.debug(tag, "getMediaTracks");
        return PlayerManager.getPlayer().getMediaTracks();
    }

    @JavascriptInterface
    public boolean getMessagingHubWebEnabled() {
        return KeyValueStore.messagingHubWebEnabled;
    }

    @JavascriptInterface
    public String getNetworkType() {
        logger.debug(tag, "getNetworkType");
        return DeviceUtils.getNetworkType(activity);
    }

    @JavascriptInterface
    public int getScreenHeight() {
        logger.debug(tag, "getScreenHeight");
        ScreenSize size = ScreenSize.fromActivity(activity);
        return size.height;
    }

    @JavascriptInterface
    public int getScreenWidth() {
        logger.debug(tag, "getScreenWidth");
        ScreenSize size = ScreenSize.fromActivity(activity);
        return size.width;
    }

    @JavascriptInterface
    public Boolean getSettingsInstalled() {
        logger.debug(tag, "getSettingsInstalled");
        return DeviceUtils.getSettingsInstalled();
    }

    /**
     * Refreshes the cache from the system only on a "mobile" device that is not muted. Otherwise
     * it returns the cached percentage, so a muted page still sees its pre-mute level rather than
     * 0.
     */
    @JavascriptInterface
    public int getVolume() {
        logger.debug(tag, "getVolume:" + this.volume);

        if (DeviceUtils.getDeviceType().equals("mobile") && !isMuted) {
            this.volume = getVolumePercent();
        }

        return this.volume;
    }

    /**
     * Gives the percentage covered by one index step. With a maximum of 15 that is 6.67, which
     * lets the page move in whole hardware steps.
     */
    @JavascriptInterface
    public float getVolumeStep() {
        logger.debug(tag, "getVolumeStep");

        return (float) (100.0 / maxVolume);
    }

    /**
     * Loads DVB channels only when DVB is enabled and the API level is 26 or higher. Otherwise it
     * does nothing.
     */
    @JavascriptInterface
    public void initDvbChannles() {
        if (DeviceUtils.dvbEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TvChannel.loadChannels(activity.getApplicationContext());
        }
    }

    /**
     * Any positive reading from getVolumePercent clears isMuted and updates the cache. For
     * example, if the system volume was raised outside the page, the page is told it is no longer
     * muted.
     */
    @JavascriptInterface
    public boolean isMute() {
        int currVolume = getVolumePercent();
        if (currVolume > 0) {
            volume = currVolume;
            isMuted = false;
        }

        return isMuted;
    }

    @JavascriptInterface
    public boolean isPlaying() {
        boolean result = false;

        if (PlayerManager.getOrCreatePlayer(false) != null) {
            result = PlayerManager.getPlayer().isPlaying();
        }

        logger.debug(tag, "isPlaying:" + result);
        return result;
    }

    /**
     * A positive argument mutes and applies 0. Zero or a negative argument unmutes and reapplies
     * the cached level. For example, mute(0) with a cache of 40 sets 40%.
     */
    @JavascriptInterface
    public void mute(int vol) {
        logger.debug(tag, "mute");
        isMuted = vol > 0;

        applyVolume(isMuted ? 0 : volume);
    }

    /**
     * "enter" sends state true. "cancel" calls notifyCallback(1800) and sends false. "exit", null
     * and any other value send false. The broadcast goes out in every case that does not throw.
     */
    @JavascriptInterface
    public void onStandByModeChange(String state) {
        boolean bState = false;

        try {
            if (state != null && !state.equals("exit")) {
                if (state.equals("enter")) {
                    bState = true;
                } else if (state.equals("cancel")) {
                    DeviceUtils.notifyCallback(1800);
                }
            }

            Intent intent = new Intent();
            intent.setAction("bg.brasano.rc.tv.STAND_BY_MODE");
            intent.putExtra("state", bState);
            DeviceUtils.sendBroadcastSafely(activity.getApplicationContext(), intent, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void pause() {
        logger.debug(tag, "pause");
        PlayerManager.getPlayer().pause();
    }

    /**
     * Resumes the current player without changing its source.
     */
    @JavascriptInterface
    public void play() {
        logger.debug(tag, "resume");
        PlayerManager.getPlayer().start();
    }

    /**
     * A null, empty or "undefined" URL only resumes the current player. Exceptions go to the page
     * through postError as well as to the log.
     */
    @JavascriptInterface
    public void play(String url) {
        try {
            if (url == null || url.equals("undefined") || url.length() == 0) {
                PlayerManager.getPlayer().start();
                return;
            }

            String chId = null;

            // "dvb:" sources switch to the DVB player (type 4); other sources restore the last chosen player
            if (DeviceUtils.dvbEnabled && url.startsWith("dvb:")) {
                // If the channel is unknown, the current player is kept, but chId stays set, so
                // the source is still applied below without a stop.
                chId = TvChannel.normalizeDvbId(url);
                if (TvChannel.findChannel(chId) == null) {
                    Logger.getInstance().error(tag, "DvbChannel not found: " + chId);
                } else if (PlayerManager.getPlayer().getType() != 4) {
                    Logger.getInstance().debug(tag, "setCurrentPlayer DvbPlayer");
                    PlayerManager.createPlayer(4);
                    currentPlayer = Integer.toString(4);
                }
            } else if (PlayerManager.getPlayer().getType() == 4) {
                Logger.getInstance().debug(tag, "setCurrentPlayer " + lastPlayerId);
                PlayerManager.createPlayer(Integer.parseInt(lastPlayerId));
                currentPlayer = lastPlayerId;
            }

            logger.debug(tag,String.format("Play(%s) - %s", url, PlayerManager.getPlayer().getName()));
            // DVB sources are set directly on the player. Every other source first stops the
            // current playback.
            if (DeviceUtils.dvbEnabled && url.startsWith("dvb:") && chId != null) {
                PlayerManager.getPlayer().setSource(url);
            } else {
                PlayerManager.getPlayer().stop();
                PlayerManager.getPlayer().setSource(url);
            }
        } catch (Exception ex) {
            String error = ex.getLocalizedMessage();
            callback.postError(error);
            Logger.getInstance().error(tag, error);
        }
    }

    /**
     * Asks DeviceUtils to send the named page function as a command, passing 200L along with it.
     */
    @JavascriptInterface
    public void processMessagingHubPendingMessages() {
        DeviceUtils.sendCommand(200L, "ToolkitJavascript.processMessagingHubPendingMessages");
    }

    @JavascriptInterface
    public void rcLoggerLog(String text) {
        logger.debug(tag, text);
    }

    @JavascriptInterface
    public void rebootDevice() {
        try {
            Intent intent = new Intent();
            intent.setAction("bg.brasano.updater.REBOOT_DEVICE");
            DeviceUtils.sendBroadcastSafely(activity.getApplicationContext(), intent, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts a fresh launch of this app's own entry activity, clearing the task, then kills the
     * current process, so the app comes back in a new process. If there is no launch intent, the
     * resulting exception is caught and nothing restarts.
     */
    @JavascriptInterface
    public void reloadApp() {
        try {
            String packageName = activity.getPackageName();
            Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(packageName);

            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(mStartActivity);

            Process.killProcess(Process.myPid());
            System.exit(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Playback is stopped before the home reload. Any exception, including one from the stop,
     * skips the reload.
     */
    @JavascriptInterface
    public void reloadHome() {
        try {
            PlayerManager.getOrCreatePlayer(false).stop();
            DeviceUtils.reloadHome();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as sendEventInfoStart.
     */
    @JavascriptInterface
    public void sendEventInfo(String eventJson) {
        sendEventInfoStart(eventJson);
    }

    public void sendEventInfoEnd(String eventJson) {
        try {
            JSONObject json = new JSONObject(eventJson);
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the page's JSON and publishes it as a recommendation. Malformed JSON is only printed.
     */
    @JavascriptInterface
    public void sendEventInfoStart(String eventJson) {
        try {
            JSONObject json = new JSONObject(eventJson);
            DeviceUtils.publishRecommendation(json);
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setAudioTrackByIndex(int index) {
        logger.debug(tag, "setAudioTrackByIndex");
        PlayerManager.getPlayer().setAudioTrackByIndex(index);
    }

    /**
     * Runs on the UI thread because it changes a view. Color.parseColor accepts forms such as
     * "#RRGGBB", "#AARRGGBB" or a colour name. An unparseable value is logged and the background
     * is left unchanged.
     */
    @JavascriptInterface
    public void setBackgroundColor(final String color) {
        logger.debug(tag, "setBackgroundColor");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int value = Color.parseColor(color);
                    container.setBackgroundColor(value);
                } catch (Exception ex) {
                    logger.error(tag, ex.getLocalizedMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public void setBbVersion(String version) {
        DeviceUtils.bbVersion = 0;
        if (version != null) {
            DeviceUtils.bbVersionName = version;
            String[] parts = version.split("[.]");
            if (parts != null && parts.length == 4) {
                try {
                    DeviceUtils.bbVersion = Integer.parseInt(parts[3].replace("M", ""));
                } catch (NumberFormatException e) {
                }
            }

            DeviceUtils.setLogBbVersion(DeviceUtils.bbVersionName);
        }

        logger.info(tag, "setBbVersion:" + version + ", bbVersion=" + DeviceUtils.bbVersion);
    }

    /**
     * -1 restores the system brightness through BRIGHTNESS_OVERRIDE_NONE. Any other value is
     * divided by 100, so 75 becomes 0.75, without clamping. The window attributes are changed on
     * the UI thread under brightnessLock.
     */
    @JavascriptInterface
    public void setBrightness(float bright) {
        logger.debug(tag, "setBrightness called with value: (" + Float.toString(bright) + ")");

        final float value = (bright != -1) ? bright / 100.0f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (brightnessLock) {
                    WindowManager.LayoutParams layoutpars = activity.getWindow().getAttributes();
                    layoutpars.screenBrightness = value;
                    activity.getWindow().setAttributes(layoutpars);
                }
            }
        });
    }

    /**
     * Ignores null, empty and unlisted ids. A player is created only when the id differs from
     * currentPlayer, so repeating the same id has no effect. After play has switched to DVB,
     * currentPlayer is "4", so choosing the previous id again does recreate it.
     */
    @JavascriptInterface
    public void setCurrentPlayer(String playerId) {
        Logger.getInstance().debug(tag, "setCurrentPlayer " + playerId);

        if (playerId == null || playerId.isEmpty()) {
            return;
        }

        for (Pair player : availablePlayers) {
            if (playerId.equals(player.second)) {
                if (!currentPlayer.equals(playerId)) {
                    Logger.getInstance().debug(tag, "setCurrentPlayer " + player.first);
                    PlayerManager.createPlayer(Integer.parseInt(playerId));
                    currentPlayer = playerId;
                    lastPlayerId = playerId;
                }
                return;
            }
        }
    }

    /**
     * A failed seek is only logged, so the page gets no error.
     */
    @JavascriptInterface
    public void setCurrentPos(int pos) {
        logger.debug(tag, "setCurrentPos");
        try {
            PlayerManager.getPlayer().seekTo(pos);
        } catch (Exception ex) {
            logger.error(tag, ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setKeyValue(String key, String value) {
        KeyValueStore.setKeyValue(key, value);
    }

    @JavascriptInterface
    public void setSubtitleTrackByIndex(int index) {
        logger.debug(tag, "setSubtitleTrackByIndex");
        PlayerManager.getPlayer().setSubtitleTrackByIndex(index);
    }

    /**
     * Does nothing when there is no player to resize.
     */
    @JavascriptInterface
    public void setViewport(int x, int y, int width, int height, String crop) {
        logger.debug(tag, "setViewport(" + Integer.toString(x) + ", " + Integer.toString(y) + ", " + Integer.toString(width) + ", " + Integer.toString(height) + ", " + crop + ")");

        Player player = PlayerManager.getOrCreatePlayer(false);
        if (player != null) {
                player.setViewport(x, y, width, height, crop);
        }
    }

    /**
     * Stores the raw value, which is unclamped, so 150 is cached as 150 while applyVolume sets the
     * maximum index. A positive value clears mute. Zero leaves the mute flag as it was.
     */
    @JavascriptInterface
    public void setVolume(int vol) {
        logger.debug(tag, "setVolume(" + Integer.toString(vol) + ")");
        this.volume = vol;
        if (this.volume > 0) {
            isMuted = false;
        }

        applyVolume(vol);
    }

    @JavascriptInterface
    public void showToast(final String text) {
        // Page calls come on the bridge thread, which has no looper; toasts need the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the player's own state code unchanged.
     */
    @JavascriptInterface
    public int state() {
        logger.debug(tag, "state");
        return PlayerManager.getPlayer().getState();
    }

    @JavascriptInterface
    public void stop() {
        logger.debug(tag, "stop");
        PlayerManager.getPlayer().stop();
    }
}
