/*
 * Checks the Binder proxies of DmrServer and DmrCallback and the stub of DmrPlayerController by
 * making in-process transactions. A Remote Binder plays the far side of the proxies: it enforces
 * the expected interface descriptor, records each transaction code with the arguments read for it,
 * and replies with no exception. The Player stub is driven the other way, through parcels built by
 * the call helper. That checks dispatch by code, the return values, and the refusal of a wrong
 * descriptor.
 */
package com.selnelor.dlna.dmr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import lib.dlna.common.util.DlnaConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DmrBindersTest {

    /** The remote side: checks the descriptor, reads each code's arguments and records them. */
    static class Remote extends Binder {
        /**
         * The descriptor each incoming parcel must carry; enforceInterface throws
         * SecurityException on any other.
         */
        final String descriptor;
        final List<String> calls = new ArrayList<>();
        IBinder received;
        /**
         * The binder handed back for code 9, so the test can check that getCallback wraps this
         * very object.
         */
        IBinder callback = new Binder();

        Remote(String descriptor) {
            this.descriptor = descriptor;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(descriptor);
            String call = String.valueOf(code);
            // Codes 6 and 8 carry one int, 13 carries three strings and 10 a binder; any other
            // code is recorded with no arguments.
            if (code == 6 || code == 8) {
                call += " " + data.readInt();
            } else if (code == 13) {
                call += " " + data.readString() + " " + data.readString() + " " + data.readString();
            } else if (code == 10) {
                received = data.readStrongBinder();
            }
            calls.add(call);
            // The proxies read the exception header before any result, so it is written first; for
            // code 9 the callback binder follows it.
            reply.writeNoException();
            if (code == 9) {
                reply.writeStrongBinder(callback);
            }
            return true;
        }
    }

    /**
     * Records the calls that take arguments; setUri, setMediaInfo and setMute return 11, 12 and
     * 13, so each result shows which method answered.
     */
    static class Player extends DmrPlayerController.DmrPlayerControllerStub {
        final List<String> calls = new ArrayList<>();

        public int setUri(String path) { calls.add("uri " + path); return 11; }
        public int getState() { return 0; }
        public int getPlaySpeed() { return 0; }
        public int setMediaInfo(int duration, int totalLen, String content, String w) {
            calls.add("info " + duration + " " + totalLen + " " + content + " " + w);
            return 12;
        }
        public int getDuration() { return 0; }
        public int getCurrentPosition() { return 0; }
        public int getVolume() { return 0; }
        public int setVolumeLevel(int percent) { return 0; }
        public int setMute(boolean enabled) { calls.add("mute " + enabled); return 13; }
    }

    @Test
    public void serverProxySendsItsCodes() throws Exception {
        Remote remote = new Remote("com.selnelor.dlna.dmr.IDMRServer");
        // Remote attaches no local interface, so asInterface yields a proxy and each call goes
        // through onTransact.
        DmrServer server = DmrServer.DmrServerStub.asInterface(remote);
        Player player = new Player();
        server.setPlayerController(player);
        // Within one process, the binder read from the parcel is the Player object itself.
        assertSame(player, remote.received);
        assertSame(remote.callback, server.getCallback().asBinder());
        server.shutdown();
        // The codes arrive in call order: 10 from setPlayerController, 9 from getCallback and 11
        // from shutdown.
        assertEquals("[10, 9, 11]", remote.calls.toString());
        // A null binder gives a null interface.
        assertNull(DmrServer.DmrServerStub.asInterface(null));
    }

    @Test
    public void callbackProxySendsCodesAndArguments() throws Exception {
        Remote remote = new Remote("com.selnelor.dlna.dmr.IDMRCallback");
        DmrCallback callback = DmrCallback.DmrCallbackStub.asInterface(remote);
        callback.onPrepare();
        callback.onPlay();
        callback.onPause();
        callback.onStop();
        callback.onSeekTo(42);
        callback.onSetVolume(7);
        callback.onEvent("play", "uri", "http://x");
        // Code 3 never appears among these calls; onSeekTo and onSetVolume send their int, and
        // onEvent sends its three strings in order.
        assertEquals("[1, 2, 4, 5, 6 42, 8 7, 13 play uri http://x]", remote.calls.toString());
    }

    private static int call(IBinder binder, String descriptor, int code, Object... args) throws Exception {
        // Writes the interface token, then each argument in order, Integers as ints and anything
        // else cast to String. The reply's exception header is read before the int result, and
        // both parcels are recycled even on failure.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            for (Object arg : args) {
                if (arg instanceof Integer) {
                    data.writeInt((Integer) arg);
                } else {
                    data.writeString((String) arg);
                }
            }
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Test
    public void playerControllerStubDispatchesByCode() throws Exception {
        Player player = new Player();
        String descriptor = "com.selnelor.dlna.dmr.IDMRPlayerController";
        assertEquals(11, call(player, descriptor, 1, "http://host/a.mp4"));
        assertEquals(12, call(player, descriptor, 4, 300, 1024, "video/mp4", "w"));
        // The int 2 arrives at setMute as true.
        assertEquals(13, call(player, descriptor, 9, 2));
        assertEquals("[uri http://host/a.mp4, info 300 1024 video/mp4 w, mute true]", player.calls.toString());
        try {
            // A code and argument valid for the player, but under the server's descriptor; the
            // stub refuses it before dispatch, so no call is recorded.
            call(player, "com.selnelor.dlna.dmr.IDMRServer", 1, "http://other");
            fail("a wrong descriptor must be refused");
        } catch (SecurityException expected) {
        }
        assertEquals(3, player.calls.size());
    }

    @Test
    public void nativeLibraryLoadsAndAnswers() {
        // With the configuration path for this app, the native head lookup returns null here.
        assertNull(DMRNative.getInstance().HI_DmrGetHead(DlnaConfig.getConfPath(RuntimeEnvironment.getApplication())));
    }
}
