/*
 * Turns Android connectivity broadcasts into ConnectionType events on the given bridge, then
 * passes the raw network type to an optional listener. Each onReceive reads the active network
 * afresh from ConnectivityManager, so the result reflects the state when the broadcast is handled
 * rather than the contents of the intent.
 */
package com.brasano.webview.BroadcastListeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brasano.webview.events.ConnectionType;
import com.brasano.webview.api.ScriptBridge;
import com.brasano.webview.log.Logger;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();

    private ScriptBridge sink;
    private ConnectivityListener listener;

    public NetworkChangeReceiver(ScriptBridge sink) {
        this.sink = sink;
    }

    public void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Stays -1 when no network is connected, and that is the value the listener then receives.
        int connectionType = -1;

        if(ni != null && ni.isConnected()) {
            connectionType = ni.getType();
            Logger.getInstance().debug(TAG, Integer.toString(connectionType));
            // Only Wi-Fi, Ethernet and mobile map to an event; any other connected type, such as
            // Bluetooth, dispatches nothing but still reaches the listener with its raw type.
            switch (connectionType) {
                case ConnectivityManager.TYPE_WIFI:
                    sink.dispatchEvent(ConnectionType.WIFI);
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    sink.dispatchEvent(ConnectionType.ETHERNET);
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    sink.dispatchEvent(ConnectionType.MOBILE);
            }
        } else {
            Logger.getInstance().debug(TAG, "Connection lost.");
            sink.dispatchEvent(ConnectionType.NONE);
        }

        // The listener is optional and runs after the bridge event on every broadcast, including
        // disconnects.
        if (listener != null) {
            listener.onConnectionChanged(connectionType);
        }
    }

    public interface ConnectivityListener {
        void onConnectionChanged(int connectionType);
    }
}
