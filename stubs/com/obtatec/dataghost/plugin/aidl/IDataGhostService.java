// Stand-in for the phone migration app's (dataghost) plugin interface IDataGhostService; that app is not part of this one.
package com.obtatec.dataghost.plugin.aidl;

import com.obtatec.dataghost.plugin.vo.FileInfo;
import com.obtatec.dataghost.plugin.vo.PathInfo;
import com.obtatec.dataghost.plugin.vo.PluginInfo;

import java.util.List;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDataGhostService extends IInterface {
    PluginInfo getPluginInfo() throws RemoteException;

    boolean prepare() throws RemoteException;

    List<FileInfo> getFileInfo() throws RemoteException;

    void handleSendCompleted() throws RemoteException;

    boolean restore(List<String> paths, long size) throws RemoteException;

    boolean restoreV2(List<PathInfo> paths, long size) throws RemoteException;

    void handleRestoreCompleted() throws RemoteException;

    abstract class Stub extends Binder implements IDataGhostService {
        private static final String DESCRIPTOR = "com.obtatec.dataghost.plugin.aidl.IDataGhostService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Only a service in this process can be reached: the stand-in has no remote side. */
        public static IDataGhostService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDataGhostService ? (IDataGhostService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
