package app.referrer;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ReferrerServiceProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected ReferrerServiceProxy(IBinder iBinder) {
        this.binder = iBinder;
        this.descriptor = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    }

    /**
     * Every outgoing parcel starts with the interface token, so the remote side can check the
     * descriptor before it reads any arguments.
     */
    protected final Parcel createParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    /**
     * Sends transaction code 1 and returns the reply for the caller to read and recycle. The
     * request parcel is recycled here in every case.
     */
    protected final Parcel transactForResult(Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(IBinder.FIRST_CALL_TRANSACTION, parcel, obtain, 0);
            // A remote exception written into the reply is rethrown here, before the caller reads
            // any result.
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
