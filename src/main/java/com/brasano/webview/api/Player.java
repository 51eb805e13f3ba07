package com.brasano.webview.api;

/**
 * Common playback surface for every player PlayerFactory returns, so callers can switch
 * implementations without changing their calls.
 */
public interface Player {

    void    pause();
    void    prepare();
    void    reset();
    void    seekTo(int position);
    void    setSource(String url);
    void    setVolume(int volume);
    void    setViewport(int x, int y, int w, int h, String mode);
    void    setPreparedListener(PreparedListener listener);
    void    setPlayerListener(PlayerListener listener);
    void    setErrorListener(ErrorListener listener);
    void    setCompletionListener(CompletionListener listener);
    void    setStartPosition(int position);
    void    showControls();
    void    start();
    void    stop();

    int     getDuration();
    String  getUrl();
    int     getPosition();
    int     getWidth();
    int     getHeight();
    boolean isPlaying();
    String  getTitle();
    String  getCodec();

    /**
     * Reports start and stop only; errors and completion have their own listener types.
     */
    interface PlayerListener {
        void    onStarted();
        void    onStopped();
    }

    interface PreparedListener {
        void    onPrepared();
    }

    interface ErrorListener {
        void    onError(String s);
    }

    interface CompletionListener {
        void    onCompleted();
    }
}
