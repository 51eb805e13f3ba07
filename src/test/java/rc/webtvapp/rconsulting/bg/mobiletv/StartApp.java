package rc.webtvapp.rconsulting.bg.mobiletv;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brasano.webview.dvb.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nwu.webtvapp.rconsulting.bg.mobiletv.R;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp): Robolectric hosts the app as Android
 * would, creating CastApplication and MainActivity through their lifecycle, and this prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("Loading: " + shadowOf(webView).getLastLoadedUrl());
        for (String name : new String[] {"rcPlayer", "rcCast"}) {
            System.out.println("JavaScript interface " + name + ": " + shadowOf(webView).getJavascriptInterface(name));
        }
        System.out.println("Player: " + PlayerManager.getPlayer().getName());
    }
}
