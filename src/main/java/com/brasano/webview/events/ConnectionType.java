/*
 * Network states that NetworkChangeReceiver dispatches; getValue returns each fixed label, and
 * NONE means no connected network.
 */
package com.brasano.webview.events;

import com.brasano.webview.api.ValueSource;

public enum ConnectionType implements ValueSource {

    WIFI("wifiConnection"),
    MOBILE("cellularConnection"),
    NONE("noConnection"),
    ETHERNET("ethernetConnection");

    private String label;

    ConnectionType(String label) {
        this.label = label;
    }

    @Override
    public String getValue() {
        return label;
    }
}
