/*
 * Common contract for the video players that PlayerFactory builds, so callers can switch
 * implementations without changing their code. It covers source selection, playback control,
 * seeking, audio and subtitle track choice by index, viewport placement, lifecycle hooks and
 * read-only state queries.
 */
package com.brasano.webview.api;

public interface Player {

    void    pause();
    void    onStop();
    void    onStart();
    void    setSubtitleTrackByIndex(int index);
    void    setSource(String url);
    void    seekTo(int seconds);
    void    setViewport(int x, int y, int w, int h, String mode);
    void    setPreparedListener(PreparedListener listener);
    void    setInfoListener(InfoListener listener);
    void    setErrorListener(ErrorListener listener);
    void    setCompletionListener(CompletionListener listener);
    void    setAudioTrackByIndex(int index);
    void    onDestroy();
    void    start();
    void    stop();

    int     getState();
    String  getName();
    int     getPosition();
    int     getType();
    int     getDuration();
    boolean isPlaying();
    String  getMediaTracks();
    String  getUrl();

    /**
     * Reports buffering start and end only; errors and completion have their own listener types.
     */
    interface InfoListener {
        void    onBufferingStart();
        void    onBufferingEnd();
    }

    interface PreparedListener {
        void    onPrepared();
    }

    /**
     * Errors arrive as a single string rather than as a code.
     */
    interface ErrorListener {
        void    onError(String s);
    }

    interface CompletionListener {
        void    onCompleted();
    }
}
