/*
 * App and page lifecycle events as ValueSource constants; each carries a fixed label that getValue
 * returns, so adding an event means adding one constant with its label.
 */
package com.brasano.webview.events;

import com.brasano.webview.api.ValueSource;

public enum AppEvent implements ValueSource {

    ON_APP_START("onAppStart"),
    ON_APP_RESUME("onAppResume"),
    ON_APP_PAUSE("onAppPause"),
    ON_APP_STOP("onAppStop"),
    ON_APP_DESTROY("onAppDestroy"),
    ON_PAGE_FINISHED("onPageFinished"),
    RESET_TIMERS("resetTimers");

    private String label;

    AppEvent(String label) {
        this.label = label;
    }

    @Override
    public String getValue() {
        return label;
    }
}
