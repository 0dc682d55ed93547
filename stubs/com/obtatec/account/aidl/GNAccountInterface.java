// Stand-in for the account app's AIDL interface GNAccountInterface (the account app is not on this phone).
package com.obtatec.account.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface GNAccountInterface extends IInterface {
    String getAccountStatus() throws RemoteException;
    Bitmap getCurrentPortrait() throws RemoteException;
    Bitmap getCurrentPortrait2() throws RemoteException;
    Map getBIInfo(String appId) throws RemoteException;
    Map getLastLoginedInfo() throws RemoteException;
    int verify(String account, String password) throws RemoteException;
    String getWeiboAccessToken(String appKey, String secret) throws RemoteException;
    String getBaiduPcsToken(String clientId, String accessToken) throws RemoteException;

    abstract class Stub extends Binder implements GNAccountInterface {
        private static final String DESCRIPTOR = "com.obtatec.account.aidl.GNAccountInterface";

        /** Only a service in this process can be reached: the stand-in has no remote side. */
        public static GNAccountInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof GNAccountInterface ? (GNAccountInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
