// Stand-in for the game service platform's AIDL interface GSPAccountInterface (that app is not on this phone).
package com.obtatec.account.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface GSPAccountInterface extends IInterface {
    boolean isAccountLogin(String appId) throws RemoteException;
    Map getBIInfo(String appId) throws RemoteException;
    String getGoldCoin(String appId) throws RemoteException;
    String getPresentEvent(String appId, String timestamp) throws RemoteException;
    void logoutAccount(String appId) throws RemoteException;
    String getUserId(String appId) throws RemoteException;

    abstract class Stub extends Binder implements GSPAccountInterface {
        private static final String DESCRIPTOR = "com.obtatec.account.aidl.GSPAccountInterface";

        /** Only a service in this process can be reached: the stand-in has no remote side. */
        public static GSPAccountInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof GSPAccountInterface ? (GSPAccountInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
