/*
 * Classifies a media file as WMDRM, OMA DRM or neither, and turns its rights into popup choices
 * and display rows for the music player. A call to IsDrmFile(String) resets every per-file field,
 * queries the two rights managers and caches the results. IsValidFile, getDrmPopup,
 * getRemainedCounts and getOptionInfo then read only those cached fields. getDrmPopup throws an
 * Error until IsDrmFile(String) has finished, and InitDrmManager clears that readiness again.
 * getDetailRightsPermission uses the cached classification but queries the OMA manager again
 * before building one MusicDrmDetailInfo row per rights permission.
 */
package com.android.music.common.manager;

import android.content.Context;
import android.drm.mobile2.Drm2Options;
import android.drm.mobile2.DrmBestRights;
import android.drm.mobile2.OMADRMConstraintsInfo;
import android.drm.mobile2.OMADRMException;
import android.drm.mobile2.OMADRMManager;
import android.util.Log;
import android.wmdrm.mobile.WMDRMDRMException;
import android.wmdrm.mobile.WMDRMRightsInfo;
import android.wmdrm.mobile.WMDrmRightsManager;

import com.android.music.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class MusicDrmManager 
{
    private static final String TAG = MusicDrmManager.class.getSimpleName();
    /**
     * Read only in the WMDRM category 1 branch of getDetailRightsPermission, to resolve the
     * unlimited string; the no-argument constructor leaves it null.
     */
    private Context context;

    private boolean isDrmPopupShown = false;
    /**
     * Soft keys that getDrmPopup writes into the caller's button array, one or two per popup.
     */
    public enum POPUP_SOFTKEY_BUTTON {DRM_DELETE_SOFTKEY_BUTTON, DRM_BUY_SOFTKEY_BUTTON, DRM_PLAY_SOFTKEY_BUTTON, DRM_OK_SOFTKEY_BUTTON, DRM_CANCEL_SOFTKEY_BUTTON};
    /**
     * Path last passed to IsDrmFile(String); InitDrmManager sets it back to null, and
     * getDetailRightsPermission returns null while it is null.
     */
    private String filePath = null;
    
    private OMADRMManager manager = null;
    private WMDrmRightsManager wmManager = null;
    /**
     * At most one of the two flags is set, because the OMA check runs only when the WMDRM check
     * returned false.
     */
    private boolean bOmaDrmFile = false;
    private boolean bWmDrmFile = false;
    
    /**
     * Rights for a WMDRM file, or null when the file is not WMDRM or queryRights threw;
     * IsValidFile and getDrmPopup both treat non-null as valid.
     */
    private WMDRMRightsInfo wmConstraintsInfo = null;
    
    /**
     * Best OMA rights; getDrmPopup and getRemainedCounts read curConstraints, curCount and the
     * interval times from it.
     */
    private DrmBestRights constraintsInfo = null; 
    /**
     * The log labels element 0 as the DRM version and element 1 as the DRM type; getDrmPopup
     * branches on element 1 when rights are invalid.
     */
    private int[] drmInfo;
    /**
     * Fetched only when hasValidRights returned 0, so it stays null for invalid or non-OMA files.
     */
    private Drm2Options options = null;
    
    /**
     * Result of hasValidRights for the current file; -1 means it was not queried, and only 0
     * counts as valid.
     */
    private int iResult = -1;
    /**
     * Gate for getDrmPopup; set at the end of IsDrmFile(String), and cleared by InitDrmManager.
     */
    private boolean bInitialed = false;
    
    /**
     * Last code returned by getDrmPopup; 0 means no popup is needed.
     */
    private int popupType = 0;
    
    /**
     * Logs the library's error code together with the path currently being examined, then returns
     * false.
     */
    OMADRMManager.OnErrorListener errorListener = new OMADRMManager.OnErrorListener()
    {
        @Override
        public boolean onError(int nErrorType)
        {
            Log.e(TAG, "Error Code :" + nErrorType + "," + filePath);
            return false;
        }
    };

    /**
     * One display row of rights detail: usesStr and typeStr hold string resource ids, validityStr
     * holds text already formatted, and -1 or null mark unused slots.
     */
    public static class MusicDrmDetailInfo 
    {
        public int usesType = -1;
        public int constraintsType = -1;
        public int usesStr = -1; // View, Execute, Print, Play, ...
        public int typeStr[] = {-1,-1}; // string resource ids, -1 when unused
        public String validityStr = null;
    }

    /**
     * Both constructors get the manager instances from getDefaultInstance and getInstance and
     * register the error listener; this one leaves context null.
     */
    public MusicDrmManager() 
    {
        wmManager = WMDrmRightsManager.getDefaultInstance();
        manager = OMADRMManager.getInstance();
        manager.setOnErrorListener(errorListener);
    }
    
    public MusicDrmManager(Context c)
    {
        context = c;
        wmManager = WMDrmRightsManager.getDefaultInstance();
        manager = OMADRMManager.getInstance();
        manager.setOnErrorListener(errorListener);
    }

    /**
     * Throws an Error, not an exception, for a null path. FileNotFoundException is rethrown after
     * printing, which skips setting bInitialed. OMADRMException, IOException and WMDRMDRMException
     * are printed and swallowed. The fields set before the failure are kept, bInitialed becomes
     * true, and the return value comes from IsDrmFile().
     */
    public boolean IsDrmFile(String nameString) throws FileNotFoundException
    {
        Log.d(TAG, "IsDrmFile(" + nameString + ")is called");
        if (nameString == null)
        {
            String msg = "MusicDrmManager:IsDrmFile() path==null";
            Log.e(TAG, msg);
            throw new Error(msg);
        }
        try
        {
            // Must run before filePath is assigned, because InitDrmManager sets filePath to null
            // and clears the previous file's rights.
            InitDrmManager();
            filePath = nameString;
            
            bWmDrmFile = wmManager.isWMdrmFile(filePath);
            if (bWmDrmFile) {
                Log.d(TAG, "IsDrmFile(): It is WmDrm File");
                // If queryRights throws, bWmDrmFile is already true but wmConstraintsInfo stays
                // null, so the file counts as WMDRM without valid rights.
                wmConstraintsInfo = wmManager.queryRights(filePath);
            }
            
            if (!bWmDrmFile) {
                // OMA detection is made by file extension.
                bOmaDrmFile = manager.IsDrmFileByExt(filePath);
            }
            
            if (bOmaDrmFile) {
                Log.d(TAG, "IsDrmFile(): It is Drm File");
                
                // drmInfo must be read before the log line below, which indexes its elements 0 and
                // 1; the second argument of 1 is passed unchanged to both rights queries.
                drmInfo = manager.getDrmFileInfo(filePath);
                iResult = manager.hasValidRights(filePath, 1);
                constraintsInfo = manager.getBestRights(filePath, 1);               
                Log.d(TAG, String.format("IsDrmFile(): drmInfo[DrmVersion:%d],[DrmType:%d],iResult=%d", drmInfo[0], drmInfo[1], iResult));
                if (iResult == 0)
                {
                    options = manager.getOptionMenu(filePath, 1);                   
                    if (options != null)
                    {
                        Log.d(TAG, String.format("DrmManager():bMusic=%s,bRingtone=%s," +
                                                "bSendContentURL=%s," +
                                                "bBluetooth=%s,bPreview=%s," +
                                                "bSendAs=%s", options.bMusic, options.bRingtone,
                                                                        options.bSendContentURL,
                                                                        options.bBluetooth,
                                                                        options.bPreview,
                                                                        options.bSendAs));
                    }
                    else
                    {
                        Log.d(TAG, "DrmManager():manager.getOptionMenu == null");
                    }
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            // Because the throw skips the line that sets bInitialed, getDrmPopup keeps throwing
            // until a later call succeeds.
            throw e;
        }
        catch (OMADRMException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (WMDRMDRMException e)
        {
            e.printStackTrace();
        }
        // Also reached after a swallowed OMA, IO or WMDRM exception, so getDrmPopup may then work
        // with partly filled fields.
        bInitialed = true;
        return IsDrmFile();
    }
    
    /**
     * Only combines the cached flags; it does not look at the file again.
     */
    public boolean IsDrmFile() 
    {
        boolean result = bOmaDrmFile | bWmDrmFile;
        Log.d(TAG, "IsDrmFile()[" + result + "]," + filePath);
        return result;
    }
    
    /**
     * A non-DRM file also returns false, so callers need IsDrmFile to tell "not protected" from
     * "protected but invalid".
     */
    public boolean IsValidFile() 
    {
        boolean result = false;
        if(bWmDrmFile)
        {
            if(wmConstraintsInfo != null)
            {
                result = true;
            }
        }
        else if(bOmaDrmFile)
        {
            if(iResult == 0)
            {
                result = true;
            }
        }
        Log.d(TAG, "IsValidFile()[" + result + "]," + filePath);
        return result;
    }
    
    /**
     * Resets every per-file field to its default. The managers, context and isDrmPopupShown are
     * left unchanged. Calling it after classification makes getDrmPopup throw until
     * IsDrmFile(String) runs again.
     */
    public void InitDrmManager()
    {
        Log.d(TAG, "InitDrmManager()is called");
        filePath = null;
        bOmaDrmFile = false;
        bWmDrmFile = false;
        drmInfo = null;
        wmConstraintsInfo = null;
        constraintsInfo = null;
        options = null;
        iResult = -1;
        bInitialed = false;
        popupType = 0;
    }
    
    /**
     * Fills popupStrings with string resource ids and button with soft keys, then returns a popup
     * code. Both arrays need room for two entries, since the closing log reads popupStrings[1].
     * Slots the chosen case does not set keep whatever the caller put there. Example: valid OMA
     * count rights with curCount 2 give the "can use N times" and "play now" strings, the Play and
     * Cancel keys, and code 1. A non-DRM file, or a valid file outside these cases, returns 0.
     */
    public int getDrmPopup(boolean bOnRequestByList, int[] popupStrings, POPUP_SOFTKEY_BUTTON[] button)
    {
        Log.d(TAG, "getDrmPopup(" + bOnRequestByList + ")is called");
        Log.d(TAG, "filePath = " + filePath);
        if (bInitialed == false)
        {
            String msg = "MusicDrmManager:setDrmPopup() it did not be initialized";
            Log.e(TAG, msg);
            throw new Error(msg);
        }

        // Cleared first so every path that sets nothing returns 0.
        this.popupType = 0;
        if(bWmDrmFile)  //WMDRM PD
        {
            // A WMDRM file whose rights were retrieved needs no popup and keeps code 0.
            if(wmConstraintsInfo == null)
            {
                popupStrings[0] = R.string.popup_wmdrmpopup;
                this.popupType = 12;
                button[0] = POPUP_SOFTKEY_BUTTON.DRM_OK_SOFTKEY_BUTTON;
            }
        }
        else if(bOmaDrmFile)    //OMA DRM
        {
            if (iResult == 0 && constraintsInfo != null)
            {
                Log.d(TAG, "getDrmPopup() OmaDrm, Valid");
                if (constraintsInfo.curConstraints == 1)
                {
                    Log.d(TAG, "getDrmPopup() OmaDrm, Count");
                    // The bound includes 0 and any negative count; a count of 3 or more gives no
                    // popup.
                    if (constraintsInfo.curCount <= 2)
                    {
                        Log.d(TAG, "getDrmPopup() OmaDrm, Count<=2");
                        
                        popupStrings[0] = R.string.IDS_COM_POP_RENDER_INFO_CAN_USE_N_TIMES;
                        popupStrings[1] = R.string.IDS_COM_POP_PLAY_NOW_Q;
                        this.popupType = 1;
                        button[0] = POPUP_SOFTKEY_BUTTON.DRM_PLAY_SOFTKEY_BUTTON;
                        button[1] = POPUP_SOFTKEY_BUTTON.DRM_CANCEL_SOFTKEY_BUTTON;
                    }
                }
                else if (constraintsInfo.curConstraints == 4)
                {
                    Log.d(TAG, "getDrmPopup() OmaDrm, Interval");
                    // Both interval times must be non-null; the log calls it the first time when
                    // the original and current intervals have the same string form.
                    if(constraintsInfo.orgIntervalTime != null 
                            && constraintsInfo.curIntervalTime != null
                             && constraintsInfo.orgIntervalTime.toString().equals(constraintsInfo.curIntervalTime.toString()))
                    {
                        Log.d(TAG, "getDrmPopup() OmaDrm, Interval, first time");
                        popupStrings[0] = R.string.drm_first_time;
                        popupStrings[1] = R.string.IDS_COM_POP_PLAY_NOW_Q;
                        this.popupType = 2;
                        button[0] = POPUP_SOFTKEY_BUTTON.DRM_PLAY_SOFTKEY_BUTTON;
                        button[1] = POPUP_SOFTKEY_BUTTON.DRM_CANCEL_SOFTKEY_BUTTON;
                    }
                }
            }
            else if(drmInfo != null)
            {
                if(drmInfo[1] == 0)
                {
                    Log.d(TAG, "getDrmPopup() OmaDrm, Invalid, FL");
                    popupStrings[0] = R.string.IDS_COM_POP_MFSELECTED_PS_NOT_ALLOWED_IN_THIS_PHONE;
                    this.popupType = 13;
                    button[0] = POPUP_SOFTKEY_BUTTON.DRM_OK_SOFTKEY_BUTTON;
                }
                else if(drmInfo[1] == 1)
                {
                    // The list request offers deletion with Delete and Cancel (code 14); any other
                    // request only shows OK (code 15).
                    if (bOnRequestByList)
                    {
                        Log.d(TAG, "getDrmPopup() OmaDrm, Invalid, CD, List");
                        popupStrings[0] = R.string.IDS_COM_POP_THIS_ITEM_IS_NO_LONGER_AVAILABLE;
                        popupStrings[1] = R.string.IDS_COM_POP_DO_YOU_WANT_TO_DELETE_THIS_ITEM_Q;
                        this.popupType = 14;
                        button[0] = POPUP_SOFTKEY_BUTTON.DRM_DELETE_SOFTKEY_BUTTON;
                        button[1] = POPUP_SOFTKEY_BUTTON.DRM_CANCEL_SOFTKEY_BUTTON;
                    }
                    else
                    {
                        Log.d(TAG, "getDrmPopup() OmaDrm, Invalid, CD, Not List");
                        popupStrings[0] = R.string.IDS_COM_POP_THIS_ITEM_IS_NO_LONGER_AVAILABLE;
                        this.popupType = 15;
                        button[0] = POPUP_SOFTKEY_BUTTON.DRM_OK_SOFTKEY_BUTTON;
                    }
                }
                else if(drmInfo[1] == 2 || drmInfo[1] == 3)
                {
                    Log.d(TAG, "getDrmPopup() OmaDrm, Invalid, SD, SSD");

                    popupStrings[0] = R.string.IDS_COM_BODY_WANT_TO_UNLOCK_IT_NOW_Q;
                    this.popupType = 16;
                    button[0] = POPUP_SOFTKEY_BUTTON.DRM_BUY_SOFTKEY_BUTTON;
                    button[1] = POPUP_SOFTKEY_BUTTON.DRM_CANCEL_SOFTKEY_BUTTON;
                }
                else
                {
                    Log.d(TAG, "getDrmPopup() OmaDrm, Invalid");
                    popupStrings[0] = R.string.IDS_COM_POP_THIS_ITEM_IS_NO_LONGER_AVAILABLE;
                    this.popupType = 11;
                    button[0] = POPUP_SOFTKEY_BUTTON.DRM_OK_SOFTKEY_BUTTON;
                }
            }
            else
            {
                    Log.e(TAG, "getDrmPopup(): drmInfo==null");
                    popupStrings[0] = R.string.IDS_COM_POP_THIS_ITEM_IS_NO_LONGER_AVAILABLE;
                    this.popupType = 11;
                    button[0] = POPUP_SOFTKEY_BUTTON.DRM_OK_SOFTKEY_BUTTON;
            }
        }
        Log.d(TAG, String.format("setDrmPopup(): popupStrings=%d,%d,popupType=%d", popupStrings[0], popupStrings[1], this.popupType));   
        return this.popupType;
    }
    
    /**
     * Null unless the OMA rights were valid and getOptionMenu returned a value.
     */
    public Drm2Options getOptionInfo() 
    {
        return options;
    }
    
    /**
     * Returns curCount only when the current constraint is type 1 (a curCount of 5 returns 5); in
     * every other case, including a null constraintsInfo, it returns -1.
     */
    public int getRemainedCounts()
    {
        int result = -1;
        if(constraintsInfo != null && constraintsInfo.curConstraints == 1)
        {
            result = constraintsInfo.curCount;
            Log.d(TAG, "getRemainedCounts()[" + result + "]" + filePath);
        }
        else
        {
            Log.e(TAG, "getRemainedCounts(): constraintsInfo==null" + filePath);
        }
        
        return result;
    }
    
    public void setDrmPopupShown(boolean isShown) 
    {
        isDrmPopupShown = isShown;
    }
    
    /**
     * Returns null for a non-DRM file, a null path, OMA rights that are not valid or cannot be
     * queried, and a WMDRM file without rights. If an OMA exception is caught, the method returns
     * the rows built before the failure, which may be an empty list.
     */
    public ArrayList<MusicDrmDetailInfo> getDetailRightsPermission()
    {
        ArrayList<MusicDrmDetailInfo> list = new ArrayList<MusicDrmDetailInfo>();
        
        if(IsDrmFile() && filePath != null)
        {
            if(bOmaDrmFile) {
                Log.d(TAG, "getDetailRightsPermission() It is OMA DRM file");
                try {
                    if (manager == null)
                    {
                        Log.e(TAG, "getDetailRightsPermission() manager== null");
                        return null;
                    }
                    // This local shadows the field, so the cached iResult used by IsValidFile and
                    // getDrmPopup is not changed; the check here passes 0 where IsDrmFile(String)
                    // passed 1.
                    int iResult = manager.hasValidRights(filePath, 0);
                    if(iResult != 0)
                    {
                        Log.e(TAG, "getDetailRightsPermission()" + filePath + ", this file do not have any permission");
                        return null;
                    }
                    OMADRMConstraintsInfo omaDrmConstInfo = manager.queryRights(filePath);
                    if (omaDrmConstInfo == null)
                    {
                        Log.e(TAG, "getDetailRightsPermission() omaDrmConstInfo==null");
                        return null;
                    }
                    ArrayList<OMADRMConstraintsInfo.DrmRights> rights = omaDrmConstInfo.drmArrayRightsObj;
                    int rightsCount = rights.size();
        
                    // Flattens the nested lists: each permission of each rights object becomes its
                    // own row, in order.
                    for(int i = 0; i < rightsCount; i++) 
                    {
                        ArrayList<OMADRMConstraintsInfo.RightsPermission> rightPermission = rights.get(i).drmRightsPermissions;
                        int permissionCount = rightPermission.size();
        
                        for(int j = 0; j < permissionCount; j++) 
                        {
                            OMADRMConstraintsInfo.RightsPermission permission = rightPermission.get(j);
                            MusicDrmDetailInfo info = new MusicDrmDetailInfo();
                            
                            info.usesType = permission.type;
                            info.constraintsType = permission.curConstraints;
                            
                            Log.d(TAG, String.format("getDetailRightsPermission()%d,%d,%d,%d ", i,j,info.usesType,info.constraintsType));
                            
                            // permission type flags
                            switch (info.usesType)
                            {
                                case 4:
                                    info.usesStr = R.string.IDS_COM_BODY_EXECUTE;
                                    break;
                                case 2:
                                    info.usesStr = R.string.IDS_COM_BODY_DISPLAY;
                                    break;
                                case 8:
                                    info.usesStr = R.string.IDS_COM_BODY_PRINT;
                                    break;
                                case 1:
                                    info.usesStr = R.string.IDS_COM_BODY_PLAY_A;
                                    break;
                                case 16:
                                    info.usesStr = R.string.IDS_COM_BODY_COPY;
                                    break;
                                case 32:
                                    info.usesStr = R.string.IDS_COM_SK_MOVE;
                                    break;
                                default:
                                    break;
                            }
                            
                            // constraint type flags
                            switch (info.constraintsType)
                            {
                                case 0:
                                    {
                                        info.typeStr[0] = R.string.IDS_COM_POP_UNLIMITED;
                                    }
                                    break;
                        
                                case 1:
                                    {
                                        info.typeStr[0] = R.string.IDS_COM_POP_COUNT;
                                        // For example, curCount 3 and orgCount 10 give "3/10".
                                        info.validityStr = String.format("%d/%d", permission.curCount, permission.orgCount);
                                    }
                                    break;
                        
                                case 2:
                                    {
                                        info.typeStr[0] = R.string.IDS_COM_BODY_OMADRMDETAILS_DATE;
                                        // The %2d fields pad with spaces, not zeros, so month 3 is
                                        // shown as " 3".
                                        info.validityStr = String.format("%4d/%2d/%2d %2d:%2d:%2d - %4d/%2d/%2d %2d:%2d:%2d", 
                                                                        permission.curStartTime.year, permission.curStartTime.month, 
                                                                        permission.curStartTime.day, permission.curStartTime.hours, 
                                                                        permission.curStartTime.minutes, permission.curStartTime.seconds, 
                                                                        permission.curEndTime.year, permission.curEndTime.month, 
                                                                        permission.curEndTime.day, permission.curEndTime.hours, 
                                                                        permission.curEndTime.minutes, permission.curEndTime.seconds);
                                    }
                                    break;
                                    
                                case 4:
                                    {
                                        info.typeStr[0] = R.string.IDS_COM_POP_INTERVAL;
                                        info.validityStr = String.format("%4d/%2d/%2d %2d:%2d:%2d", 
                                                                                    permission.curIntervalTime.year, permission.curIntervalTime.month, 
                                                                                    permission.curIntervalTime.day, permission.curIntervalTime.hours, 
                                                                                    permission.curIntervalTime.minutes, permission.curIntervalTime.seconds);
                                    }
                                    break;
                        
                                // Shows two labels, while the validity text comes from
                                // curIntervalTime, as in the interval case.
                                case 8:
                                    {
                                        info.typeStr[0] = R.string.IDS_COM_HEADER_TIME;
                                        info.typeStr[1] = R.string.IDS_COM_POP_COUNT;
                                        info.validityStr = String.format("%4d/%2d/%2d %2d:%2d:%2d", 
                                                                                    permission.curIntervalTime.year, permission.curIntervalTime.month, 
                                                                                    permission.curIntervalTime.day, permission.curIntervalTime.hours, 
                                                                                    permission.curIntervalTime.minutes, permission.curIntervalTime.seconds);
                                    }
                                    break;
                        
                                case 16:
                                    {
                                        info.typeStr[0] = R.string.IDS_COM_POP_ACCUMULATED_TIME;
                                        // The accumulated value is shown as a plain decimal
                                        // number, with no unit added.
                                        info.validityStr = String.format("%d", permission.curAccumulated);
                                    }
                                    break;
                        
                                case 32:
                                    break;
                        
                                case 64:
                                    break;
                        
                                default:
                                    {
                                        Log.e(TAG, "getDetailRightsPermission() DRM type is incorrect");
                                    }
                            }
                            list.add(info);
                        }
                    }
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (OMADRMException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            } else if (bWmDrmFile) {
                Log.d(TAG, "getDetailRightsPermission() It is not WMDRM file");
                if (wmManager == null || wmConstraintsInfo == null) {
                    Log.e(TAG, "getDetailRightsPermission() wmManager== null || wmConstraintsInfo == null");
                    return null;
                }
                
                //parsing rights.
                ArrayList<WMDRMRightsInfo.WMDrmRights> wmdrmArrayRightsObj = wmConstraintsInfo.wmdrmArrayRightsObj;
                int rightsCount = wmdrmArrayRightsObj.size();
                for(int i = 0; i < rightsCount; i++) 
                {
                    WMDRMRightsInfo.WMDrmRights wmDrmRight =  wmdrmArrayRightsObj.get(i);
                    MusicDrmDetailInfo info = new MusicDrmDetailInfo();
                    if(wmDrmRight.iscount)
                    {
                        info.typeStr[0] = R.string.IDS_COM_POP_COUNT;
                        // For example, minCount 1 and maxCount 5 give "1/5".
                        info.validityStr = String.format("%d/%d", wmDrmRight.minCount, wmDrmRight.maxCount);
                    }
                    else
                    {
                        info.typeStr[0] = R.string.IDS_COM_BODY_OMADRMDETAILS_DATE;
                        // Only categories 1, 3, 4 and 5 get validity text; any other category adds
                        // a date row whose validityStr is null.
                        if(wmDrmRight.category == 1)
                        {
                            info.validityStr = context.getString(R.string.IDS_COM_POP_UNLIMITED);
                        }
                        else if(wmDrmRight.category == 4)
                        {
                            // The month is lowered by one to match GregorianCalendar's zero-based
                            // months, so tm_mon 1 becomes January; the year is passed unchanged.
                            GregorianCalendar g = new GregorianCalendar(wmDrmRight.endDate.tm_year, wmDrmRight.endDate.tm_mon -1,
                                    wmDrmRight.endDate.tm_mday,wmDrmRight.endDate.tm_hour, wmDrmRight.endDate.tm_min, wmDrmRight.endDate.tm_sec);
                            
                            // SimpleDateFormat uses the default locale and time zone, and z
                            // appends the zone name; this category shows only an end date, after "
                            // - ".
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM. yyyy, HH:mm:ss z");
                            info.validityStr = " - " + dateFormat.format(g.getTime());
                        }
                        else if(wmDrmRight.category == 5)
                        {
                            GregorianCalendar g = new GregorianCalendar(wmDrmRight.startDate.tm_year, wmDrmRight.startDate.tm_mon-1,
                                    wmDrmRight.startDate.tm_mday,wmDrmRight.startDate.tm_hour, wmDrmRight.startDate.tm_min, wmDrmRight.startDate.tm_sec);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM. yyyy, HH:mm:ss z");
                            
                            GregorianCalendar h = new GregorianCalendar(wmDrmRight.endDate.tm_year, wmDrmRight.endDate.tm_mon-1, 
                                    wmDrmRight.endDate.tm_mday,wmDrmRight.endDate.tm_hour, wmDrmRight.endDate.tm_min, wmDrmRight.endDate.tm_sec);
                            SimpleDateFormat dateFormat1 = new SimpleDateFormat("dd MMM. yyyy, HH:mm:ss z");
                            
                            // This category shows a start-to-end range, built from two calendars
                            // and two formatters using the same pattern.
                            info.validityStr = dateFormat.format(g.getTime()) + " - " + dateFormat1.format(h.getTime());
                        }
                        else if(wmDrmRight.category == 3)
                        {
                            GregorianCalendar g = new GregorianCalendar(wmDrmRight.startDate.tm_year,wmDrmRight.startDate.tm_mon-1,
                                    wmDrmRight.startDate.tm_mday,wmDrmRight.startDate.tm_hour, wmDrmRight.startDate.tm_min, wmDrmRight.startDate.tm_sec);
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM. yyyy, HH:mm:ss z");
                            
                            // This category shows only a start date with a trailing dash, with no
                            // end.
                            info.validityStr = dateFormat.format(g.getTime()) + " -";
                        }
                    }
                    list.add(info);
                }
            }
            
        }
        else
        {
            Log.d(TAG, "getDetailRightsPermission() It is not DRM file || filePath== null");
            return null;
        }

        // An OMA file that has no permissions, or a WMDRM file that has no rights entries, returns
        // an empty list, not null.
        return list;
    }
    
}
