/*
 * Keeps a table of numbered handles, each holding an HTTP image URL, its downloaded bytes, and the
 * connection of a fetch under way. A caller creates a handle from a host, port and path, decodes
 * through it one or more times, may interrupt a running fetch from another thread, and then
 * destroys it. The table is read and changed only under its own lock. The bytes are kept on the
 * handle after the first successful fetch, so later decodes reuse them without a request.
 */
package com.selnelor.dlna.util.imagedecode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DecodeUtil {

    private static final Map<Integer, Handle> handles = new HashMap<Integer, Handle>();

    /**
     * Ids start at 1, which leaves 0 free to report a URL that could not be built.
     */
    private static int nextHandle = 1;

    private static class Handle {
        URL url;
        byte[] data;
        /**
         * Volatile so that a thread calling interrupt sees the connection the fetching thread set,
         * and sees it cleared again.
         */
        volatile HttpURLConnection connection;
    }

    public static int HI_ImageDeocde_CreateHandle(String host, int port, String path) {
        Handle h = new Handle();
        try {
            h.url = new URL("http", host, port, path);
        } catch (MalformedURLException e) {
            return 0;
        }
        synchronized (handles) {
            handles.put(nextHandle, h);
            // The post-increment returns the id just stored and then advances it, so the first
            // handle is 1 and the next is 2.
            return nextHandle++;
        }
    }

    // Fetches the image once per handle and decodes it with the given options; null when it can't
    public static Bitmap HI_Decode_HTTP_Image(int handle, int flags, BitmapFactory.Options options) {
        Handle h = get(handle);
        if (h == null) {
            return null;
        }
        // Only a handle with no bytes yet is fetched. A failed fetch leaves data null, so the next
        // decode tries the network again.
        if (h.data == null) {
            try {
                h.data = fetch(h);
            } catch (IOException e) {
                return null;
            }
        }
        // BitmapFactory gives null when the bytes are not an image it can read, and that null is
        // passed straight to the caller.
        return BitmapFactory.decodeByteArray(h.data, 0, h.data.length, options);
    }

    public static void HI_ImageDeocde_DestroyHandle(int handle) {
        synchronized (handles) {
            handles.remove(handle);
        }
    }

    // Aborts a fetch under way by closing its connection
    public static void HI_ImageDeocde_Interrupt(int handle) {
        Handle h = get(handle);
        HttpURLConnection connection = h != null ? h.connection : null;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private static Handle get(int handle) {
        synchronized (handles) {
            return handles.get(handle);
        }
    }

    private static byte[] fetch(Handle h) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) h.url.openConnection();
        // The connection is published only while the body is read. Interrupt can therefore close
        // only a fetch in progress, and it is cleared in finally whichever way the read ends.
        h.connection = connection;
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            h.connection = null;
            connection.disconnect();
        }
    }
}
