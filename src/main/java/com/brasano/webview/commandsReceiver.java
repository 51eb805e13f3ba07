/*
 * Receives broadcasts of two kinds and passes them to the web page through the static
 * ScriptBridge. Hub commands are parsed into a HubMessage and filtered for repeats. They run as
 * JavaScript, and the script's result is broadcast back to the package that asked. A command that
 * arrives while the app is not in front, and is not on the allowed list, launches the app and
 * waits in pendingMessages until scheduleProcessing dispatches it. App-list broadcasts are either
 * forwarded whole or rebuilt from a START, CHUNK…, END sequence into one JSON array, then posted
 * as "refreshAppList". All state shared between receiver instances is static.
 */
package com.brasano.webview;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.ValueCallback;

import com.brasano.webview.api.ScriptBridge;
import com.brasano.webview.util.KeyValueStore;
import com.brasano.webview.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class commandsReceiver extends BroadcastReceiver {

    /**
     * Assigned outside this class; while it is null, commands answer "Invalid state!" and app
     * lists are dropped.
     */
    public static ScriptBridge webViewBridge;

    private final String tag = commandsReceiver.class.getSimpleName();

    /**
     * Commands waiting for the app to come to the foreground, oldest at index 0.
     */
    public static ArrayList<HubMessage> pendingMessages = new ArrayList<HubMessage>();

    /**
     * Id of the last handled command; 0 means none, and id 0 is never treated as a repeat.
     */
    private static long lastMessageId = 0;

    // When set, chunked app lists are collected as a JSONArray instead of a string
    private static boolean chunkMode = false;

    private ActivityManager activityManager;

    /**
     * Created on first use by scheduleProcessing, on the calling thread's Looper.
     */
    Handler handler;

    /**
     * Refreshed by every onReceive; every other method reads it, so they rely on a broadcast
     * having arrived first.
     */
    private static Context appContext = null;

    /**
     * Text form of the app list being rebuilt from chunks; it starts as " [" once a START arrives.
     */
    private static String appListBuffer = "";

    /**
     * JSON form of the app list being rebuilt; it is null until the first START in chunk mode.
     */
    private static JSONArray appListArray;

    /**
     * One incoming command: the requester's package, sender, command text, id and callback;
     * parseIntent fills it in place.
     */
    public class HubMessage {
        String packageName;

        String sender;

        String message;

        String callback;

        long messageId;

        public Intent createResponseIntent() {
            Intent callbackIntent = new Intent();
            callbackIntent.setAction("bg.brasano.MessagingHubCmdResponse");

            fillIntentExtras(callbackIntent);

            return callbackIntent;
        }

        /**
         * Puts this app's own package name from appContext, not the requester's. It is also used
         * at 222 to copy the command onto the launch intent.
         */
        public Intent fillIntentExtras(Intent callbackIntent) {
            callbackIntent.putExtra("packageName", appContext.getPackageName());
            callbackIntent.putExtra("sender", sender);
            callbackIntent.putExtra("message", message);
            callbackIntent.putExtra("messageID", messageId);

            return callbackIntent;
        }

        public void sendResponse(String response) {
            Intent callbackIntent = createResponseIntent();

            callbackIntent.putExtra("response", response);

            // The requester's packageName is passed as the target; it is null when the intent had
            // no packageName extra.
            DeviceUtils.sendBroadcastSafely(appContext.getApplicationContext(), callbackIntent, packageName);
        }

        HubMessage parseIntent(Intent intent) {
            // Fields are cleared first so a rejected intent leaves no stale values. onReceive
            // ignores the return value, so such a message reaches dispatchMessage with a null
            // message and is dropped there.
            sender = null;
            message = null;
            packageName = null;
            messageId = 0;

            if (null == intent) {
                return null;
            }

            if (intent.hasExtra("message") && intent.hasExtra("sender")) {
                try {
                    sender = intent.getStringExtra("sender");
                    message = intent.getStringExtra("message");

                    // Read before the hasExtra check; when the extra is absent the value is null
                    // and the guard below skips parsing.
                    String messageIDstr = intent.getStringExtra("messageID");

                    if (intent.hasExtra("messageID")) {
                        try {
                            // The pattern also admits decimals such as "12.5", which parseLong
                            // rejects, leaving it to the catch below.
                            if (messageIDstr.matches("-?\\d+(\\.\\d+)?")) {
                                messageId = Long.parseLong(messageIDstr);
                            }

                        } catch (Exception e) {
                            // messageId stays 0 when the value is missing or not an integer
                        }

                    }

                    if (intent.hasExtra("packageName")) {
                        packageName = intent.getStringExtra("packageName");

                    }

                    if (null == message) {
                        message = "";
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    return null;
                }
            } else {
                return null;
            }

            return this;
        }
    }

    /**
     * True when any running service (up to 9999 listed) runs in a process named exactly
     * strPackageName. It creates the shared ActivityManager lazily, as findForegroundProcess does.
     */
    private boolean isProcessRunning(String strPackageName) {

        if (null == strPackageName || strPackageName.isEmpty()) {
            return false;
        }

        if (null == activityManager) {
            activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        }

        List<RunningServiceInfo> procList = activityManager.getRunningServices(9999);

        Iterator<RunningServiceInfo> procListIterator = procList.iterator();

        RunningServiceInfo runningProcess;

        while (procListIterator.hasNext()) {
            runningProcess = procListIterator.next();

            String fProcName = runningProcess.process;

            if (fProcName.equals(strPackageName)) {
                return true;
            }

        }

        return false;
    }

    private String getForegroundProcessName() {

        ActivityManager.RunningAppProcessInfo currentInfo = findForegroundProcess();

        if (null == currentInfo) {
            return null;
        } else {
            return currentInfo.processName;
        }
    }

    /**
     * Ignores empty text, repeats of the last id, "ping" and "pong". It splits the rest into a
     * command and parameters, then either runs them now or launches the app and queues them.
     */
    private void dispatchMessage(HubMessage message) {
        if (null == message || message.message == null || message.message.equals("")) {
            return;
        }

        String msg;
        String params;

        // Skip a repeated delivery of the last handled message
        if (lastMessageId == message.messageId && message.messageId != 0) {
            return;
        }

        // "ping" is dropped without touching lastMessageId; "pong" clears it so a resend carrying
        // the last id is handled again.
        if (message.message.equals("ping")) {
            return;
        } else if (message.message.equals("pong")) {
            lastMessageId = 0;
            return;
        } else {
            msg = message.message;
            params = "";

            boolean process = false;

            // Splits at the first colon only: "cmd:a:b" gives msg "cmd" and params "a:b"; with no
            // colon the whole text is msg and params stays empty.
            int cmdFound = message.message.indexOf(":");

            if (cmdFound != -1) {
                msg = message.message.substring(0, cmdFound);
            }

            if (cmdFound != -1) {
                params = message.message.substring(cmdFound + 1, message.message.length());
            }

            // Double quotes in both parts become single quotes before they reach the script.
            msg = msg.replaceAll("\"", "'");

            params = params.replaceAll("\"", "'");


            // Runs now when this package is the foreground process, or the command is allowed
            // while in the background.
            if (appContext.getPackageName().equals(getForegroundProcessName()) || isAllowedCommand(msg)) {
                process = true;
            } else {
                // Bring the app to the foreground and queue the command for later
                Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());

                message.fillIntentExtras(intent);

                appContext.getApplicationContext().startActivity(intent);

                message.sendResponse("app activating");
                // The callback is dropped and the command queued; nothing runs it until
                // scheduleProcessing is called.
                message.callback = null;

                enqueueMessage(message);
            }

            // "reloadHome" is answered "ok" and run even when it was just queued, because this
            // branch does not check process.
            if (msg.equals("reloadHome")) {
                message.sendResponse("ok");

                DeviceUtils.reloadHome();
            } else {
                if (!process) {
                    return;
                }

                executeScript(msg, params, message);
            }

            // Reached only for handled commands; a queued one returned above and leaves
            // lastMessageId unchanged.
            lastMessageId = message.messageId;
        }

        return;
    }

    private boolean isAllowedCommand(String msg) {
        return msg != null &&
                (msg.equals("getDate") || msg.equals("getPlatformInfo") || msg.equals("describeActivity") || msg.equals("describeActivity2") || msg.equals("reloadApp")
                        || msg.equals("rebootDevice") || msg.equals("disable-messaging-hub") || msg.equals("reloadApp"));
    }

    /**
     * Returns the first foreground process that hosts no running service, or is the named
     * launcher. When it returns null, getForegroundProcessName yields null and the package check
     * at 216 fails.
     */
    private ActivityManager.RunningAppProcessInfo findForegroundProcess() {

        if (null == activityManager) {
            activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        }

        List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();

        Iterator<RunningAppProcessInfo> procListiterator = procList.iterator();

        RunningAppProcessInfo runningProcess;

        while (procListiterator.hasNext()) {
            runningProcess = procListiterator.next();

            String fProcName = runningProcess.processName;

            if (runningProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (!isProcessRunning(fProcName) || fProcName.equals("bg.brasano.rc.launcher")) {
                    return runningProcess;
                }
            }

        }

        return null;

    }

    public void scheduleProcessing(final long delay, final String reason) {
        if (pendingMessages.size() > 0) {
            if (null == handler) {
                handler = new Handler();
            }

            // Drops any earlier pending run so only the latest delay counts.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Oldest first, in the order the commands arrived
                    for (int m = pendingMessages.size() - 1; m >= 0; m--) {
                        // The pass count is the queue size at the start; each pass handles index 0
                        // and then removes it, so three queued commands run in arrival order.
                        HubMessage message = pendingMessages.get(0);

                        dispatchMessage(message);

                        pendingMessages.remove(0);
                    }

                }
            }, delay);
        }

    }

    /**
     * Rejects null or empty text and any id already queued. Commands without a messageID all have
     * id 0, so a second such command is dropped while the first waits.
     */
    public void enqueueMessage(HubMessage message) {
        if (message == null) {
            return;
        }

        boolean process = true;

        if (null == message.message) {
            process = false;
        } else if (message.message.equals("")) {
            process = false;
        }

        for (int j = pendingMessages.size() - 1; process && j >= 0; j--) {
            if (pendingMessages.get(j).messageId == message.messageId) {
                process = false;
            }
        }

        if (process) {
            pendingMessages.add(message);
        }

    }

    void executeScript(String msg, String params, HubMessage message) {
        try {
            if (null != webViewBridge) {
                // JSONObject.quote turns each part into an escaped string literal. The function is
                // called only when the page defines it.
                String msgString = "if(typeof(rcmw.executeMessagingHubCmd) == 'function') rcmw.executeMessagingHubCmd(" + JSONObject.quote(msg) + ", " + JSONObject.quote(params) + ")";

                webViewBridge.evaluateScript(msgString, new ValueCallback<String>() {

                    final HubMessage m = message;

                    @Override
                    public void onReceiveValue(String value) {
                        // The script's result string goes back to the requester as the response.
                        m.sendResponse(value);
                    }
                });
            } else {
                message.sendResponse("Invalid state!");
            }

        } catch (Exception ex) {
            // Errors are printed and no response is sent.
            ex.printStackTrace();
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        appContext = context;

        String packageName;
        String data;

        if (intent.hasExtra("packageName")) {
            packageName = intent.getStringExtra("packageName");
        } else {
            packageName = "";
        }


        if (intent.hasExtra("data")) {
            data = intent.getStringExtra("data");
        } else {
            data = "";
        }

        if (action != null) {
            // A hub command needs a non-empty packageName; each one also clears
            // KeyValueStore.messagingHubWebEnabled.
            if (action.equals("bg.brasano.MessagingHubCmd") && !packageName.equals("")) {
                KeyValueStore.messagingHubWebEnabled = false;
                HubMessage message = new HubMessage();

                message.parseIntent(intent);

                dispatchMessage(message);

            } else if (action.equals("bg.brasano.launcher.RETURN_APPS_LIST")) {
                if (null == webViewBridge) {
                    return;
                }

                // An unchunked list is forwarded as received.
                webViewBridge.postMessage("refreshAppList", data);
            } else if (!chunkMode && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START")) {
                // Resets the buffer to " [" (length 2), discarding any list left unfinished; a
                // length above 2 later means at least one entry was appended.
                appListBuffer = " [";
            } else if (!chunkMode && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK")) {
                if (appListBuffer.length() > 2) {
                    appListBuffer += ",";
                }

                // Drops the chunk's outer brackets: "[1,2]" adds "1,2".
                appListBuffer += data.substring(1, data.length() - 1);

            } else if (!chunkMode && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END")) {
                if (data.length() > 2) {
                    // As for a middle chunk, the comma goes only after an earlier entry
                    appListBuffer += ((appListBuffer.length() > 2 ? "," : "") + data.substring(1, data.length() - 1));
                }

                // Trace: START " [", CHUNK "[1,2]" gives " [1,2", CHUNK "[3]" gives " [1,2,3", END
                // "[]" (length 2, skipped) gives " [1,2,3] ".
                appListBuffer += "] ";

                if (null == webViewBridge) {
                    return;
                }

                webViewBridge.postMessage("refreshAppList", appListBuffer);

                // Cleared only after posting; when the bridge is null the text stays until the
                // next START resets it.
                appListBuffer = "";

                return;
            } else if (chunkMode && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_START")) {
                // CHUNK and END append to this array, so a START must come first.
                appListArray = new JSONArray();
            } else if (chunkMode && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK")) {

                if (data.length() > 2) {

                    try {
                        // Each chunk must be a JSON array; its elements are appended in order, and
                        // a malformed chunk is printed and skipped while the rest still arrive.
                        JSONArray chunkData = new JSONArray(data);

                        for (int dc = 0; dc < chunkData.length(); dc++) {
                            appListArray.put(chunkData.get(dc));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else if (chunkMode && action.equals("bg.brasano.launcher.RETURN_APPS_LIST_CHUNK_END")) {
                if (data.length() > 2) {
                    try {
                        JSONArray chunkData = new JSONArray(data);

                        for (int dc = 0; dc < chunkData.length(); dc++) {
                            appListArray.put(chunkData.get(dc));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (null == webViewBridge) {
                    return;
                }

                String dataString = appListArray.toString();

                webViewBridge.postMessage("refreshAppList", dataString);

                // Fresh array so a later END without a START does not resend old entries.
                appListArray = new JSONArray();

                return;
            }

        }

        return;
    }

}
