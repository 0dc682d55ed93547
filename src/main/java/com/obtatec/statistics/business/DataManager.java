/*
 * Collects usage statistics (sessions, activities, custom app events and error reports) in four
 * content-provider tables, then packs them into one compressed, RC4-coded upload. Inserts go
 * through insertOneMessage, which caps each table's row count; error reports are first merged by a
 * hash so a repeated failure only increments a counter. prepareData joins an optional public
 * header (sent only when its MD5 differs from the one Ruler holds), an event-data header and the
 * event bytes from getEventDataBytes. getEventDataBytes trims each table to the daily byte budget
 * for mobile or Wi-Fi and records, through Ruler, the highest row id taken per table. A later
 * DataManager constructor deletes the rows up to those saved ids before resetting Ruler's
 * gotten-data state, so rows are removed only after a new instance is built.
 */
package com.obtatec.statistics.business;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.obtatec.account.aidl.GNAccountInterface;
import com.obtatec.statistics.business.events.ActivityEvent;
import com.obtatec.statistics.business.events.AppEvent;
import com.obtatec.statistics.business.events.ErrorReportEvent;
import com.obtatec.statistics.business.events.SessionEvent;
import com.obtatec.statistics.business.header.PublicHeaderParamsManager;
import com.obtatec.statistics.database.MyContentProvider;
import com.obtatec.statistics.rule.Ruler;
import com.obtatec.statistics.util.Base64;
import com.obtatec.statistics.util.ByteUtil;
import com.obtatec.statistics.util.GioneeRC4;
import com.obtatec.statistics.util.LogUtils;
import com.obtatec.statistics.util.MD5Utils;
import com.obtatec.statistics.util.UnGZIP;
import com.obtatec.statistics.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds the shared Context, Ruler and header manager for the whole object's life; limits read from
 * Ruler are cached in fields by getRulesValues and are not re-read unless that method is called
 * again.
 */
public class DataManager {

    public static final String TAG = "DataManager";

    /**
     * Static, so every DataManager instance takes the same monitor around its row deletions; a
     * zero-length array is used only as a lock object.
     */
    private static final byte[] mWriteLock = new byte[0];
    private Context context;
    /**
     * Created in the constructor and never replaced, so setGNAccountInterface and all header calls
     * can rely on it being non-null after construction.
     */
    private PublicHeaderParamsManager mPublicHeaderParamsManager = null;
    private Ruler mRuler = null;
    private GNAccountInterface mGnAccountInterface = null;
    private String mPublicInfoMD5Code = ""; /*MD5 code of public info headers*/
    /**
     * Byte values, already multiplied by 1024 from Ruler's figures; the minimums decide whether a
     * small batch may still be sent, the maximums cap one day's upload per network type.
     */
    private int mMinGprsUploadSizePerDay, mMinWifiUploadSizePerDay;
    private int mMaxGprsUploadSizePerDay, mMaxWifiUploadSizePerDay;
    /**
     * Stored in bytes: Ruler's value is multiplied by 1024 twice.
     */
    private int mbMaxStore;
    /**
     * Row cap per table; insertOneMessage deletes one row before inserting whenever a table
     * already holds this many rows or more.
     */
    private int mMaxTableNumber;

    /**
     * Returns the MD5 computed by the most recent preparePublicInfoData call that found a network;
     * until then it is the empty string.
     */
    public String getPublicInfoMD5Code() {
        return mPublicInfoMD5Code;
    }

    /**
     * 设置Account服务接口，并交给公共头信息管理器使用
     * @param gnAccountInterface
     */
    public void setGNAccountInterface(GNAccountInterface gnAccountInterface) {
        mGnAccountInterface = gnAccountInterface;
        // Passes the same interface on to the header manager, which is what actually reads account
        // state for getLoginStatus and the public header.
        mPublicHeaderParamsManager.setGNAccountInterface(mGnAccountInterface);
    }

    /**
     * 处理异常信息：已有相同记录则累加重复次数，否则插入新记录
     * @param context
     * @param ex
     */
    public void handlerErrorException(Context context,Throwable ex){
    	LogUtils.log(TAG, LogUtils.getThreadName());
    	Cursor cursor = null;
    	try{
        	// The dedupe key is built from the app version plus the error text, so the same
        	// exception under a new version counts as a new report.
        	String errorinfo = Utils.getErrorInfo(ex);
        	String version = Utils.getVersionInfo(context);
        	String temp = version + errorinfo;
        	// The Base64 form is both what is stored as the report message and what is hashed, so
        	// the hash always matches the stored text.
        	String temp2 = Base64.encode(temp);
        	String md5str = MD5Utils.getMD5String(temp2);
        	
        	// Looks up an existing report with the same hash; only the first matching row is read
        	// and updated below.
        	cursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_ERROR_REPORT, null, "short_hash_code='" + md5str + "'", null, null);
        	// No earlier report: a new row is inserted with a repeat count of 1 and the current
        	// time in milliseconds.
        	if(cursor == null || cursor.getCount() == 0) {
        		LogUtils.log(TAG, Utils.getFunctionName() + "cursor == null or its count == 0");
        		ErrorReportEvent errorReportEvent = new ErrorReportEvent(System.currentTimeMillis(), temp2, 1, md5str);
        		insertOneErrorReport(context, errorReportEvent);
        	} else {
        		if(cursor.moveToFirst()) {
        			int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
        			ContentValues cv = new ContentValues();
        			LogUtils.log(TAG, LogUtils.getThreadName() + "repeat:" + repeat);
        			// Example: a stored repeat of 3 becomes 4; the update uses the same hash
        			// filter, so every row with that hash gets the new value.
        			cv.put("repeat", (repeat+1));
        			context.getContentResolver().update(MyContentProvider.CONTENT_URI_ERROR_REPORT, cv, "short_hash_code='" + md5str + "'", null);
        		}
        	}
    	}catch(Exception e){
    		LogUtils.loge(TAG, "",e);
    	}finally{
    		// Runs on every path, including the insert path, which never changes the cursor from
    		// the lookup query.
    		closeCursor(cursor);
    	}
    	
    }
    
    /**
     * 插入记录至对应数据表
     * @param context
     * @param baseUri
     * @param contentValues
     */
    public void insertOneMessage(Context context, Uri baseUri, ContentValues contentValues) {
    	LogUtils.log(TAG, LogUtils.getThreadName() + "baseUri:" + baseUri + ",values:" + contentValues);
    	Cursor cursor = null;
    	try {
    		// Queries every row only to count them and to find a row to evict; no sort order is
    		// given, so the evicted row is whichever one the provider returns first.
    		cursor = context.getContentResolver().query(baseUri, null, null, null, null);
    		// Example: with a cap of 500 and 500 rows present, one row is deleted and one
    		// inserted, leaving 500; only one row is removed per call even if the table is already
    		// above the cap.
    		if (cursor != null && cursor.getCount() >= mMaxTableNumber) {
    			if (cursor.moveToFirst()) {
    				String id = cursor.getString(cursor.getColumnIndex("_id"));
    				// Builds the row URI by appending the _id as a path segment to the table URI.
    				Uri uriToDelete = Uri.withAppendedPath(baseUri, "/" + id);
    				context.getContentResolver().delete(uriToDelete, null, null);
    			}
    		}
    		
    		// The insert runs whether or not eviction happened; provider exceptions are not caught
    		// and reach the caller after the cursor is closed.
    		context.getContentResolver().insert(baseUri, contentValues);
    	} finally {
    		closeCursor(cursor);
    	}
    }

    /**
     * 插入session信息到对应的数据表中
     * @param sessionData
     */
    public int insertOneSession(Context mContext, SessionEvent sessionData) {
    	LogUtils.log(TAG, LogUtils.getThreadName() + "SessionEvent:" + sessionData.toString());
    	// Writes through the Context held by this object; the mContext parameter is not read.
    	insertOneMessage(context, MyContentProvider.CONTENT_URI_SESSION, sessionData.toContentValues());
        // Each insertOne method returns 0 whatever the outcome of the insert.
        return 0;
    }

    /**
     * 插入activity信息到对应的数据表中
     * @param context
     * @param activityData
     */
    public int insertOneActivity(Context context, ActivityEvent activityData) {
    	LogUtils.log(TAG, LogUtils.getThreadName() + "ActivityEvent:" + activityData.toString());
    	insertOneMessage(context, MyContentProvider.CONTENT_URI_ACTIVITY, activityData.toContentValues());
        return 0;
    }

    /**
     * 插入自定义event信息到对应数据表中
     * @param context
     * @param appEventData
     */
    public int insertOneAppEvent(Context context, AppEvent appEventData) {
    	LogUtils.log(TAG, LogUtils.getThreadName() + "AppEvent:" + appEventData.toString());
    	insertOneMessage(context, MyContentProvider.CONTENT_URI_APP_EVENT, appEventData.toContentValues());
        return 0;
    }

    /**
     * 插入错误报告信息到对应数据表中
     * @param context
     * @param errorReportData
     */
    public int insertOneErrorReport(Context context, ErrorReportEvent errorReportData) {
    	LogUtils.log(TAG, LogUtils.getThreadName() + "ErrorReportEvent:" + errorReportData.toString());
    	insertOneMessage(context, MyContentProvider.CONTENT_URI_ERROR_REPORT, errorReportData.toContentValues());
        return 0;
    }

    /**
     * 更新session表中对应的执行字段sessionID的duration字段值
     * @param sessionID
     * @param contentValues
     */
    public void updateDuration(Context mContext, String sessionID, ContentValues contentValues) {
    	Cursor cursor = null;
    	try {
            // Finds the session row by its session_id text; if several rows share it, only the
            // first returned is updated.
            cursor = mContext.getContentResolver().query(MyContentProvider.CONTENT_URI_SESSION, null, "session_id='" + sessionID + "'", null, null);
            if (cursor == null || cursor.getCount() == 0) {
            	LogUtils.log(TAG, Utils.getFunctionName() + "cursor == null or its count == 0");
            } else {
            	if (cursor.moveToFirst()) {
                    // The row is then updated by its _id URI, so the update touches exactly one
                    // row even when session_id is duplicated.
                    int rowid = cursor.getInt(cursor.getColumnIndex("_id"));
                    Uri uri = ContentUris.withAppendedId(MyContentProvider.CONTENT_URI_SESSION, rowid);
                    mContext.getContentResolver().update(uri, contentValues, null, null);
            	}
            }
    	} finally {
    		closeCursor(cursor);
    	}
    }
    
    /**
     * Takes any number of cursors so getEventDataBytes can close all four in one call; each close
     * sits in its own try so one failing cursor does not stop the rest.
     */
    private void closeCursor(Cursor...cursors) {
    	if (!Utils.isNull(cursors)) {
        	for(Cursor cursor : cursors) {
        		try {
					// Null entries are skipped, which lets callers pass cursors that were never
					// opened.
					if (!Utils.isNull(cursor)) {
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
            }
        }
    }

    /**
     * Construction order matters: the header manager is built first, Ruler's day reset runs before
     * the limits are read, and rows uploaded earlier are deleted last, using the ids Ruler saved
     * during an earlier getEventDataBytes call.
     */
    public DataManager(Context context, Ruler mRuler) {
    	LogUtils.log(TAG, LogUtils.getThreadName());
        this.context = context;
        mPublicHeaderParamsManager = new PublicHeaderParamsManager(context);
        this.mRuler = mRuler;
        // Lets Ruler clear per-day counters (such as bytes uploaded today) before anything reads
        // them.
        mRuler.resetAllDataInfoIfNextDay();
        getRulesValues(mRuler);
        // Removes rows up to the saved max ids and then clears Ruler's gotten-data record, so the
        // same ids are not used for deletion twice.
        checkIfDeleted(mRuler);
    }

	/**
     * 将公共相关的头信息编码成二进制数据
     */
    public byte[] preparePublicInfoData() {
        byte[] publicDataArray = null;
        // Without a network no header is built and null is returned, so mPublicInfoMD5Code keeps
        // its previous value.
        if (!Utils.isNetworkAvailable(context)) {
            LogUtils.logd(TAG, "network isn't valid!");
        } else {
            publicDataArray = mPublicHeaderParamsManager.getPublicHeaderParams();
            // The MD5 is stored on this object even when the header turns out to be unchanged; the
            // caller can read it through getPublicInfoMD5Code.
            mPublicInfoMD5Code = MD5Utils.getMD5String(publicDataArray);
            String mPublicInfoMD5CodeTemp = mRuler.getPublicInfoMD5Code();
            LogUtils.logd(TAG, "public info MD5 = " + mPublicInfoMD5CodeTemp);
            // Ruler holds the MD5 of the header last recorded there; only a differing hash causes
            // the header bytes to be returned and sent.
            if (!mPublicInfoMD5CodeTemp.equals(mPublicInfoMD5Code)) {
                LogUtils.logd(TAG, "public info changed, MD5 = " + mPublicInfoMD5Code);
            } else { /*no changed, no need to send this data*/
                // Returning null tells prepareData to leave the public header out entirely; it
                // then contributes 0 bytes to the packet.
                publicDataArray = null;
            }
        }
        return publicDataArray;
    }

    /**
     * 准备整个数据，包括公共头信息，数据头信息，数据信息(session、activity等数据表信息)
     */
    public byte[] prepareData() {
        byte[] mResultBytes = null;
        if (!Utils.isNetworkAvailable(context)) {
    		LogUtils.logd(TAG, "network isn't valid!");
        } else {
            /*first get the public info*/
            byte[] publicInfoArray = preparePublicInfoData();
            // A null or unchanged public header gives length 0, so the later copy of it is
            // skipped.
            int publicInfosLength = Utils.isNotNull(publicInfoArray) ? publicInfoArray.length : 0;

            /**
             * MessegeArray提供了要上传的全部的session、activity等数据
             */
            byte[] MesseageSumArray = getEventDataBytes();
            // Null means a limit or rule stopped the upload; an empty array means nothing was
            // selected; both end this call with null.
            if (MesseageSumArray == null || MesseageSumArray.length == 0) {
                return null;
            }
            int MessegeSum = MesseageSumArray.length;
            // Read after getEventDataBytes, which sets the record count on the header manager, so
            // the event header built here can carry that count.
            byte[] EventDataHeaderArray = mPublicHeaderParamsManager.getEventDataHeaderParams();
            int paramsLen = EventDataHeaderArray.length;
            LogUtils.log(TAG, Utils.getFunctionName() + "MessegeSum = " + MessegeSum + " paramsLen = " + paramsLen);
            if (paramsLen < 0 || MessegeSum < 0) {
                return null;
            }
            // Layout: [public header if changed][event-data header][event records]. Example: 0 +
            // 20 + 300 bytes gives a 320-byte buffer filled in that order.
            byte[] messegeArray = new byte[publicInfosLength + paramsLen + MessegeSum];
            int index = 0;
            if (publicInfosLength > 0) {
                LogUtils.log(TAG, Utils.getFunctionName() + "publicInfosLength = " + publicInfosLength);
                System.arraycopy(publicInfoArray, 0, messegeArray, index, publicInfosLength);
            }
            // index advances by the public-header length even when that length is 0, so the next
            // copies always start right after it.
            index += publicInfosLength;
            System.arraycopy(EventDataHeaderArray, 0, messegeArray, index, paramsLen);
            index += paramsLen;
            System.arraycopy(MesseageSumArray, 0, messegeArray, index, MessegeSum);
            // The whole packet is GZIP-compressed first and then passed through the RC4 utility;
            // the receiver has to undo these in reverse order.
            byte[] resultBytes = UnGZIP.compressToByte(messegeArray);
            byte[] keyBytes = GioneeRC4.code(resultBytes);
            mResultBytes = keyBytes;
        }
        return mResultBytes;
    }

    /**
     * 获取用户登录状态
     */
    public boolean getLoginStatus() {
        // Delegates to the header manager, which reads it through the account interface set by
        // setGNAccountInterface.
        return mPublicHeaderParamsManager.getAccountStatus();
    }

    /**
     * Walks the session rows from the first, adding the byte length of each row's comma-joined
     * fields, and returns the _id before the row that pushes the total over specifiedSize.
     * Example: rows 5, 6, 7 of 30, 40, 50 bytes with a limit of 60 give 30 then 70, so "5" (6
     * minus 1) is returned. If the limit is never passed, the last row's _id is returned; "0" and
     * an empty cursor give null.
     */
    private String getSpecifiedSizeRowIdOfSession(Cursor cursor, int specifiedSize) {
        String theId = null;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                int curSize = 0;
                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String session_id = cursor.getString(cursor.getColumnIndex("session_id"));
                    int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    int is_launch = cursor.getInt(cursor.getColumnIndex("is_launch"));
                    long interval = cursor.getLong(cursor.getColumnIndex("interval"));
                    int is_connected = cursor.getInt(cursor.getColumnIndex("is_connected"));
                    StringBuilder sb = new StringBuilder();
                    sb.append(session_id).append(",")
                        .append(duration).append(",")
                        .append(is_launch).append(",")
                        .append(interval).append(",")
                        .append(is_connected);
                    // The estimate counts only these fields, not the 4-byte time, 1-byte flag,
                    // 2-byte length or the "session" label that addAllSessionDataToByteArray
                    // writes, so it is smaller than the real record.
                    byte[] dataArray = sb.toString().getBytes();
                    curSize += dataArray.length;
                    theId = id;
                    if (curSize > specifiedSize) {
                        // The result is computed as this row's _id minus one rather than read from
                        // the previous row, so it names the previous row only when ids are
                        // consecutive.
                        theId = String.valueOf(Long.parseLong(id) - 1);
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
        // "0" comes from the very first row already exceeding the limit when its _id is 1; callers
        // see that as null.
        if ((theId != null) && theId.equals("0")) {
            theId = null;
        }
        return theId;
    }

    /**
     * Same cutoff search as the session version, measured over name, duration, session_id, refer
     * and realtime joined by commas, without the "activity" label and record header the serializer
     * adds.
     */
    private String getSpecifiedSizeRowIdOfActivity(Cursor cursor, int specifiedSize) {
        String theId = null;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                int curSize = 0;
                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String activityName = cursor.getString(cursor.getColumnIndex("name"));
                    int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                    String refer = cursor.getString(cursor.getColumnIndex("refer"));
                    String session_id = cursor.getString(cursor.getColumnIndex("session_id"));
                    long realTime = cursor.getLong(cursor.getColumnIndex("realtime"));
                    StringBuilder sb = new StringBuilder();
                    sb.append(activityName).append(",")
                        .append(duration).append(",")
                        .append(session_id).append(",")
                        .append(refer).append(",")
                        .append(realTime);
                    byte[] dataArray = sb.toString().getBytes();
                    curSize += dataArray.length;
                    theId = id;
                    if (curSize > specifiedSize) {
                        theId = String.valueOf(Long.parseLong(id) - 1);
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
        if ((theId != null) && theId.equals("0")) {
            theId = null;
        }
        return theId;
    }

    /**
     * Same cutoff search, measured over event_id, event_label, session_id and para_map; unlike the
     * session and activity estimates, these fields are exactly the app-event serializer's text
     * payload.
     */
    private String getSpecifiedSizeRowIdOfAppEvent(Cursor cursor, int specifiedSize) {
        String theId = null;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                int curSize = 0;
                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String event_id = cursor.getString(cursor.getColumnIndex("event_id"));
                    String event_label = cursor.getString(cursor.getColumnIndex("event_label"));
                    String session_id = cursor.getString(cursor.getColumnIndex("session_id"));
                    String paramMap = cursor.getString(cursor.getColumnIndex("para_map"));
                    StringBuilder sb = new StringBuilder();
                    sb.append(event_id).append(",")
                        .append(event_label).append(",")
                        .append(session_id).append(",")
                        .append(paramMap);
                    byte[] dataArray = sb.toString().getBytes();
                    curSize += dataArray.length;
                    theId = id;
                    if (curSize > specifiedSize) {
                        theId = String.valueOf(Long.parseLong(id) - 1);
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
        if ((theId != null) && theId.equals("0")) {
            theId = null;
        }
        return theId;
    }

    /**
     * Same cutoff search, measured over message, repeat and short_hash_code, which are exactly the
     * error-report serializer's text payload.
     */
    private String getSpecifiedSizeRowIdOfException(Cursor cursor, int specifiedSize) {
        String theId = null;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                int curSize = 0;
                do {
                    String id = cursor.getString(cursor.getColumnIndex("_id"));
                    String message = cursor.getString(cursor.getColumnIndex("message"));
                    int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
                    String shorthashcode = cursor.getString(cursor.getColumnIndex("short_hash_code"));
                    StringBuilder sb = new StringBuilder();
                    sb.append(message).append(",")
                        .append(repeat).append(",")
                        .append(shorthashcode);
                    byte[] dataArray = sb.toString().getBytes();
                    curSize += dataArray.length;
                    theId = id;
                    if (curSize > specifiedSize) {
                        theId = String.valueOf(Long.parseLong(id) - 1);
                        break;
                    }
                } while (cursor.moveToNext());
            }
        }
        if ((theId != null) && theId.equals("0")) {
            theId = null;
        }
        return theId;
    }

    /**
     * 删除session表中_id不大于上次记录的最大行号的全部数据
     */
    public int deleteSessionByMaxRowId() {
        // The saved id comes from getEventDataBytes through Ruler; with no saved id nothing is
        // deleted and 0 is returned.
        String maxRowId = mRuler.getSavedMaxSessionId();
        int deleteResult = 0;
        try {
            if (Utils.isNotNull(maxRowId)) {
                synchronized (mWriteLock) {
                    // Deletes every row with _id at or below the saved id, so rows added after
                    // that upload was prepared stay; the lock keeps this delete from overlapping
                    // deletes made through other DataManager instances.
                    deleteResult = context.getContentResolver().delete(MyContentProvider.CONTENT_URI_SESSION, "_id<=" + maxRowId, null);
                }
            }
        } catch (Exception e) {
            // A failed delete is reported as 0 rows so callers need not handle the exception.
            deleteResult = 0;
            LogUtils.log(TAG, Utils.getFunctionName() + "failed:" + e);
        }
        return deleteResult;
    }

    /**
     * 删除activity表中_id不大于上次记录的最大行号的全部数据
     */
    public int deleteActivityByMaxRowId() {
        // Same pattern for the activity table, using the saved activity id.
        String maxRowId = mRuler.getSavedMaxActivityId();
        int deleteResult = 0;
        try {
            if (Utils.isNotNull(maxRowId)) {
                synchronized (mWriteLock) {
                    deleteResult = context.getContentResolver().delete(MyContentProvider.CONTENT_URI_ACTIVITY, "_id<=" + maxRowId, null);
                }
            }
        } catch (Exception e) {
            deleteResult = 0;
            LogUtils.log(TAG, Utils.getFunctionName() + "failed:" + e);
        }
        return deleteResult;
    }

    /**
     * 删除appevent表中_id不大于上次记录的最大行号的全部数据
     */
    public int deleteAppEventByMaxRowId() {
        // Same pattern for the app-event table, using the saved app-event id.
        String maxRowId = mRuler.getSavedMaxAppEventId();
        int deleteResult = 0;
        try {
            if (Utils.isNotNull(maxRowId)) {
                synchronized (mWriteLock) {
                    deleteResult = context.getContentResolver().delete(MyContentProvider.CONTENT_URI_APP_EVENT, "_id<=" + maxRowId, null);
                }
            }
        } catch (Exception e) {
            deleteResult = 0;
            LogUtils.log(TAG, Utils.getFunctionName() + "failed:" + e);
        }
        return deleteResult;
    }

    /**
     * 删除exception表中_id不大于上次记录的最大行号的全部数据
     */
    public int deleteExceptionByMaxRowId() {
        // Same pattern for the error-report table; on failure deleteResult is still 0 because the
        // assignment never completed.
        String maxRowId = mRuler.getSavedMaxExceptionId();
        int deleteResult = 0;
        try {
            if (Utils.isNotNull(maxRowId)) {
                synchronized (mWriteLock) {
                    deleteResult = context.getContentResolver().delete(MyContentProvider.CONTENT_URI_ERROR_REPORT, "_id<=" + maxRowId, null);
                }
            }
        } catch (Exception e) {
           LogUtils.log(TAG, Utils.getFunctionName() + "failed:" + e);
        }
        return deleteResult;
    }

    /**
     * 将本次执行统计要上传的各类数据提供出来
     */
    public byte[] getEventDataBytes() {
    	// Selects and serializes rows from the four tables in a fixed order, session, activity,
    	// app event, exception, each using the byte budget left by the tables before it. For every
    	// table it records the highest _id taken into Ruler, which the next constructor uses to
    	// delete those rows. Returns null when today's mobile cap is already used, when the batch
    	// is below the minimum and one upload already happened today, or when the network is
    	// neither mobile nor Wi-Fi.
    	int uploadedSizeTodayTemp = mRuler.getUploadedSizeToday();
        int flowSum = 0;
        // Only TYPE_MOBILE and TYPE_WIFI get budgets; any other type goes through the table reads
        // and then returns null at the end.
        int networkType = Utils.getNetworkType(context);
        Cursor sessionCursor = null;
    	Cursor activityCursor = null;
    	Cursor appEventCursor = null;
    	Cursor exceptionCursor = null;
        try {
        	sessionCursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_SESSION, null, null, null, null);
            byte[] sessionsArray = null;
            short sessionSum = 0;
            String maxSessionIdGotten = null;
            if(sessionCursor == null || sessionCursor.getCount() == 0) {
            	LogUtils.log(TAG, Utils.getFunctionName() + "sessionCursor == null or its count == 0");
            } else {
            	// The count is cast to short, so only its low 16 bits are kept.
            	sessionSum = (short) sessionCursor.getCount();
            	// The session serializer writes every row but the last, so the count is lowered by
            	// one to match what is actually encoded.
            	sessionSum = (sessionSum >= 1) ? (short) (sessionSum - 1) : sessionSum;
            	sessionsArray = addAllSessionDataToByteArray(sessionCursor);
            	if (networkType == ConnectivityManager.TYPE_MOBILE) {
            		LogUtils.log(TAG, Utils.getFunctionName() + "uploadedBytesToday = " + uploadedSizeTodayTemp);
            		// Example: with a 100 KB mobile cap (102400 bytes) and 102400 already uploaded
            		// today, nothing at all is returned, not even the other tables.
            		if (uploadedSizeTodayTemp >= mMaxGprsUploadSizePerDay)  {
            			closeCursor(sessionCursor);
                        LogUtils.log(TAG, Utils.getFunctionName() + "have reached the sum uploaded today...");
                        return null;
                    } else {
                        // Mobile budget left for today; the activity, app-event and exception
                        // tables subtract their predecessors' bytes from the same figure.
                        int sizeToUploadFlowTemp = mMaxGprsUploadSizePerDay - uploadedSizeTodayTemp;
                        LogUtils.log(TAG, Utils.getFunctionName() + "sizeLeftToday = " + sizeToUploadFlowTemp);
                        // Cannot be reached after the check above, which already returned when
                        // nothing was left.
                        if (sizeToUploadFlowTemp <= 0) {
                            LogUtils.logd(TAG, Utils.getFunctionName() + "reach max Gprs upload on session");
                            closeCursor(sessionCursor);
                            sessionsArray = null;
                            sessionSum = 0;
                        } else {
                            if (sessionsArray.length <= sizeToUploadFlowTemp) {
                                // Everything fits, so the saved id is that of the second-to-last
                                // row, the last row the serializer wrote; with a single row
                                // moveToPrevious fails and no id is saved.
                                if (sessionCursor != null && sessionCursor.moveToLast() && sessionCursor.moveToPrevious()) {
                                    maxSessionIdGotten = sessionCursor.getString(sessionCursor.getColumnIndex("_id"));
                                }
                            } else {
                                // Too large: find the last row within the budget, then re-query
                                // and re-serialize only rows up to that id.
                                String strDataId = getSpecifiedSizeRowIdOfSession(sessionCursor, sizeToUploadFlowTemp);
                                if (strDataId == null) {
                                    // A null cutoff becomes "0", so the re-query selects no rows
                                    // and nothing is sent from this table.
                                    strDataId = "0";
                                }
                                closeCursor(sessionCursor);
                                sessionCursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_SESSION, null, "_id<=" + strDataId, null, null);
                                // The saved id is one below the cutoff because the re-serialized
                                // batch again leaves out its own last row.
                                maxSessionIdGotten = String.valueOf(Integer.parseInt(strDataId) - 1);
                                sessionSum = (short) sessionCursor.getCount();
                                sessionSum = (sessionSum >= 1) ? (short) (sessionSum - 1) : sessionSum;
                                sessionsArray = addAllSessionDataToByteArray(sessionCursor);
                            }
                        }
                    }
                } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                        // The Wi-Fi cap is compared with this run's bytes only; bytes already
                        // uploaded today are not subtracted on Wi-Fi.
                        if (sessionsArray.length <= mMaxWifiUploadSizePerDay) {
                            if (sessionCursor != null && sessionCursor.moveToLast() && sessionCursor.moveToPrevious()) {
                                maxSessionIdGotten = sessionCursor.getString(sessionCursor.getColumnIndex("_id"));
                            }
                        } else {
                            // Here the cutoff is used as returned, with no replacement for null.
                            String strDataId = getSpecifiedSizeRowIdOfSession(sessionCursor, mMaxWifiUploadSizePerDay);
                            closeCursor(sessionCursor);
                            sessionCursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_SESSION, null, "_id<=" + strDataId, null, null);
                            maxSessionIdGotten = String.valueOf(Integer.parseInt(strDataId) - 1);
                            sessionSum = (short) sessionCursor.getCount();
                            sessionSum = (sessionSum >= 1) ? (short) (sessionSum - 1) : sessionSum;
                            sessionsArray = addAllSessionDataToByteArray(sessionCursor);
                        }
                    }
                // Running total of bytes selected so far; later tables subtract it from their
                // budgets.
                flowSum = Utils.isNotNull(sessionsArray) ? sessionsArray.length : 0;
                // Recorded now, before the minimum-size checks further down, so the id is saved
                // even if this call later returns null.
                mRuler.setSavedMaxSessionId(maxSessionIdGotten);
            }
            byte[] activitysArray = null;
            short activitySum = 0;
            String maxActivityIdGotten = null;
            activityCursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_ACTIVITY, null, null, null, null);
            if(activityCursor == null || activityCursor.getCount() == 0) {
            	LogUtils.log(TAG, Utils.getFunctionName() + "activityCursor == null or its count == 0");
            } else {
            	activitySum = (short) activityCursor.getCount();
            	activitySum = (activitySum >= 1) ? (short) (activitySum - 1) : activitySum;
                activitysArray = addAllActivityDataToByteArray(activityCursor);
                if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    // Example: cap 102400, uploaded 60000, sessions took 30000, so activities may
                    // use 12400 bytes.
                    int sizeToUploadFlowTemp = mMaxGprsUploadSizePerDay - uploadedSizeTodayTemp - flowSum;
                    if (sizeToUploadFlowTemp <= 0) {
                        LogUtils.logd(TAG, Utils.getFunctionName() + "reach max Gprs upload on activity");
                        closeCursor(activityCursor);
                        activitysArray = null;
                        activitySum = 0;
                    } else {
                        if (activitysArray.length <= sizeToUploadFlowTemp) {
                            if (activityCursor != null && activityCursor.moveToLast() && activityCursor.moveToPrevious()) {
                                maxActivityIdGotten = activityCursor.getString(activityCursor.getColumnIndex("_id"));
                            }
                        } else {
                            String strDataId = getSpecifiedSizeRowIdOfActivity(activityCursor, sizeToUploadFlowTemp);
                            if (strDataId == null) {
                                strDataId = "0";
                            }
                            closeCursor(activityCursor);
                            activityCursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_ACTIVITY, null, "_id<=" + strDataId, null, null);
                            maxActivityIdGotten = String.valueOf(Integer.parseInt(strDataId) - 1);
                            activitySum = (short) activityCursor.getCount();
                            activitySum = (activitySum >= 1) ? (short) (activitySum - 1) : activitySum;
                            activitysArray = addAllActivityDataToByteArray(activityCursor);
                        }
                    }
                } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                    // On Wi-Fi the activity budget is the daily Wi-Fi cap minus the session bytes
                    // already selected.
                    if ((flowSum + activitysArray.length) <= mMaxWifiUploadSizePerDay) {
                        if (activityCursor != null && activityCursor.moveToLast() && activityCursor.moveToPrevious()) {
                            maxActivityIdGotten = activityCursor.getString(activityCursor.getColumnIndex("_id"));
                        }
                    } else {
                        String strDataId = getSpecifiedSizeRowIdOfActivity(activityCursor, mMaxWifiUploadSizePerDay - flowSum);
                        if (strDataId == null) {
                            strDataId = "0";
                        }
                        closeCursor(activityCursor);
                        activityCursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_ACTIVITY, null, "_id<=" + strDataId, null, null);
                        maxActivityIdGotten = String.valueOf(Integer.parseInt(strDataId) - 1);
                            activitySum = (short) activityCursor.getCount();
                            activitySum = (activitySum >= 1) ? (short) (activitySum - 1) : activitySum;
                        activitysArray = addAllActivityDataToByteArray(activityCursor);
                    }
                }
                // Adds the activity bytes, or 0 when none were selected, to the running total.
                flowSum = (flowSum + (Utils.isNotNull(activitysArray) ? activitysArray.length : 0));
                mRuler.setSavedMaxActivityId(maxActivityIdGotten);
            }
            byte[] appEventsArray = null;
            short appEventSum = 0;
            String maxAppEventIdGotten = null;
            appEventCursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_APP_EVENT, null, null, null, null);
            if(appEventCursor == null || appEventCursor.getCount() == 0) {
            	LogUtils.log(TAG, Utils.getFunctionName() + "appEventCursor == null or its count == 0");
            } else {
            	// Unlike sessions and activities, the app-event count is not reduced, because its
            	// serializer writes every row.
            	appEventSum = (short) appEventCursor.getCount();
            	appEventsArray = addAllAppEventDataToByteArray(appEventCursor);
                if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    int sizeToUploadFlowTemp = mMaxGprsUploadSizePerDay - uploadedSizeTodayTemp - flowSum;
                    if (sizeToUploadFlowTemp <= 0) {
                        LogUtils.logd(TAG, Utils.getFunctionName() + "reach max Gprs upload on app event");
                        closeCursor(appEventCursor);
                        appEventsArray = null;
                        appEventSum = 0;
                    } else {
                        if (appEventsArray.length <= sizeToUploadFlowTemp) {
                            // Everything fits, so the last row's _id is saved; the app-event
                            // serializer includes that row.
                            if (appEventCursor != null && appEventCursor.moveToLast()) {
                                maxAppEventIdGotten = appEventCursor.getString(appEventCursor.getColumnIndex("_id"));
                            }
                        } else {
                            String strDataId = getSpecifiedSizeRowIdOfAppEvent(appEventCursor, sizeToUploadFlowTemp);
                            closeCursor(appEventCursor);
                            appEventCursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_APP_EVENT, null, "_id<=" + strDataId, null, null);
                            // The cutoff is saved as is, without subtracting one, since every
                            // re-queried app-event row is serialized.
                            maxAppEventIdGotten = strDataId;
                            appEventSum = (short) appEventCursor.getCount();
                            appEventsArray = addAllAppEventDataToByteArray(appEventCursor);
                        }
                    }
                } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                    if ((flowSum + appEventsArray.length) <= mMaxWifiUploadSizePerDay) {
                        if (appEventCursor != null && appEventCursor.moveToLast()) {
                            maxAppEventIdGotten = appEventCursor.getString(appEventCursor.getColumnIndex("_id"));
                        }
                    } else {
                        String strDataId = getSpecifiedSizeRowIdOfAppEvent(appEventCursor, mMaxWifiUploadSizePerDay - flowSum);
                        if (strDataId == null) {
                            strDataId = "0";
                        }
                        closeCursor(appEventCursor);
                        appEventCursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_APP_EVENT, null, "_id<=" + strDataId, null, null);
                        maxAppEventIdGotten = strDataId;
                        appEventSum = (short) appEventCursor.getCount();
                        appEventsArray = addAllAppEventDataToByteArray(appEventCursor);
                    }
                }
                // Adds the app-event bytes to the running total used by the exception budget and
                // the minimum-size check.
                flowSum = (flowSum + (Utils.isNotNull(appEventsArray) ? appEventsArray.length : 0));
                mRuler.setSavedMaxAppEventId(maxAppEventIdGotten);
            }
            byte[] exceptionsArray = null;
            short exceptionSum = 0;
            String maxExceptionIdGotten = null;
            exceptionCursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_ERROR_REPORT, null, null, null, null);
            if(exceptionCursor == null || exceptionCursor.getCount() == 0) {
            	LogUtils.log(TAG, Utils.getFunctionName() + "exceptionCursor == null or its count == 0");
            } else {
            	// Counted in full, as for app events, because the exception serializer writes
            	// every row.
            	exceptionSum = (short) exceptionCursor.getCount();
                exceptionsArray = addAllExceptionDataToByteArray(exceptionCursor);
                if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    int sizeToUploadFlowTemp = mMaxGprsUploadSizePerDay - uploadedSizeTodayTemp - flowSum;
                    if (sizeToUploadFlowTemp <= 0) {
                        LogUtils.logd(TAG, Utils.getFunctionName() + "reach max Gprs upload on exception");
                        closeCursor(exceptionCursor);
                        exceptionsArray = null;
                        exceptionSum = 0;
                    } else {
                        if (exceptionsArray.length <= sizeToUploadFlowTemp) {
                            if (exceptionCursor != null && exceptionCursor.moveToLast()) {
                                maxExceptionIdGotten = exceptionCursor.getString(exceptionCursor.getColumnIndex("_id"));
                            }
                        } else {
                            String strDataId = getSpecifiedSizeRowIdOfException(exceptionCursor, sizeToUploadFlowTemp);
                            closeCursor(exceptionCursor);
                            exceptionCursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_ERROR_REPORT, null, "_id<=" + strDataId, null, null);
                            // Saved without subtracting one, matching the app-event handling.
                            maxExceptionIdGotten = strDataId;
                            exceptionSum = (short) exceptionCursor.getCount();
                            exceptionsArray = addAllExceptionDataToByteArray(exceptionCursor);
                        }
                    }
                } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                    if ((flowSum + exceptionsArray.length) <= mMaxWifiUploadSizePerDay) {
                        if (exceptionCursor != null && exceptionCursor.moveToLast()) {
                            maxExceptionIdGotten = exceptionCursor.getString(exceptionCursor.getColumnIndex("_id"));
                        }
                    } else {
                        String strDataId = getSpecifiedSizeRowIdOfException(exceptionCursor, mMaxWifiUploadSizePerDay - flowSum);
                        if (strDataId == null) {
                            strDataId = "0";
                        }
                        closeCursor(exceptionCursor);
                        exceptionCursor = context.getContentResolver().query(MyContentProvider.CONTENT_URI_ERROR_REPORT, null, "_id<=" + strDataId, null, null);
                        maxExceptionIdGotten = strDataId;
                        exceptionSum = (short) exceptionCursor.getCount();
                        exceptionsArray = addAllExceptionDataToByteArray(exceptionCursor);
                    }
                }
                flowSum = (flowSum + (Utils.isNotNull(exceptionsArray) ? exceptionsArray.length : 0));
                mRuler.setSavedMaxExceptionId(maxExceptionIdGotten);
            }
            LogUtils.log(TAG, Utils.getFunctionName() + "flowSum = " + flowSum);
            // Only the exception cursor is closed here; the outer finally closes all four again,
            // which closeCursor tolerates.
            closeCursor(exceptionCursor);
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                // Below the mobile minimum a batch is still sent if nothing has been uploaded
                // today, so at least one upload per day can happen.
                if (flowSum < mMinGprsUploadSizePerDay) {
                    boolean hasUploadedToday = mRuler.isHasUploadedToday();
                    if (hasUploadedToday) {
                    	closeCursor(activityCursor);
                        LogUtils.log(TAG, Utils.getFunctionName() + "Gprs: upload once today, data is less than min upload size(" + mMinGprsUploadSizePerDay + "Bytes)");
                        return null;
                    }
                }
                // Only the mobile path hands the selected byte count to Ruler; the Wi-Fi path does
                // not.
                mRuler.setDataBytesGotten(flowSum);
            } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                if (flowSum < mMinWifiUploadSizePerDay) {
                    boolean hasUploadedToday = mRuler.isHasUploadedToday();
                    if (hasUploadedToday) {
                    	closeCursor(activityCursor);
                        LogUtils.log(TAG, Utils.getFunctionName() + "Wifi: upload once today, data is less than min upload size(" + mMinWifiUploadSizePerDay + "bytes)");
                        return null;
                    }
                }
            } else {
                // Other network types return null after the table ids above have already been
                // saved to Ruler.
                return null;
            }
            // Concatenates the four serialized blocks in the same order they were budgeted; each
            // block is already a sequence of self-describing records.
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = null;
            try {
                if (Utils.isNotNull(sessionsArray)) {
                    byteArrayOutputStream.write(sessionsArray);
                }
                if (Utils.isNotNull(activitysArray)) {
                    byteArrayOutputStream.write(activitysArray);
                }
                if (Utils.isNotNull(appEventsArray)) {
                    byteArrayOutputStream.write(appEventsArray);
                }
                if (Utils.isNotNull(exceptionsArray)) {
                    byteArrayOutputStream.write(exceptionsArray);
                }
                bytes = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.flush();
                // Total record count for the event-data header that prepareData reads next; the
                // sum is cast to short.
                short sum = (short) (sessionSum + activitySum + appEventSum + exceptionSum);
                mPublicHeaderParamsManager.setStatisticsDataSum(sum);
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
            	Utils.closeIOStream(byteArrayOutputStream);
            }
            return bytes;
        } finally {
        	// Runs on every return and also when a query or parse throws, since the outer try has
        	// no catch and such exceptions reach the caller.
        	closeCursor(sessionCursor, activityCursor, appEventCursor, exceptionCursor);
        }
    }

    /**
     * Encodes every app-event row as a record: 4-byte time in seconds, type flag 3, 2-byte payload
     * length, then the payload text "event_id,event_label,session_id,para_map". Returns null for
     * an empty or null cursor or if any write fails.
     */
    private byte[] addAllAppEventDataToByteArray(Cursor cursor) {
        LogUtils.log(TAG, Utils.getFunctionName());
        byte[] byteArray = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                try {
                    do {
                        // Milliseconds are divided by 1000 and cast to int, so the stored time is
                        // whole seconds.
                        int time = (int) (cursor.getLong(cursor.getColumnIndex("occur_time")) / 1000);
                        String event_id = cursor.getString(cursor.getColumnIndex("event_id"));
                        String event_label = cursor.getString(cursor.getColumnIndex("event_label"));
                        String session_id = cursor.getString(cursor.getColumnIndex("session_id"));
                        String paramMap = cursor.getString(cursor.getColumnIndex("para_map"));
                        byteArrayOutputStream.write(ByteUtil.intToByte(time, 4));
                        byte[] typeflagArray = {3};
                        byteArrayOutputStream.write(typeflagArray);
                        StringBuilder sb = new StringBuilder();
                        sb.append(event_id).append(",")
                        	.append(event_label).append(",")
                            .append(session_id).append(",")
                            .append(paramMap);
                        // getBytes() uses the platform default charset, and the length field
                        // counts bytes, not characters.
                        byte[] dataArray = sb.toString().getBytes();
                        int length = dataArray.length;
                        // The length is written in two bytes, so a payload needs to fit that field
                        // for the receiver to find the next record.
                        byteArrayOutputStream.write(ByteUtil.intToByte(length, 2));
                        byteArrayOutputStream.write(dataArray);
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    e.printStackTrace();
                    return byteArray;
                }finally{
                	// Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray
                	// after this still returns everything written.
                	Utils.closeIOStream(byteArrayOutputStream);
                }
                byteArray = byteArrayOutputStream.toByteArray();
                try {
                    byteArrayOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return byteArray;
    }

    /**
     * Encodes activity rows as records with type flag 3's sibling flag 2 and payload
     * "activity,name,duration,session_id,refer,realtime". The loop stops before the last row, so a
     * single-row cursor gives an empty array, and getEventDataBytes lowers the activity count and
     * saved id to match.
     */
    private byte[] addAllActivityDataToByteArray(Cursor cursor) {
        LogUtils.log(TAG, Utils.getFunctionName());
        byte[] byteArray = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                try {
                    while ((!cursor.isLast()) && (cursor != null)) {
                        String activityName = cursor.getString(cursor.getColumnIndex("name"));
                        // start_time is turned into seconds the same way as other record times.
                        int time = (int) (cursor.getLong(cursor.getColumnIndex("start_time")) / 1000);
                        int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                        String refer = cursor.getString(cursor.getColumnIndex("refer"));
                        String session_id = cursor.getString(cursor.getColumnIndex("session_id"));
                        long realTime = cursor.getLong(cursor.getColumnIndex("realtime"));
                        byteArrayOutputStream.write(ByteUtil.intToByte(time, 4));
                        byte[] typeflagArray = {2};
                        byteArrayOutputStream.write(typeflagArray);
                        StringBuilder sb = new StringBuilder();
                        sb.append("activity").append(",")
                        	.append(activityName).append(",")
                            .append(duration).append(",")
                            .append(session_id).append(",")
                            .append(refer).append(",")
                            .append(realTime);
                        byte[] dataArray = sb.toString().getBytes();
                        byteArrayOutputStream.write(ByteUtil.intToByte(dataArray.length, 2));
                        byteArrayOutputStream.write(dataArray);
                        // Breaks when no next row exists, ending the loop alongside the isLast
                        // check.
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return byteArray;
                }finally{
                	Utils.closeIOStream(byteArrayOutputStream);
                }
                byteArray = byteArrayOutputStream.toByteArray();
                try {
                    byteArrayOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return byteArray;
    }

    /**
     * Encodes session rows with type flag 1 and payload
     * "session,session_id,duration,is_launch,interval,is_connected", stopping before the last row
     * like the activity serializer. Example: session "abc", duration 5, is_launch 1, interval 0,
     * is_connected 1 gives "session,abc,5,1,0,1", 19 bytes, so the record is 4 + 1 + 2 + 19 = 26
     * bytes.
     */
    private byte[] addAllSessionDataToByteArray(Cursor cursor) {
        LogUtils.log(TAG, Utils.getFunctionName());
        byte[] byteArray = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                try {
                    while ((!cursor.isLast()) && (cursor != null)) {
                        String session_id = cursor.getString(cursor.getColumnIndex("session_id"));
                        // Seconds since the epoch from the stored millisecond start time.
                        int time = (int) (cursor.getLong(cursor.getColumnIndex("start_time")) / 1000);
                        int duration = cursor.getInt(cursor.getColumnIndex("duration"));
                        int is_launch = cursor.getInt(cursor.getColumnIndex("is_launch"));
                        long interval = cursor.getLong(cursor.getColumnIndex("interval"));
                        int is_connected = cursor.getInt(cursor.getColumnIndex("is_connected"));
                        byteArrayOutputStream.write(ByteUtil.intToByte(time, 4));
                        byte[] typeflagArray = {1};
                        byteArrayOutputStream.write(typeflagArray);
                        StringBuilder sb = new StringBuilder();
                        sb.append("session").append(",")
                        	.append(session_id).append(",")
                            .append(duration).append(",")
                            .append(is_launch).append(",")
                            .append(interval).append(",")
                            .append(is_connected);
                        byte[] dataArray = sb.toString().getBytes();
                        int length = dataArray.length;
                        byteArrayOutputStream.write(ByteUtil.intToByte(length, 2));
                        byteArrayOutputStream.write(dataArray);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return byteArray;
                }finally{
                	Utils.closeIOStream(byteArrayOutputStream);
                }
                byteArray = byteArrayOutputStream.toByteArray();
                try {
                    byteArrayOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return byteArray;
    }

    /**
     * Encodes every error-report row with type flag 4 and payload
     * "message,repeat,short_hash_code"; the message is the Base64 text stored by
     * handlerErrorException.
     */
    private byte[] addAllExceptionDataToByteArray(Cursor cursor) {
        LogUtils.log(TAG, Utils.getFunctionName());
        byte[] byteArray = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if ((cursor != null) && (cursor.getCount() > 0)) {
            if (cursor.moveToFirst()) {
                try {
                    do {
                        String message = cursor.getString(cursor.getColumnIndex("message"));
                        // error_time is converted to seconds like the other record times.
                        int time = (int) (cursor.getLong(cursor.getColumnIndex("error_time")) / 1000);
                        int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
                        String shorthashcode = cursor.getString(cursor.getColumnIndex("short_hash_code"));
                        byteArrayOutputStream.write(ByteUtil.intToByte(time, 4));
                        byte[] typeflagArray = {4};
                        byteArrayOutputStream.write(typeflagArray);
                        StringBuilder sb = new StringBuilder();
                        sb.append(message).append(",")
                            .append(repeat).append(",")
                            .append(shorthashcode);
                        byte[] dataArray = sb.toString().getBytes();
                        int length = dataArray.length;
                        byteArrayOutputStream.write(ByteUtil.intToByte(length, 2));
                        byteArrayOutputStream.write(dataArray);
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    e.printStackTrace();
                    return byteArray;
                }finally{
                	Utils.closeIOStream(byteArrayOutputStream);
                }
                byteArray = byteArrayOutputStream.toByteArray();
                try {
                    byteArrayOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    return byteArray;
                }
            }
        }
        return byteArray;
    }

    /**
     * Deletes, in each of the four tables, every row up to the id saved by the last
     * getEventDataBytes call; tables with no saved id are left alone.
     */
    private void checkIfDeleted(Ruler mRuler) {
        deleteSessionByMaxRowId();
        deleteActivityByMaxRowId();
        deleteAppEventByMaxRowId();
        deleteExceptionByMaxRowId();
        // Clears the gotten-data record only after all four deletes have run, since each delete
        // reads its id from Ruler.
        mRuler.resetDataInfoGotten();
    }

    /**
     * Converts Ruler's limits to bytes. Example: a mobile maximum of 100 becomes 102400 bytes, and
     * a store limit of 2 becomes 2097152 bytes.
     */
    public void getRulesValues(Ruler mRuler) {
        mMinGprsUploadSizePerDay = (mRuler.getMinFlowUploadOnceMobile()) * 1024;
        mMinWifiUploadSizePerDay = (mRuler.getMinFlowUploadOnceWifi()) * 1024;
        mMaxGprsUploadSizePerDay = (mRuler.getGprsMaxUploadSize()) * 1024;
        mMaxWifiUploadSizePerDay = mRuler.getWifiMaxUploadSize() * 1024;
        mbMaxStore = (mRuler.getMbMaxStore()) * 1024 * 1024;
        // Taken as is: a row count, not a byte size.
        mMaxTableNumber = mRuler.getDatabaseTableMaxNumber();
    }

}
