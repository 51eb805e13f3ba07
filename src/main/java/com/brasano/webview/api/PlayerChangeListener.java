/*
 * Callback with no arguments that signals a player change.
 */
package com.brasano.webview.api;

public interface PlayerChangeListener {
    void OnPlayerChanged();
}
