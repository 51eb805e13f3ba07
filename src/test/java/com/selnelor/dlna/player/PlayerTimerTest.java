/*
 * Checks that the PlayerTimer singleton calls a listener once per scheduled timeout after its
 * delay, that several timeouts can wait at once, and that reset cancels what is pending. runFor
 * lets real time pass while it keeps draining the main looper.
 */
package com.selnelor.dlna.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTimerTest {

    private int timeouts;

    /** Runs the main looper for about the given time, as the app's main thread would. */
    private void runFor(long millis) throws InterruptedException {
        // Idles the looper every 5 ms until the time is up, then once more so that work due at the
        // end also runs.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timeoutsArriveAfterTheirDelaysAndResetCancelsThem() throws Exception {
        PlayerTimer timer = PlayerTimer.getInstance();
        TimerListener listener = () -> timeouts++;

        timer.scheduleWithListener(50, listener);
        // The reset comes before the 50 ms have passed, so nothing arrives within 150 ms.
        timer.reset();
        runFor(150);
        assertEquals(0, timeouts);

        timer.scheduleWithListener(100, listener);
        runFor(20);
        assertEquals(0, timeouts);
        // Waits up to 100 more rounds of 10 ms for the first call, then 150 ms more to show that
        // it comes only once.
        for (int i = 0; i < 100 && timeouts == 0; i++) {
            runFor(10);
        }
        runFor(150);
        assertEquals(1, timeouts);

        timer.scheduleWithListener(50, listener); // a second timeout while the first waits
        timer.scheduleWithListener(150, listener);
        // Both pending timeouts fire, taking the count from 1 to 3.
        for (int i = 0; i < 200 && timeouts < 3; i++) {
            runFor(10);
        }
        assertEquals(3, timeouts);
        // Leaves the singleton with nothing pending for later tests.
        timer.reset();
    }
}
