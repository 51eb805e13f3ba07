/*
 * Playback events as ValueSource constants, each returning its label from getValue;
 * PLAYBACK_RESTORE's label is playbackResume, so a constant's name and its label can differ.
 */
package com.brasano.webview.events;

import com.brasano.webview.api.ValueSource;

public enum PlaybackEvent implements ValueSource {
    PLAYBACK_START("playbackStart"),
    PLAYBACK_FINISH("playbackFinish"),
    BUFFER_EMPTY("bufferEmpty"),
    PLAYBACK_RESTORE("playbackResume"),
    PLAYBACK_ERROR("playbackError");

    private String label;

    PlaybackEvent(String label) {
        this.label = label;
    }

    @Override
    public String getValue() {
        return label;
    }
}
