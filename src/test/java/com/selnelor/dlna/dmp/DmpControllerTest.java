/*
 * Checks that DmpController hands its calls to a DmpNativeApi and interprets the answers. create
 * passes the DLNA configuration path and turns some native return codes into exceptions, while
 * search and getDeviceList pass arguments and results through unchanged. A recording Bridge serves
 * the first two tests; the last uses the native singleton.
 */
package com.selnelor.dlna.dmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.content.Context;

import lib.dlna.common.exception.DlnaCreateException;
import lib.dlna.common.exception.DlnaInitException;
import lib.dlna.common.exception.DlnaModuleException;
import lib.dlna.common.util.DlnaConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DmpControllerTest {

    /** Records what reaches the native side and answers with the given values. */
    static class Bridge implements DmpNativeApi {
        /**
         * The return value for DmpCreate; it is 0 until a test sets it.
         */
        int ret;
        /**
         * The text of the last arguments the controller sent, kept for comparison.
         */
        String call;
        final byte[] devices = {1, 2, 3};

        @Override
        public int DmpCreate(String dlnaconfPath) {
            call = dlnaconfPath;
            return ret;
        }

        @Override
        public byte[] DmpGetDeviceList2() {
            return devices;
        }

        @Override
        public String DmpObjectSearch2(String udn, String objectID, short start, short count, char type, char criteria) {
            // Joining the arguments with | keeps their order visible in one string.
            call = udn + "|" + objectID + "|" + start + "|" + count + "|" + type + "|" + criteria;
            return "result";
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createMapsTheNativeCodesToExceptions() throws Exception {
        Bridge bridge = new Bridge();
        DmpController controller = new DmpController(bridge);
        controller.create(context);
        assertEquals(DlnaConfig.getConfPath(context), bridge.call);
        // The configuration file lies directly in the app's files directory.
        assertEquals(context.getFilesDir(), new File(bridge.call).getParentFile());

        Class<?>[] expected = {DlnaCreateException.class, DlnaInitException.class, DlnaModuleException.class};
        // Each code pairs by index with the exception class above; the exact class is compared, so
        // a subclass would fail.
        int[] codes = {7, 9, 10};
        for (int i = 0; i < codes.length; i++) {
            bridge.ret = codes[i];
            try {
                controller.create(context);
                fail("code " + codes[i] + " must throw");
            } catch (Exception e) {
                assertSame(expected[i], e.getClass());
            }
        }
        // Code 8, like the 0 of the first call, lets create return normally.
        bridge.ret = 8;
        controller.create(context);
    }

    @Test
    public void searchAndDeviceListPassThrough() {
        Bridge bridge = new Bridge();
        DmpController controller = new DmpController(bridge);
        assertEquals("result", controller.search("obj", "crit", (short) 2, (short) 5, 'c', 'r'));
        // The controller's first two arguments reach the native call's first two parameters in the
        // same order.
        assertEquals("obj|crit|2|5|c|r", bridge.call);
        // The same array instance, not a copy, comes back.
        assertSame(bridge.devices, controller.getDeviceList());
    }

    @Test
    public void nativeLibraryLoadsAndAnswers() throws Exception {
        DmpController controller = new DmpController(DMPNative.getInstance());
        controller.create(context);
        // Right after create, the native library reports an empty device list.
        assertArrayEquals(new byte[0], controller.getDeviceList());
    }
}
