package com.brasano.webview.api;

/**
 * An event whose value is the name dispatched to the page.
 */
public interface ValueSource {
    String getValue();
}
