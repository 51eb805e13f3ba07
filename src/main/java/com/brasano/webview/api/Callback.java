/*
 * No-argument action that callers can pass around and invoke.
 */
package com.brasano.webview.api;

public interface Callback {
    void invoke();
}
