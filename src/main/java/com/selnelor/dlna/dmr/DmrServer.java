/*
 * Defines the server contract for shutting a renderer down, registering a player controller and
 * obtaining the renderer's callback, with a stub whose asInterface returns the local object
 * in-process and a proxy otherwise. Each proxy method writes the descriptor token and any
 * argument, transacts synchronously with a fixed code, and rethrows a recorded remote exception.
 * getCallback turns the returned binder into a DmrCallback, which ties the server to the other two
 * interfaces.
 */
package com.selnelor.dlna.dmr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The proxy uses descriptor "com.selnelor.dlna.dmr.IDMRServer" with codes getCallback 9,
 * setPlayerController 10 and shutdown 11.
 */
public interface DmrServer extends IInterface {

    void shutdown() throws RemoteException;
    void setPlayerController(DmrPlayerController controller);
    DmrCallback getCallback() throws RemoteException;

    abstract class DmrServerStub extends Binder implements DmrServer {
        /**
         * Works like the callback stub: null stays null, a binder attached here under the server
         * descriptor is cast, and anything else gets a proxy.
         */
        public static DmrServer asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface localInterface = iBinder.queryLocalInterface("com.selnelor.dlna.dmr.IDMRServer");
            if (localInterface != null && localInterface instanceof DmrServer) {
                return (DmrServer) localInterface;
            } else {
                return new DmrServerProxy(iBinder);
            }
        }
        private static class DmrServerProxy implements DmrServer {
            private IBinder remote;

            DmrServerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void shutdown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selnelor.dlna.dmr.IDMRServer");
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public DmrCallback getCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selnelor.dlna.dmr.IDMRServer");
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                    // The binder is read and wrapped before the finally block recycles the reply,
                    // so the returned callback does not depend on the parcel; a null binder in the
                    // reply yields null.
                    return DmrCallback.DmrCallbackStub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPlayerController(DmrPlayerController controller) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.selnelor.dlna.dmr.IDMRServer");
                    // The controller travels as its binder, and a null controller is sent as a
                    // null binder.
                    data.writeStrongBinder(controller != null ? controller.asBinder() : null);
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // setPlayerController declares no RemoteException, so a transport failure is
                    // rethrown unchecked through sneakyThrow; the throw keyword tells the compiler
                    // this path ends here.
                    throw sneakyThrow(e);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased at runtime, so it cannot fail and the original
                // RemoteException propagates unchanged; at the call site T is inferred as
                // RuntimeException.
                throw (T) thrown;
            }
        }
    }
}
