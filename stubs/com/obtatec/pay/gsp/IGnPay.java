// Billing stand-in for the payment app's AIDL interface IGnPay (the payment app is not on this phone; nothing gets paid).
package com.obtatec.pay.gsp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IGnPay extends IInterface {
    void registerCallback(IGnPayCallback callback, int type) throws RemoteException;

    abstract class Stub extends Binder implements IGnPay {
        private static final String DESCRIPTOR = "com.obtatec.pay.gsp.IGnPay";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Only a service in this process can be reached: the stand-in has no remote side. */
        public static IGnPay asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IGnPay ? (IGnPay) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
