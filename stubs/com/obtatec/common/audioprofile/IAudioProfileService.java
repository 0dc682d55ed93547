// Stand-in for the ROM's audio profile service interface (a system service of the vendor's ROM, absent here).
package com.obtatec.common.audioprofile;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAudioProfileService extends IInterface {
    String getActiveProfileKey() throws RemoteException;

    void setRingtoneUri(String profileKey, int type, Uri uri) throws RemoteException;

    Uri getRingtoneUri(String profileKey, int type) throws RemoteException;

    Uri getDefaultRingtone(int type) throws RemoteException;

    boolean isRingtoneExist(Uri uri) throws RemoteException;

    abstract class Stub extends Binder implements IAudioProfileService {
        private static final String DESCRIPTOR = "com.obtatec.common.audioprofile.IAudioProfileService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Only a service in this process can be reached: the stand-in has no remote side. */
        public static IAudioProfileService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAudioProfileService ? (IAudioProfileService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
