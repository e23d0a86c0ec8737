/*
 * Callback interface that a print service invokes over Binder. The nested Stub unpacks incoming
 * transactions and calls onResult or onFinish on the subclass that implements them.
 */
package gertec;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PrinterListener extends IInterface {
    void onFinish() throws RemoteException;

    void onResult(int result);

    public static abstract class Stub extends Binder implements PrinterListener {
        public Stub() {
            attachInterface(this, "com.topwise.meltatia.aidl.printer.AidlPrinterListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 carries one int for onResult, code 2 carries nothing for onFinish, the
            // interface query gets the descriptor back, and any other code goes to Binder.
            if (code != 1) {
                if (code != 2) {
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString("com.topwise.meltatia.aidl.printer.AidlPrinterListener");
                    return true;
                }
                // enforceInterface checks the caller's token against the descriptor before the
                // callback runs.
                data.enforceInterface("com.topwise.meltatia.aidl.printer.AidlPrinterListener");
                onFinish();
            } else {
                data.enforceInterface("com.topwise.meltatia.aidl.printer.AidlPrinterListener");
                onResult(data.readInt());
            }
            reply.writeNoException();
            return true;
        }
    }
}
