/*
 * Channel for native code to dispatch events, post errors or messages, and evaluate script.
 */
package com.brasano.webview.api;

import android.webkit.ValueCallback;

public interface ScriptBridge {

    void    dispatchEvent(ValueSource e);

    String  evaluateScript(String script, ValueCallback<String> callback);

    void    postError(String message);

    void    postMessage(String eventName, String data);
}
