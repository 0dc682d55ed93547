// Stand-in for the customer service app's AIDL interface IStatisticsInterface (that app is not on this phone).
package com.obtatec.gncustomerservice.aidl.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IStatisticsInterface extends IInterface {
    boolean getUserImprovementState() throws RemoteException;

    abstract class Stub extends Binder implements IStatisticsInterface {
        private static final String DESCRIPTOR = "com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface";

        /** Only a service in this process can be reached: the stand-in has no remote side. */
        public static IStatisticsInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IStatisticsInterface ? (IStatisticsInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
