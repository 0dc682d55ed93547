// Billing stand-in for the payment app's AIDL callback IGnPayCallback (the payment app is not on this phone; nothing gets paid).
package com.obtatec.pay.gsp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGnPayCallback extends IInterface {
    void startActivity(int iCallingPid, String action) throws RemoteException;

    void payEnd(String stateCode) throws RemoteException;

    abstract class Stub extends Binder implements IGnPayCallback {
        private static final String DESCRIPTOR = "com.obtatec.pay.gsp.IGnPayCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Only a service in this process can be reached: the stand-in has no remote side. */
        public static IGnPayCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGnPayCallback ? (IGnPayCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
