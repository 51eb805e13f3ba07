/*
 * Describes the player operations a renderer can invoke across processes, each returning an int
 * status or value, plus a Binder stub that decodes incoming transactions into calls on these
 * methods. An implementation extends the stub and supplies the nine methods. The stub's
 * constructor registers it under its descriptor, and onTransact maps codes 1 to 9 onto the methods
 * in declaration order and writes each result back. Callers must send the same descriptor, codes
 * and argument order.
 */
package com.selnelor.dlna.dmr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DmrPlayerController extends IInterface {
    int setUri(String path);

    int getState();

    int getPlaySpeed();

    int setMediaInfo(int duration, int totalLen, String content, String w);

    int getDuration();

    int getCurrentPosition();

    int getVolume();

    int setVolumeLevel(int percent);

    int setMute(boolean enabled);

    abstract class DmrPlayerControllerStub extends Binder implements DmrPlayerController {
        public DmrPlayerControllerStub() {
            super();
            // Attaching under the descriptor lets queryLocalInterface with that same string return
            // this object, so an in-process client can call it directly instead of going through a
            // proxy.
            this.attachInterface(this, "com.selnelor.dlna.dmr.IDMRPlayerController");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Holds the int result that every numbered case writes after the no-exception marker,
            // so a caller reads an exception header and then exactly one int.
            int i = 0;
            switch (code) {
                // Answers the framework's descriptor query without a token check; this is how a
                // remote side learns the interface name.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.selnelor.dlna.dmr.IDMRPlayerController");
                    return true;
                case 1:
                    // enforceInterface rejects a parcel whose leading token differs, throwing
                    // before any argument is read.
                    data.enforceInterface("com.selnelor.dlna.dmr.IDMRPlayerController");
                    String url = data.readString();
                    i = this.setUri(url);
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 2:
                    data.enforceInterface("com.selnelor.dlna.dmr.IDMRPlayerController");
                    i = this.getState();
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 3:
                    data.enforceInterface("com.selnelor.dlna.dmr.IDMRPlayerController");
                    i = this.getPlaySpeed();
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 4:
                    data.enforceInterface("com.selnelor.dlna.dmr.IDMRPlayerController");
                    // Arguments are read in the order the sender wrote them, two ints and then
                    // content and w; writing them in another order on the calling side would shift
                    // every value.
                    int duration = data.readInt();
                    int totalLen = data.readInt();
                    String content = data.readString();
                    String w = data.readString();
                    i = this.setMediaInfo(duration, totalLen, content, w);
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 5:
                    data.enforceInterface("com.selnelor.dlna.dmr.IDMRPlayerController");
                    i = this.getDuration();
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 6:
                    data.enforceInterface("com.selnelor.dlna.dmr.IDMRPlayerController");
                    i = this.getCurrentPosition();
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 7:
                    data.enforceInterface("com.selnelor.dlna.dmr.IDMRPlayerController");
                    i = this.getVolume();
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 8:
                    data.enforceInterface("com.selnelor.dlna.dmr.IDMRPlayerController");
                    int percent = data.readInt();
                    i = this.setVolumeLevel(percent);
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                case 9:
                    data.enforceInterface("com.selnelor.dlna.dmr.IDMRPlayerController");
                    // Booleans travel as ints: 0 becomes false and any other value becomes true,
                    // so a sender writing 1, or 2, gets true.
                    boolean enabled = data.readInt() != 0;
                    i = this.setMute(enabled);
                    reply.writeNoException();
                    reply.writeInt(i);
                    return true;
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and otherwise returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
