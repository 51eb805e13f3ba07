/*
 * Defines the callback contract a renderer uses to report playback commands and events, plus a
 * Binder stub whose asInterface picks between a same-process object and a proxy. The proxy turns
 * each call into a synchronous transaction: it writes the interface token, then the arguments in
 * order, transacts with a fixed code, and rethrows any exception the receiver recorded in the
 * reply. Both parcels come from the pool on each call and go back in finally, even when the
 * transaction throws.
 */
package com.selnelor.dlna.dmr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The proxy sends descriptor "com.selnelor.dlna.dmr.IDMRCallback" with fixed codes: prepare 1,
 * play 2, pause 4, stop 5, seekTo 6, setVolume 8, event 13. The receiving side must use the same
 * descriptor and codes.
 */
public interface DmrCallback extends IInterface {
    void onEvent(String processName, String packageName, String strUUID) throws RemoteException;
    void onPlay() throws RemoteException;
    void onPause() throws RemoteException;
    void onStop() throws RemoteException;
    void onSeekTo(int seconds) throws RemoteException;
    void onSetVolume(int value) throws RemoteException;
    void onPrepare() throws RemoteException;
    abstract class DmrCallbackStub extends Binder implements DmrCallback{
        /**
         * Returns null for a null binder. When the binder lives in this process, was attached
         * under the same descriptor and implements DmrCallback, queryLocalInterface yields that
         * object and calls go to it directly; any other binder, such as one from another process,
         * is wrapped in a proxy.
         */
        public static DmrCallback asInterface(IBinder iBinder) {
            if(iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.selnelor.dlna.dmr.IDMRCallback");
            if ((localInterface != null)&&(localInterface instanceof DmrCallback)){
                return (DmrCallback)localInterface;
            }
            return new DmrCallbackProxy(iBinder);
        }
        private static class DmrCallbackProxy implements DmrCallback {
            /**
             * Binder of the receiving side; every proxy call transacts on it, and asBinder hands
             * it back, so passing this proxy on through Binder sends the original object rather
             * than the wrapper.
             */
            private IBinder remote;

            DmrCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEvent(String event, String varName, String varValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first because the receiver checks it before reading
                    // anything; the three strings are then read back in this same order.
                    data.writeInterfaceToken("com.selnelor.dlna.dmr.IDMRCallback");
                    data.writeString(event);
                    data.writeString(varName);
                    data.writeString(varValue);
                    // Flag 0 makes the call block until the receiver replies, which lets
                    // readException rethrow a failure raised there as a local exception.
                    remote.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPlay() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selnelor.dlna.dmr.IDMRCallback");
                    // No arguments follow the token, so code 2 alone tells the receiver which
                    // command this is.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selnelor.dlna.dmr.IDMRCallback");
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selnelor.dlna.dmr.IDMRCallback");
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSeekTo(int seconds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selnelor.dlna.dmr.IDMRCallback");
                    // Seconds travel as one int after the token; a receiver calling readInt for
                    // code 6 gets the same number, for example 90 for a seek to 1:30.
                    data.writeInt(seconds);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSetVolume(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selnelor.dlna.dmr.IDMRCallback");
                    data.writeInt(value);
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPrepare() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selnelor.dlna.dmr.IDMRCallback");
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
