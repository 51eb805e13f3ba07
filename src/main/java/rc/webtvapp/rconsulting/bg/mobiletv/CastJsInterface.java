/*
 * Exposes Cast control to the page's JavaScript (MainActivity registers it as rcCast) and forwards
 * each call to the shared CastController. It turns JavaScript-friendly values into the
 * controller's types: ints stand in for booleans, and the string "undefined" stands for a missing
 * argument. getFirebaseDeviceToken is the one method that reads Firebase rather than the
 * controller.
 */
package rc.webtvapp.rconsulting.bg.mobiletv;

import android.webkit.JavascriptInterface;

import com.google.firebase.iid.FirebaseInstanceId;

import com.brasano.webview.log.Logger;

public class CastJsInterface {
    private final String tag = CastJsInterface.class.getSimpleName();
    private CastController castController;

    public CastJsInterface(CastController castController) {
        this.castController = castController;
    }

    @JavascriptInterface
    public void disconnect() {
        castController.disconnect();
    }

    @JavascriptInterface
    public int getCurrentPos() {
        return castController.getPosition();
    }

    @JavascriptInterface
    public String getFirebaseDeviceToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    @JavascriptInterface
    public int hasCastDeviceAvailable() {
        Logger.getInstance().debug(tag, "Cast Device Check");
        // Returns 1 or 0 rather than a boolean; the value is the controller's last connected flag.
        return castController.isConnected() ? 1 : 0;
    }

    @JavascriptInterface
    public void mute(int mute) {
        // Any positive value mutes; zero or a negative value unmutes.
        castController.mute(mute > 0);
    }

    @JavascriptInterface
    public void pause() {
        castController.pause();
    }

    @JavascriptInterface
    public void play() {
        castController.play();
    }

    @JavascriptInterface
    public void play(String url, int start, int duration, String title, String image) {

        // Null, "undefined" and empty titles all become "". A non-null title reaches loadMedia, so
        // the controller's default title is never used from this path.
        String mediaTitle = title == null || title.equals("undefined") || title.length() == 0 ? "" : title;

        // Only null and "undefined" become null; an empty image string passes through, and
        // loadMedia skips it because of its length check.
        String mediaImage = image == null || image.equals("undefined") ? null : image;
        castController.loadMedia(url, start, duration, mediaTitle, mediaImage);
    }

    @JavascriptInterface
    public void setCurrentPos(int position) {
        castController.seekTo(position);
    }

    @JavascriptInterface
    public void setVolume(int volume) {
        castController.setVolume(volume);
    }

    @JavascriptInterface
    public void stop() {
        castController.stop();
    }
}
