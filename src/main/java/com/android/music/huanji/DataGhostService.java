/*
 * Bound service that exposes an IDataGhostService binder and forwards each call to the
 * HuanJiOperator singleton. Calls cover plugin name and size, preparing and listing the transfer
 * files, restoring received paths, and deleting the JSON files when sending or restoring ends.
 * Each bind creates a new binder, and its constructor stores the singleton in the service's
 * hjOperator field for later calls to use.
 */
package com.android.music.huanji;

import android.app.Service;
import android.content.Intent;
import android.os.RemoteException;

import com.android.music.R;
import com.android.music.utils.LogUtil;
import com.obtatec.dataghost.plugin.aidl.IDataGhostService;
import com.obtatec.dataghost.plugin.vo.FileInfo;
import com.obtatec.dataghost.plugin.vo.PathInfo;
import com.obtatec.dataghost.plugin.vo.PluginInfo;

import java.util.List;

public class DataGhostService extends Service{
    private String TAG = "huanji";
    /**
     * Null until the first binder is built in onBind; every binder writes the same singleton here.
     */
    private HuanJiOperator hjOperator;
    @Override
    public void onCreate() {
        LogUtil.i(TAG, "onCreate()----------------");
        super.onCreate();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand()----------------");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        LogUtil.i(TAG, "onBind()----------------");
        // Each bind returns a new binder instance, so the operator field is reassigned each time.
        return new IBinder();
    }
    
    /**
     * Declared as an inner class so its methods can use the service's resources and hjOperator.
     */
    private class IBinder extends IDataGhostService.Stub{
        
        public IBinder() {
            hjOperator = HuanJiOperator.getInstance();
        }

        @Override
        public PluginInfo getPluginInfo() throws RemoteException {
            LogUtil.i(TAG, "getPluginInfo()-----------------");
            // The plugin name is the app's music browser label, and its size is the operator's
            // total transfer size.
            String pluginInfoName = getResources().getString(R.string.musicbrowserlabel);
            PluginInfo pluginInfo = new PluginInfo();
            pluginInfo.setName(pluginInfoName);
            long totalSize = hjOperator.getTranseferFilesTotalSize();
            pluginInfo.setSize(totalSize);
            return pluginInfo;
        }

        @Override
        public boolean prepare() throws RemoteException {
            LogUtil.i(TAG, "-----------------prepare");
            hjOperator.prepareTranseferJsonFile();
            // Returns true whatever the preparation step did.
            return true;
        }

        @Override
        public List<FileInfo> getFileInfo() throws RemoteException {
            LogUtil.i(TAG, "getFileInfo()------------------");
            return hjOperator.getTranseferFileInfos();
        }

        @Override
        public void handleSendCompleted() throws RemoteException {
            LogUtil.i(TAG, "handleSendCompleted()~~~~~~~~~~~~~~~~~~~");
            // Called after sending ends, to remove the transfer JSON file.
            hjOperator.deleteTransferJsonFile();
        }

        @Override
        public boolean restore(List<String> arg0, long arg1) throws RemoteException {
            LogUtil.i(TAG, "restore~~~~~~~~~~~~~~~~~~");
            LogUtil.i(TAG, "arg0~~~~~~~~~~~~~~~~~~" + arg0);
            LogUtil.i(TAG, "arg1~~~~~~~~~~~~~~~~~~" + arg1);
            // Only the path list is passed on; arg1 is just logged.
            hjOperator.transferFileToDataBase(arg0);
            return true;
        }

        @Override
        public boolean restoreV2(List<PathInfo> arg0, long arg1) throws RemoteException {
            LogUtil.i(TAG, "restoreV2~~~~~~~~~~~~~~~~~~~~");
            return false;
        }

        @Override
        public void handleRestoreCompleted() throws RemoteException {
            LogUtil.i(TAG, "handleRestoreCompleted()~~~~~~~~~~~~~~~~~~~~~~");
            // Called once restore ends, to remove the received JSON file.
            hjOperator.deleteRecieveJsonFile();
        }
    
    }

}
