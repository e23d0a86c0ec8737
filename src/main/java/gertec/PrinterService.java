/*
 * Client side of a remote printer service reached over Binder. Stub.asInterface turns an IBinder
 * into a PrinterService, returning the local object when the service lives in the same process and
 * a proxy otherwise. Each proxy call writes the interface token and its arguments into a Parcel,
 * runs a blocking transaction with a fixed code, rethrows any remote exception, reads the result
 * and recycles both parcels. A PrinterListener passed to registerListener travels as a binder, so
 * the service can call it back.
 */
package gertec;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PrinterService extends IInterface {
    boolean printBitmap(Bitmap bitmap, int option) throws RemoteException;

    int cut(CuttingMode cuttingMode) throws RemoteException;

    void registerListener(PrinterListener printerListener) throws RemoteException;

    public static abstract class Stub extends Binder implements PrinterService {
        public static PrinterService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.topwise.meltatia.aidl.printer.AidlPrinter");
            // A local interface of another type, or none at all, falls back to the proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof PrinterService)) ? new PrinterProxy(iBinder) : (PrinterService) queryLocalInterface;
        }

        private static class PrinterProxy implements PrinterService {
            private IBinder remote;

            PrinterProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // gertec.PrinterService
            public boolean printBitmap(Bitmap bitmap, int option) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.topwise.meltatia.aidl.printer.AidlPrinter");
                    boolean result = false;
                    // A leading 1 or 0 tells the service whether a bitmap follows, so null can be
                    // sent.
                    if (bitmap != null) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(option);
                    // Flags 0 makes the call block until the reply arrives; the code must match
                    // the service's own numbering.
                    this.remote.transact(18, data, reply, 0);
                    reply.readException();
                    // Any nonzero int in the reply counts as success.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // gertec.PrinterService
            public int cut(CuttingMode cuttingMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.topwise.meltatia.aidl.printer.AidlPrinter");
                    if (cuttingMode != null) {
                        data.writeInt(1);
                        // The mode goes as its name, matching CuttingMode.createFromParcel on the
                        // other side.
                        cuttingMode.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(29, data, reply, 0);
                    reply.readException();
                    // The int status from the service is passed back unchanged.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // gertec.PrinterService
            public void registerListener(PrinterListener printerListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.topwise.meltatia.aidl.printer.AidlPrinter");
                    // A null listener is written as a null binder rather than skipped.
                    data.writeStrongBinder(printerListener != null ? printerListener.asBinder() : null);
                    this.remote.transact(22, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
