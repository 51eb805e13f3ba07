package rc.webtvapp.rconsulting.bg.mobiletv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import nwu.webtvapp.rconsulting.bg.mobiletv.R;

/** Starts MainActivity as Android does and gives the tests the page's side of the WebView. */
public final class AppHarness {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebView webView;

    private AppHarness(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.webView = activity.findViewById(R.id.webview);
    }

    /** CastApplication, then MainActivity through create, start and resume. */
    public static AppHarness start() {
        AppHarness app = new AppHarness(Robolectric.buildActivity(MainActivity.class).setup());
        idle();
        return app;
    }

    /** As start(), then the portal page reports that it finished loading, so events reach the page. */
    public static AppHarness startWithPage() {
        AppHarness app = start();
        app.shadowWebView().getWebViewClient().onPageFinished(app.webView, app.shadowWebView().getLastLoadedUrl());
        idle();
        return app;
    }

    public ShadowWebView shadowWebView() {
        return shadowOf(webView);
    }

    /** The object the page calls under that name (rcPlayer, rcCast). */
    @SuppressWarnings("unchecked")
    public <T> T js(String name) {
        return (T) shadowWebView().getJavascriptInterface(name);
    }

    /** The last javascript: URL (or page) the app loaded into the WebView. */
    public String lastLoaded() {
        idle();
        return shadowWebView().getLastLoadedUrl();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** For @After: MediaRouter's static state outlives the test. */
    public static void reset() {
        TestStatics.resetAndroidxMediaRouter();
    }
}
