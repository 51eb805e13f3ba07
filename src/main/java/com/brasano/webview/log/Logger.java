package com.brasano.webview.log;

import android.os.Build;
import android.util.Log;

import com.android.volley.toolbox.StringRequest;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger that sends messages to a remote log endpoint.
 */
public final class Logger {

    private SimpleDateFormat dateFormat;
    private String endpoint;
    /**
     * Sent as the bb parameter. It defaults to "0" and is left out of the URL when set to null.
     */
    private String bbVersion = "0";
    private RequestManager requestManager;
    private String lastMessage = "";
    private int repeatCount = 0;

    private static Logger instance;

    /**
     * Global enable flag for non-error logging
     */
    public static boolean enabled = true;

    /**
     * Minimal log level sent to the server
     */
    private int minLevel = Log.ERROR;

    private Logger() {
        // Empty
    }

    public static synchronized Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }

        return instance;
    }

    private String levelName(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "verbose";
            case Log.DEBUG:
                return "debug";
            case Log.INFO:
                return "info";
            case Log.WARN:
                return "warn";
            case Log.ERROR:
                return "error";
            case Log.ASSERT:
                return "assert";
            default:
                return "error";
        }
    }

    private void writeIfAllowed(final String tag, final String message, final int priority) {
        // Requires setup() first; until then every gated message is dropped. With minLevel at
        // Log.ERROR, only error() gets through here.
        if(requestManager != null && minLevel <= priority) {
            send(tag, message, priority);
        }
    }

    /**
     * Identical consecutive text: the first copy and three repeats go out unchanged, the fourth
     * repeat goes one level lower with a "Repeat silence: " prefix, and later repeats are dropped
     * until the text changes.
     */
    private void send(final String tag, final String message, int priority) {
        // A null message is sent as the text "null".
        String msgStr = message != null ? message : "null";
        if (lastMessage.equals(msgStr)) {
            repeatCount++;
            if(repeatCount > 4) {
                return;
            }
            if(repeatCount > 3) {
                // Lowers severity by one step, for example Log.ERROR becomes Log.WARN, and never
                // goes below Log.VERBOSE.
                priority--;
                if(priority < Log.VERBOSE) priority = Log.VERBOSE;
                msgStr = "Repeat silence: " + msgStr;
            }
        } else {
            lastMessage = msgStr;
            repeatCount = 0;
        }

        if(dateFormat == null)
            dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
        Date now = new Date();
        final String date = dateFormat.format(now);

        // "&message=" is appended directly to the endpoint, so the endpoint must already contain
        // the start of a query string. Tag and message are joined by an encoded colon.
        String reqStr = String.format( "%s&message=%s%s%s",
                endpoint,
                URLEncoder.encode(tag),
                URLEncoder.encode(":"),
                URLEncoder.encode(msgStr));

        // The date is not encoded. Its pattern yields only digits, '-', '_' and '.', which are
        // valid in a query.
        reqStr += String.format("&datetime=%s",date);
        reqStr += String.format("&type=%s",levelName(priority));
        if(bbVersion != null)
            reqStr += String.format("&bb=%s",bbVersion);
        StringRequest request = RequestManager.createLogRequest(reqStr);
        requestManager.add(request);
    }

    public void setup(RequestManager requestManager, String endpoint) {
        this.requestManager = requestManager;
        this.endpoint = endpoint;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss");
    }

    public void flush(String endpoint) {
    }

    /**
     * Sends message to the log server with "debug" type
     *
     * @param tag     custom tag
     * @param message debug message text
     */
    public void debug(String tag, String message) {
        if (!enabled) {
            return;
        }
        writeIfAllowed(tag, message, Log.DEBUG);
    }
    public void setBbVersion(final String bbVersion) {this.bbVersion = bbVersion;}
    /**
     * Sends message to the log server with "error" type
     *
     * @param tag     custom tag
     * @param message error message text
     */
    public void error(String tag, String message) {
        writeIfAllowed(tag, message, Log.ERROR);
    }
    /**
     * Skips both the enabled flag and minLevel, but still needs setup() first because send uses
     * the request manager without a check.
     */
    public void forceError(String tag, String message) {
        send(tag, message, Log.ERROR);
    }
    /**
     * Sends message to the log server with "info" type
     *
     * @param tag     custom tag
     * @param message message text
     */
    public void info(String tag, String message) {
        if (!enabled) {
            return;
        }
        writeIfAllowed(tag, message, Log.INFO);
    }

    /**
     * Skips minLevel but still honours the enabled flag.
     */
    public void forceInfo(String tag, String message) {
        if (!enabled) {
            return;
        }
        send(tag, message, Log.INFO);
    }
    /**
     * Sends message to the log server with "verbose" type
     *
     * @param tag     custom tag
     * @param message message text
     */
    public void verbose(String tag, String message) {
        if (!enabled) {
            return;
        }
        writeIfAllowed(tag, message, Log.VERBOSE);
    }
}
