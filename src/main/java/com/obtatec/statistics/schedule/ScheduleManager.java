/*
 * Turns schedule action codes into upload, post-upload, rule-update and config-sync steps across
 * four collaborators. All four must be injected through the setters before checkSchedule runs,
 * because no field is null-checked. An upload request hands the data manager to the network
 * manager. The result is reported back as a success or failure action, which adjusts the rules
 * component and then frees the network manager's upload gate. A rules update copies each parsed
 * config value into a RulesObject, pushes it to the rules component and then lets the data manager
 * read values from it.
 */
package com.obtatec.statistics.schedule;

import com.obtatec.statistics.Constants;
import com.obtatec.statistics.business.DataManager;
import com.obtatec.statistics.rule.ParseSyncCfgManager;
import com.obtatec.statistics.rule.Ruler;
import com.obtatec.statistics.rule.RulesObject;
import com.obtatec.statistics.transmit.NetTransmitManager;
import com.obtatec.statistics.util.LogUtils;
import com.obtatec.statistics.util.Utils;

public class ScheduleManager {

    public static final String TAG = "ScheduleManager";

    private ParseSyncCfgManager parseSyncCfgManager;

    private DataManager manager;
    
    private NetTransmitManager netTransmitManager;

    private Ruler ruler;

    public void setDataManager(DataManager manager) {
    	
        this.manager = manager;
    }
    
    public void setNetTransmitManager(NetTransmitManager netTransmitManager){
    	this.netTransmitManager = netTransmitManager;
    }

    public void setParseSyncCfgManager(ParseSyncCfgManager parseSyncCfgManager) {
        this.parseSyncCfgManager = parseSyncCfgManager;
    }

    public void setRulerModuleInstance(Ruler ruler) {
        this.ruler = ruler;
    }

    /**
     * Action codes not listed fall to the default branch and are ignored without logging beyond
     * the entry line.
     */
    public void checkSchedule(int action) {
        LogUtils.log(TAG, Utils.getFunctionName() + " action = " + action);
        switch (action) {
            case Constants.ScheduleAction.ACTION_NEED_TO_UPLOAD:
                checkNeedToUpload();
                break;
           case Constants.ScheduleAction.ACTION_UPLOAD_SUCCESS:
                doAfterUploadSuccess();
                // mark the uploader as free again
                netTransmitManager.setUploadStatus(0);
                break;
            case Constants.ScheduleAction.ACTION_UPLOAD_FAILED:
                doAfterUploadFailed();
                // The gate is freed after a failure as well, because sendStatisticsInfos drops
                // every new upload request while the status is still busy.
                netTransmitManager.setUploadStatus(0);
                break;
            case Constants.ScheduleAction.ACTION_UPDATE_RULES:
                doUpdateRules();
                break;
            case Constants.ScheduleAction.ACTION_SYNC_CFG:
                doSyncCfg();
                break;
            default:
                break;
        }
    }

    private void doSyncCfg() {
        netTransmitManager.requestSyncCfg();
    }

    private void checkNeedToUpload() {
        netTransmitManager.sendStatisticsInfos(manager);
    }

    /**
     * The rules component is updated before the four tables are trimmed by their max row id. The
     * public-info MD5 is recorded last, after the deletions.
     */
    private void doAfterUploadSuccess() {
        ruler.setDataInfoIfSuccess();
        manager.deleteSessionByMaxRowId();
        manager.deleteActivityByMaxRowId();
        manager.deleteAppEventByMaxRowId();
        manager.deleteExceptionByMaxRowId();
        ruler.setPublicInfoMD5Code(manager.getPublicInfoMD5Code());
    }

    private void doAfterUploadFailed() {
    	ruler.resetDataInfoGotten();
    }

    private void doUpdateRules() {
        int versionNum = parseSyncCfgManager.getCfgVERNumber();
        int miniWifiUploadSize = parseSyncCfgManager.getCfgWifiMiniUploadSize();
        int maxWifiUploadSize = parseSyncCfgManager.getCfgWifiMaxUploadSize();
        int miniGprsUploadSize = parseSyncCfgManager.getCfgGprsMiniUploadSize();
        int maxGprsUploadSize = parseSyncCfgManager.getCfgGprsMaxSUploadSize();
        int mbMaxStore = parseSyncCfgManager.getCfgMaxLocalStoreSize();
        int maxTableNumber = parseSyncCfgManager.getCfgDatabaseTableMaxNumber();
        LogUtils.log(TAG, Utils.getFunctionName()
                + " versionNum = " + versionNum
                + " miniWifiUploadSize = " + miniWifiUploadSize
                + " maxWifiUploadSize = " + maxWifiUploadSize
                + " minGprsUploadSize = " + miniGprsUploadSize
                + " maxGprsUploadSize = " + maxGprsUploadSize
                + " mbMaxStore = " + mbMaxStore
                + " maxTableNumber = " + maxTableNumber);
        
        // Arguments are passed in the constructor's order: the min Wi-Fi size second, the max
        // Wi-Fi size third, and the min GPRS size fourth.
        RulesObject ruleObj = new RulesObject (versionNum, miniWifiUploadSize,
		        maxWifiUploadSize, miniGprsUploadSize, maxGprsUploadSize, mbMaxStore,
		        maxTableNumber);
        // The rules component gets the new object first, so getRulesValues reads the updated set.
        ruler.updateRules(ruleObj);
        manager.getRulesValues(ruler);
        
    }
}
