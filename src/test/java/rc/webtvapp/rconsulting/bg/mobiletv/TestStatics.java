package rc.webtvapp.rconsulting.bg.mobiletv;

import java.lang.reflect.Field;

/** Library singletons that outlive one Robolectric test (same sandbox, new Application each test). */
public final class TestStatics {
    private TestStatics() {}

    /**
     * androidx MediaRouter keeps a static GlobalMediaRouter bound to the first test's Application and to the
     * framework MediaRouter, whose statics Robolectric resets after every test; drop it after each test that
     * started MainActivity (its MediaRouteButton) so that the next getInstance() starts afresh.
     */
    public static void resetAndroidxMediaRouter() {
        try {
            Field f = Class.forName("androidx.mediarouter.media.MediaRouter").getDeclaredField("sGlobal");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
