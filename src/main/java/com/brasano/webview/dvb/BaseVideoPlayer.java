package com.brasano.webview.dvb;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.brasano.webview.api.Player;
import com.brasano.webview.util.ScreenSize;
import com.brasano.webview.util.ViewRect;

public abstract class BaseVideoPlayer {

    Activity activity;
    String source;
    ViewRect layout;
    Player.PreparedListener preparedListener;
    Player.InfoListener infoListener;
    Player.CompletionListener completionListener;
    Player.ErrorListener errorListener;

    BaseVideoPlayer(Activity activity) {
        this.activity = activity;
    }

    /**
     * The rectangle's width and height become the view size, and its four edges become the
     * margins.
     */
    static RelativeLayout.LayoutParams createLayoutParams(ViewRect layout) {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(layout.getWidth(), layout.getHeight());
        params.setMargins(layout.getLeft(), layout.getTop(), layout.getRight(), layout.getBottom());
        return params;
    }

    protected abstract void applyLayout(final ViewRect layout);

    /**
     * Specifies the viewport rectangle in which the video content should be shown.
     *
     * @param x          X-coordinate of the top left corner of the viewport rectangle
     * @param y          Y-coordinate of the top left corner of the viewport rectangle
     * @param width      The width of the viewport rectangle
     * @param height     The height of the viewport rectangle
     * @param scaleMode  "fit", "zoom" or another mode, as ViewRect.computeLayout takes it
     */
    public void setViewport(int x, int y, int width, int height, String scaleMode) {
        // Subclasses may override getAspectRatio to use the real video ratio.
        final float currentAspectRatio = getAspectRatio();
        layout = ViewRect.computeLayout(currentAspectRatio, x, y, width, height, scaleMode,
                ScreenSize.fromActivity(activity));

        // The computed layout is kept in the layout field before it is applied.
        applyLayout(layout);
    }

    void runOnUi(final Runnable action) {
        // Runs at once when already on the UI thread, and is posted to it otherwise.
        activity.runOnUiThread(action);
    }
    
    public String getUrl() {
        return source;
    }

    protected float getAspectRatio() {
        // Default of roughly 16:9 (16/9 ≈ 1.7778) for players without video dimensions.
        return 1.7777F;
    }
}
