/*
 * Collects splash-ad statistics as JSON records in one in-memory array that is mirrored to
 * SharedPreferences, and sends them over HTTP along with exposure, click and exception pings. The
 * public fill methods each append one record through fillIntoBody, which rewrites the stored copy
 * after every append. start runs Dp3ReportWorker at a fixed rate, and reportNow runs it once. Each
 * run first resends pings parked in a second preferences file, then wraps the body into one
 * gzipped POST and clears it. Pings that fail, or that find no network, go back into that file
 * with a failure count; the public ping methods hand their work to a one-thread scheduler, or to a
 * cached pool when that scheduler is unavailable.
 */
package com.tencent.tads.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Build.VERSION;
import android.text.TextUtils;

import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.SLog;
import com.tencent.ads.mma.api.Countly;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.tads.cache.TadStat;
import com.tencent.tads.data.TadEmptyItem;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.data.TadPojo;
import com.tencent.tads.manager.TadConfig;
import com.tencent.tads.utility.TadHttpUtils;
import com.tencent.tads.utility.TadUtil;
import com.tencent.tads.utility.WorkThreadManager;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash线上统计上报处理类（DP3 report）
 */
public class SplashReporter
{
	private static final String TAG = "SplashReporter";
	
	/**
	 * Preferences file that holds the pending body array under CURRENT_BODY, so records survive a
	 * restart until they are sent.
	 */
	private static final String BODY_SP = "BODY_SP";
	private static final String BODY_SP_KEY_CURRENT_BODY = "CURRENT_BODY";
	/**
	 * Preferences file of parked ping events: each key is the output of PingEvent.toPersistence()
	 * and each value is that event's failure count.
	 */
	private static final String PING_EVENT_SP = "PING_EVENT_SP";
	
	/**
	 * Top-level keys: toPostBody writes the first five into the POST object, while fill writes
	 * errorcode and custom into each record.
	 */
	private static final String KEY_CONFIGVERSION = "configversion";
	private static final String KEY_BID = "bid";
	private static final String KEY_PF = "pf";
	private static final String KEY_ADTYPE = "adtype";
	private static final String KEY_DATA = "data";
	private static final String KEY_BODY = "body";
	private static final String KEY_ERRORCODE = "errorcode";
	private static final String KEY_CUSTOM = "custom";
	
	// body中的常用字段
	public static final String KEY_OID = "oid";
	public static final String KEY_SOID = "soid";
	public static final String KEY_UOID = "uoid";
	public static final String KEY_CID = "cid";
	public static final String KEY_ISFIRST = "isfirst";
	public static final String KEY_ISCPM = "iscpm";
	public static final String KEY_DISPLAYID = "displayid";
	public static final String KEY_CALLTYPE = "calltype";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_CLICKX = "clickx";
	public static final String KEY_CLICKY = "clicky";
	public static final String KEY_CLICKTIME = "clicktime";
	public static final String KEY_LOADDURATION = "loadduration";
	public static final String KEY_STAYDURATION = "stayduration";
	public static final String KEY_SKIPTIME = "skiptime";
	public static final String KEY_REQUESTID = "requestid";
	public static final String KEY_NETWORKTYPE = "networktype";
	public static final String KEY_CHANNEL = "channel";
	
	/**
	 * Written unchanged as the bid field of every post body.
	 */
	private static final String BID = "10041007";
	
	/**
	 * Global fields filled lazily by initGlobalParams; a value that is still empty is fetched
	 * again on the next send.
	 */
	private String pf;
	private String configversion;
	private String adType;
	private String data;
	/**
	 * Pending records: loaded from preferences in the constructor, appended under bodyLock, and
	 * replaced with a new array after each non-empty toPostBody.
	 */
	private JSONArray body;
	/**
	 * Guards appends, snapshots and reset of body; reset swaps the field for a new array, so the
	 * array itself cannot serve as the lock.
	 */
	private final Object bodyLock = new Object();

	/**
	 * Single-thread scheduler created by start; schedule falls back to the shared cached pool when
	 * it is null or shut down.
	 */
	private ScheduledExecutorService scheduledThreadPool;
	
	/**
	 * Opened lazily by getBodySp and getPingEventSp; they stay null while TadUtil.CONTEXT is null,
	 * and callers then skip persistence.
	 */
	private SharedPreferences mSp;
	private SharedPreferences peSp;

	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, and the persisted body is
	 * loaded at that moment.
	 */
	private static class SplashReporterHolder
	{
		private static SplashReporter INSTANCE = new SplashReporter();
	}
	
	private SplashReporter()
	{
		body = getBody();
	}
	
	/**
	 * Restores the pending array from preferences; a missing store, a stored value that TextUtils
	 * treats as empty, or unparsable JSON all yield a new empty array, so the result is never
	 * null.
	 */
	private JSONArray getBody()
	{
		JSONArray bodyArray = null;
		
		final SharedPreferences sp = getBodySp();
		if(sp != null)
		{
			String bodyStr = sp.getString(BODY_SP_KEY_CURRENT_BODY, "");
			SLog.d(TAG, "getBody, bodyStr: " + bodyStr);
			
			if(TextUtils.isEmpty(bodyStr))
			{
				bodyArray = new JSONArray();
			}
			else
			{
				// Preset so that a parse failure leaves an empty array rather than null.
				bodyArray = new JSONArray();
				try
				{
					bodyArray = new JSONArray(bodyStr);
				}
				catch (JSONException e)
				{
					SLog.e(TAG, "getBody error.", e);
				}
			}
		}
		else
		{
			bodyArray = new JSONArray();
		}
		
		return bodyArray;
	}
	
	public static SplashReporter getInstance()
	{
		return SplashReporterHolder.INSTANCE;
	}
	
	private SharedPreferences getBodySp()
	{
		// Retried on each call until a context exists; once opened, the same instance is reused.
		if(mSp == null && TadUtil.CONTEXT != null)
		{
			mSp = TadUtil.CONTEXT.getSharedPreferences(BODY_SP, Context.MODE_PRIVATE);
		}
		
		return mSp;
	}
	
	private SharedPreferences getPingEventSp()
	{
		if(peSp == null && TadUtil.CONTEXT != null)
		{
			peSp = TadUtil.CONTEXT.getSharedPreferences(PING_EVENT_SP, Context.MODE_PRIVATE);
		}
		
		return peSp;
	}
	
	/**
	 * Sets only the fields that are still empty, so a value stays for the life of the singleton
	 * once it is set; configversion and data are fetched again on each call while they remain
	 * empty.
	 */
	private void initGlobalParams()
	{
		if(TextUtils.isEmpty(pf))
		{
			pf = "aphone";
		}
		if(TextUtils.isEmpty(configversion))
		{
			configversion = TadConfig.getInstance().getVersion();
		}
		if(TextUtils.isEmpty(adType))
		{
			adType = "splash";
		}
		if(TextUtils.isEmpty(data))
		{
			data = TadUtil.getEncryptDataStr();
		}
	}
	
	/**
	 * Wraps the current body array in the POST object {bid, pf, configversion, adtype, data,
	 * body}, or returns null when the array is empty. toPingEvent calls it under bodyLock, so the
	 * array cannot change while it is serialized.
	 */
	private String toPostBody()
	{	
		String postBody = null;
		
		// 每次发送的时候，都尝试重新设置一遍global params
		initGlobalParams();
		
		if(body != null && body.length() > 0)
		{				
			JSONObject bodyJo = new JSONObject();
					
			try
			{
				bodyJo.put(KEY_BID, BID); // DP3 report数据格式定义，固定值
				bodyJo.put(KEY_PF, pf);
				// TadConfig may have had no version when initGlobalParams ran, so it is asked once
				// more here.
				if(TextUtils.isEmpty(configversion))
				{
					configversion = TadConfig.getInstance().getVersion();
				}
				bodyJo.put(KEY_CONFIGVERSION, configversion);
				bodyJo.put(KEY_ADTYPE, adType);
				bodyJo.put(KEY_DATA, data);
				bodyJo.put(KEY_BODY, body);
			} 
			catch (JSONException e)
			{
				SLog.e(TAG, "Splash dp3 toPostBody error.", e);
			}
			
			// bodyJo is serialized whenever at least one key went in, even if a later put threw.
			if(bodyJo.length() > 0)
			{
				synchronized (body)
				{
					postBody = bodyJo.toString();				
				}
			}
		}
		else
		{
			SLog.d(TAG, "toPostBody, body is null or body length <= 0.");
		}
		
		return postBody; // body内容为空时返回null
	}
	
	private void reset()
	{
		SLog.d(TAG, "reset body.");
		// Holds the body lock while it replaces the field. Writing "" makes getBody start from an
		// empty array after a restart.
		synchronized (bodyLock)
		{
			body = new JSONArray();
			putCurrentBody("");
		}
	}
	
	/**
	 * Snapshots and clears the body in one step under bodyLock, so a record appended through
	 * fillIntoBody lands either in this post or in the next one. Returns null for an empty body;
	 * otherwise it returns a gzip POST event to the splash monitor URL.
	 */
	private PingEvent toPingEvent()
	{
		String postBody;
		synchronized (bodyLock)
		{
			postBody = toPostBody();
			if(!TextUtils.isEmpty(postBody))
			{
				// The body is cleared before sending; if the post fails, doPingEventReport keeps
				// the data in the ping-event store, not in the body.
				reset();
			}
		}
		
		PingEvent pe = null;
		
		if(!TextUtils.isEmpty(postBody))
		{
			String monitorUrl = TadConfig.getInstance().getSplashMonitorUrl();
			
			SLog.d(TAG, "toPingEvent, body: " + postBody + ", url: " + monitorUrl);
			
			pe = new PingEvent(monitorUrl);
			pe.useGzip = true;
			pe.body = postBody;
		}
		
		return pe;
	}
	
	/**
	 * Sends one event and decides what happens to it; a null event is ignored. With no network,
	 * failedCount goes up and the event is parked whatever the count. With a network, a non-empty
	 * body is POSTed and an empty body is sent as a GET. On failure the count goes up and the
	 * event is parked only while the count stays below 5: an event already at 4 that fails again
	 * reaches 5 and is dropped. It synchronizes on the instance together with the store methods,
	 * so sends run one at a time.
	 */
	private synchronized void doPingEventReport(PingEvent pingEvent)
	{
		SLog.d(TAG, "doPingEventReport, pingEvent: " + pingEvent);
		
		if(pingEvent != null)
		{
			boolean isNetworkAvaiable = TadUtil.isNetworkAvaiable();
			if(!isNetworkAvaiable)
			{
				pingEvent.failedCount ++;// 一次没成功放回Sp上报池中
				addEventToPingEventSp(pingEvent);
			}
			else
			{
				boolean isSuc = false;
				if(!TextUtils.isEmpty(pingEvent.body))
				{
					// The retry marker is appended to the URL. With failedCount 2 it ends in "&rt=2".
					String url = pingEvent.url;
					if(pingEvent.isInner && pingEvent.failedCount > 0)
					{
						url += "&rt=" + pingEvent.failedCount;
					}
					// post
					isSuc = TadHttpUtils.ping(url, "POST", pingEvent.body, pingEvent.useGzip);
				}
				else
				{
					String url = pingEvent.url;
					if(pingEvent.isInner && pingEvent.failedCount > 0)
					{
						url += "&rt=" + pingEvent.failedCount;
					}
					// get
					isSuc = TadHttpUtils.ping(url);
				}

				SLog.d(TAG, "doPingEventReport, isSuc: " + isSuc);
				
				if(!isSuc)
				{
					pingEvent.failedCount ++;
					if(pingEvent.failedCount < 5) // 失败次数达到5次的ping event丢弃，不再放回到池子中上报
					{
						addEventToPingEventSp(pingEvent);
					}
				}
				else
				{
					// ping成功后计上报次数
					if(!TextUtils.isEmpty(pingEvent.oid) && pingEvent.url != null && pingEvent.url.contains("&exp=0"))
					{
						// Counted only for events that carry an oid and whose URL contains
						// "&exp=0"; PingWorker sets oid on order exposure events.
						TadStat.getInstance().setAdPingTimes(pingEvent.oid);
					}
				}
			}
		}
	}
	
	/**
	 * Sends each API URL as a plain GET ping. Only when both AdConfig and AppAdConfig enable MMA
	 * does it turn each SDK URL into a report URL through Countly and ping that. Both kinds go
	 * through doPingEventReport, so failures are parked like any other ping, and null or empty
	 * lists are skipped.
	 */
	private void pingMMA(ArrayList<String> mmaApiList, ArrayList<String> mmaSdkList)
	{
		SLog.d(TAG, "pingMMA, apiLisk: " + mmaApiList + ", sdkList: " + mmaSdkList);
		if(!TadUtil.isEmpty(mmaApiList))
		{
			for(String url : mmaApiList)
			{
				SLog.d(TAG, "pingMMA, api url: " + url);
				doPingEventReport(new PingEvent(url));
			}
		}
		
		boolean useMMA = AdConfig.getInstance().isUseMma() && AppAdConfig.getInstance().isUseMma();
		SLog.d(TAG, "pingMMA, useMMA: " + useMMA);
		if(useMMA && !TadUtil.isEmpty(mmaSdkList))
		{
			for(String sdkUrl : mmaSdkList)
			{
				// Re-initialised before every SDK URL with the current MMA config from AdConfig.
				Countly.sharedInstance().init(TadUtil.CONTEXT, AdConfig.getInstance().getMmaConfig());
				String url = Countly.sharedInstance().getReportUrl(sdkUrl);
				SLog.d(TAG, "pingMMA, mma sdk url: " + url);
				doPingEventReport(new PingEvent(url));
			}
		}
	}
	
	/**
	 * Parks an event under its persisted string form, with its failure count as the value. If the
	 * key is already present it is not rewritten, so the stored count stays as first written;
	 * nothing is stored while no context exists.
	 */
	private synchronized void addEventToPingEventSp(PingEvent pingEvent)
	{
		SLog.d(TAG, "addEventToPingEventSp, pingEvent: " + pingEvent);
		
		if(pingEvent != null)
		{
			final SharedPreferences sp = getPingEventSp();
			if(sp != null)
			{
				String key = pingEvent.toPersistence();
				if(!sp.contains(key))
				{
					Editor editor = sp.edit();
					if(editor != null)
					{
						// apply writes asynchronously from API 9 onward; older versions fall back
						// to the blocking commit.
						if(VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
						{
							editor.putInt(key, pingEvent.failedCount).apply();
						}
						else
						{
							editor.putInt(key, pingEvent.failedCount).commit();
						}
					}
					SLog.d(TAG, "addEventToPingEventSp, success.");
				}
				else
				{
					SLog.d(TAG, "addEventToPingEventSp, failed, already contains.");
				}
			}
		}
	}
	
	/**
	 * Replays parked events while the network is up. The whole store is copied, then cleared with
	 * a blocking commit before any resend, so events that fail again are re-added by
	 * doPingEventReport to an empty store and are not rejected by its contains check. Keys that
	 * PingEvent.fromString cannot parse are dropped.
	 */
	private synchronized void doPingEventReportFromSp()
	{
		boolean isNetworkAvaiable = TadUtil.isNetworkAvaiable();
		SLog.d(TAG, "doPingEventReportFromSp, isNetworkAvaiable: " + isNetworkAvaiable);
		
		if(isNetworkAvaiable)
		{
			final SharedPreferences sp = getPingEventSp();
			if(sp != null)
			{
				Map<String, ?> all = sp.getAll();
				if(!TadUtil.isEmpty(all))
				{
					Editor editor = sp.edit();
					editor.clear();
					editor.commit();
					
					Set<? extends Map.Entry<String, ?>> entrySet = all.entrySet();
					for(Map.Entry<String, ?> entry : entrySet)
					{
						String key = entry.getKey();
						SLog.d(TAG, "doPingEventReportFromSp: " + key);
						PingEvent pe = PingEvent.fromString(key);
						if(pe != null)
						{
							// Values are written with putInt, so they come back as Integer.
							pe.failedCount = (Integer) entry.getValue();
							doPingEventReport(pe);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Creates a one-thread scheduler when none is usable, then runs Dp3ReportWorker at once and
	 * every interval seconds after that, with the interval read from AdCoreConfig. A rejected
	 * schedule is only logged, and no periodic report runs.
	 */
	public void start()
	{
		// create scheduled thread pool.
		if(scheduledThreadPool == null || scheduledThreadPool.isShutdown() || scheduledThreadPool.isTerminated())
		{
			scheduledThreadPool = Executors.newScheduledThreadPool(1);
		}
		
		long interval = AdCoreConfig.getInstance().getSplashDp3ReportInterval(); // unit: second
		SLog.d(TAG, "start, dp3ReportInterval: " + interval);
		try
		{
			scheduledThreadPool.scheduleAtFixedRate(new Dp3ReportWorker(), 0, interval, TimeUnit.SECONDS);
		}
		catch (RejectedExecutionException e)
		{
			SLog.e(TAG, "scheduledThreadPool error.", e);
		}
	}
	
	/**
	 * After shutdown, periodic runs stop and later schedule calls go to the cached pool until
	 * start builds a new scheduler.
	 */
	public void stop()
	{
		SLog.d(TAG, "stop");
		
		if(scheduledThreadPool != null)
		{
			scheduledThreadPool.shutdown();
		}
	}
	
	/**
	 * Appends one record and writes the whole array back to preferences, so the stored copy
	 * matches memory after each append; an empty record is ignored.
	 */
	private void fillIntoBody(JSONObject jo)
	{
		if(jo.length() > 0 && body != null)
		{
			synchronized (bodyLock)
			{
				body.put(jo);
				putCurrentBody(body.toString());
			}
		}
	}
	
	/**
	 * A null string is ignored, and nothing is written while no context exists.
	 */
	private void putCurrentBody(String currBodyStr)
	{
		if(currBodyStr != null)
		{
			final SharedPreferences sp = getBodySp();
			if(sp != null)
			{
				if(VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				{
					sp.edit().putString(BODY_SP_KEY_CURRENT_BODY, currBodyStr).apply();
				}
				else
				{
					sp.edit().putString(BODY_SP_KEY_CURRENT_BODY, currBodyStr).commit();
				}				
			}
		}
	}
	
	/**
	 * Runs one report cycle right away, outside the fixed-rate schedule.
	 */
	public void reportNow()
	{
		SLog.d(TAG, "reportNow.");
		schedule(new Dp3ReportWorker(), 0);
	}
	
	/**
	 * Queues r on the scheduler after delayInSeconds; when the scheduler is null, shut down or
	 * rejects the task, r runs at once on the cached pool instead.
	 */
	private void schedule(Runnable r, int delayInSeconds)
	{
		if(scheduledThreadPool == null || scheduledThreadPool.isShutdown() || scheduledThreadPool.isTerminated())
		{
			SLog.d(TAG, "scheduledThreadPool is not available, run on WorkThreadManager.");
			
			WorkThreadManager.getInstance().getCachedThreadPool().execute(r); // 不延时了
			return;
		}
		
		SLog.d(TAG, "schedule, runnable: " + r + ", delayInSeconds: " + delayInSeconds);
		try
		{
			scheduledThreadPool.schedule(r, delayInSeconds, TimeUnit.SECONDS); 
		}
		catch (RejectedExecutionException e)
		{
			SLog.e(TAG, "schedule error.", e);
			
			WorkThreadManager.getInstance().getCachedThreadPool().execute(r); // 不延时
		}
	}
	
	/**
	 * Records the order's identity fields, with isfirst as 1 or 0 and iscpm from isCpm; a null
	 * order records nothing.
	 */
	public void fillResourceCheck(int errorCode, TadOrder order)
	{
		SLog.d(TAG, "fillResourceCheck, errorCode: " + errorCode + ", order: " + order);
		if(order != null)
		{
			fill(errorCode, 
				new String[]{KEY_OID, KEY_SOID, KEY_CID, KEY_ISFIRST, KEY_ISCPM}, 
				new String[]{order.oid, order.soid, order.cid, String.valueOf(order.isFirstPlaySplash ? 1 : 0), isCpm(order.priceMode)});
		}
	}
	/**
	 * @param errorCode 错误码
	 * @param keys	body中的参数
	 * @param values body中参数的值，顺序和keys一样
	 */
	public void fill(int errorCode, String[] keys, String[] values)
	{
		// Builds one record holding errorcode plus each keys[i]/values[i] pair, and rejects null
		// arrays or arrays of different lengths. Under JSONObject.put, a repeated key keeps the
		// later value and a null value leaves its key out.
		SLog.d(TAG, "splash dp3 fill, errorCode: " + errorCode + ", keys: " + keys + ", values: " + values);
		
		// check
		if(keys != null && values != null && keys.length == values.length)
		{
			JSONObject jo = new JSONObject();
			try
			{
				jo.put(KEY_ERRORCODE, errorCode);
				for(int i = 0; i < keys.length; i++)
				{
					jo.put(keys[i], values[i]);
				}
				
				fillIntoBody(jo);
			} 
			catch (JSONException e)
			{
				SLog.e(TAG, "Splash dp3 fill error.", e);
			}
		}
		else
		{
			SLog.e(TAG, "fill, keys or values is illegal.");
		}
	}
	
	/**
	 * Records a network result with no order fields; duration is stored as text, so 250 becomes
	 * "250".
	 */
	public void fillNetwork(int errorCode, String requestId, long duration, String networkType)
	{
		SLog.d(TAG, "fillNetwork, errorCode: " + errorCode + ", requestId: " + requestId + ", timeCost: " + duration + ", networkType: " + networkType);
		
		fill(errorCode, new String[]{KEY_REQUESTID, KEY_DURATION, KEY_NETWORKTYPE}, new String[]{requestId, String.valueOf(duration), networkType});
	}
	
	/**
	 * Same fields as fillResourceCheck, plus displayid from realPlayType and skiptime from
	 * fromStartTimeCost.
	 */
	public void fillSkip(int errorCode, TadOrder order, long fromStartTimeCost)
	{
		SLog.d(TAG, "fillResourceCheck, errorCode: " + errorCode + ", order: " + order + ", skipTimeFromSplashStart: " + fromStartTimeCost);
		if(order != null)
		{
			fill(errorCode, 
				new String[]{KEY_OID, KEY_SOID, KEY_CID, KEY_ISFIRST, KEY_ISCPM, KEY_DISPLAYID, KEY_SKIPTIME}, 
				new String[]{order.oid, order.soid, order.cid, String.valueOf(order.isFirstPlaySplash ? 1 : 0), isCpm(order.priceMode), String.valueOf(order.realPlayType), String.valueOf(fromStartTimeCost)});
		}
	}
	
	/**
	 * Records errorcode 24 with oid and cid; a TadOrder also adds displayid from realPlayType.
	 */
	public void fillCustomPing(TadPojo pojo)
	{
		SLog.d(TAG, "fillPing, pojo: " + pojo);
		
		if(pojo != null)
		{			
			if(pojo instanceof TadOrder)
			{
				TadOrder order = (TadOrder) pojo;
				fill(24, new String[]{KEY_OID, KEY_CID, KEY_DISPLAYID}, new String[]{order.oid, order.cid, String.valueOf(order.realPlayType)});
			}
			else
			{
				fill(24, new String[]{KEY_OID, KEY_CID}, new String[]{pojo.oid, pojo.cid});
			}
		}
	}
	
	/**
	 * Same shape as fillCustomPing, but with errorcode 1350.
	 */
	public void fillPing(TadPojo pojo)
	{
		SLog.d(TAG, "fillPing, pojo: " + pojo);
		
		if(pojo != null)
		{			
			if(pojo instanceof TadOrder)
			{
				TadOrder order = (TadOrder) pojo;
				fill(1350, new String[]{KEY_OID, KEY_CID, KEY_DISPLAYID}, new String[]{order.oid, order.cid, String.valueOf(order.realPlayType)});
			}
			else
			{
				fill(1350, new String[]{KEY_OID, KEY_CID}, new String[]{pojo.oid, pojo.cid});
			}
		}
	}
	
	/**
	 * Records a bare errorcode with no other fields.
	 */
	public void fill(int errorCode)
	{
		SLog.d(TAG, "splash dp3 fill, errorCode: " + errorCode);
		
		JSONObject jo = new JSONObject();
		try
		{
			jo.put(KEY_ERRORCODE, errorCode);
			
			fillIntoBody(jo);
		}
		catch (JSONException e)
		{
			SLog.e(TAG, "Splash dp3 fill error.", e);
		}
	}
	
	public void fillCustom(int errorCode, String customMsg)
	{
		SLog.d(TAG, "fillCustom, errorCode: " + errorCode + ", customMsg: " + customMsg);
		
		fill(errorCode, new String[]{KEY_CUSTOM}, new String[]{customMsg});
	}
	
	/**
	 * Maps priceMode 0 to "1" and any other mode to "0"; for example, priceMode 2 gives "0".
	 */
	private String isCpm(int priceMode)
	{
		return String.valueOf(priceMode == 0 ? 1 : 0);
	}
	/**
	 * Records errorcode 1351 with the order fields plus the click point and time; floats are
	 * written with String.valueOf, so 12.5 becomes "12.5".
	 */
	public void fillAdlandingPageOpen(TadOrder order, float clickX, float clickY, long clickTimeFromSplashStart)
	{
		SLog.d(TAG, "fillAdlandingPageClick, order: " + order + ", clickX: " + clickX + ", clickY: " + clickY + ", clickTimeFromSplashStart: " + clickTimeFromSplashStart);
		
		if(order != null)
		{
			fill(1351, 
				new String[]{KEY_OID, KEY_SOID, KEY_CID, KEY_ISFIRST, KEY_ISCPM, KEY_DISPLAYID, KEY_CLICKX, KEY_CLICKY, KEY_CLICKTIME}, 
				new String[]{order.oid, order.soid, order.cid, String.valueOf(order.isFirstPlaySplash ? 1 : 0), isCpm(order.priceMode), String.valueOf(order.realPlayType), String.valueOf(clickX), String.valueOf(clickY), String.valueOf(clickTimeFromSplashStart)});
		}
	}
	/**
	 * Records errorcode 1354 with the order fields plus the landing page's load time and stay
	 * time.
	 */
	public void fillAdlandingPageClose(TadOrder order, long loadDuration, long stayDuration)
	{
		SLog.d(TAG, "fillAdlandingPageClick, order: " + order + ", loadDuration: " + loadDuration + ", stayDuration: " + stayDuration);
		
		if(order != null)
		{
			fill(1354, 
				new String[]{KEY_OID, KEY_SOID, KEY_CID, KEY_ISFIRST, KEY_ISCPM, KEY_DISPLAYID, KEY_LOADDURATION, KEY_STAYDURATION}, 
				new String[]{order.oid, order.soid, order.cid, String.valueOf(order.isFirstPlaySplash ? 1 : 0), isCpm(order.priceMode), String.valueOf(order.realPlayType), String.valueOf(loadDuration), String.valueOf(stayDuration)});
		}
	}
	
	/*
	 * 数据上报与处理业务代码
	 */
	public void reportException(Throwable e, String extra)
	{
		// Exception reports go straight to the exception URL through ExceptionReportWorker and are
		// never added to the body.
		SLog.d(TAG, "reportException, e: " + e + ", extra: " + extra);
		schedule(new ExceptionReportWorker(e, extra), 0);
	}
	
	public void pingExp(TadPojo curOrder, boolean isExp)
	{
		// With isExp true, PingWorker sends an exposure ping; with false, it only marks the pojo
		// as PV.
		SLog.d(TAG, "pingExp, order: " + curOrder + ", isExp: " + isExp);
		schedule(new PingWorker(curOrder, isExp), 0);
	}
	
	public void pingClick(TadOrder order, boolean needCheckOpenAppEnable)
	{
		SLog.d(TAG, "pingClick, order: " + order + ", checkOpenApp: " + needCheckOpenAppEnable);
		schedule(new ClickReportWorker(order, needCheckOpenAppEnable), 0);
	}
	
	public void pingMind(TadOrder order, String mindPingUrl)
	{
		// The click is checked and sent on a worker thread, not on the caller's thread.
		SLog.d(TAG, "pingMind, order: " + order + ", mindType: " + mindPingUrl);
		
		if(order != null)
		{
			// The event is built on the calling thread; a null result from fromOrderMindClk
			// schedules nothing.
			PingEvent pe = PingEvent.fromOrderMindClk(order, mindPingUrl);
			if(pe != null)
			{
				SLog.d(TAG, "pingMind, event: " + pe);
				schedule(new EventReportWorker(pe), 0);
			}
		}
	}
	
	/**
	 * Skips a pojo whose isExposured flag, for exposure, or isPv flag, for PV, is already set.
	 * Exposure builds an event from a TadOrder or a TadEmptyItem; any other pojo type sends
	 * nothing and stays unmarked.
	 */
	private class PingWorker implements Runnable
	{
		private TadPojo order;
		private boolean isExp;
		
		private PingWorker(TadPojo order, boolean isExp)
		{
			this.order = order;
			this.isExp = isExp;
		}
		
		@Override
		public void run()
		{
			SLog.d(TAG, "getPingWorker run.");
			
			if(order != null && !(isExp && order.isExposured) && !(!isExp && order.isPv))
			{
				if(isExp)
				{
					SLog.d(TAG, "PingWorker, ping order EXP: " + order);
					
					PingEvent pingEvent = null;
					if(order instanceof TadOrder)
					{
						SLog.d("PingWorker", "do TadOrder ping.");
						pingEvent = PingEvent.fromOrderExp((TadOrder) order, isExp);
						// The oid lets doPingEventReport count a successful ping in TadStat.
						pingEvent.oid = order.oid; // 明确上报次数
					}
					else if(order instanceof TadEmptyItem)
					{
						SLog.d("PingWorker", "do TadEmptyItem ping.");
						pingEvent = PingEvent.fromEmptyExp((TadEmptyItem) order, isExp);
					}
					
					if(pingEvent != null)
					{
						// The pojo is marked before sending, so a failed send is retried through
						// the ping-event store rather than by another PingWorker.
						order.isExposured = true;
						doPingEventReport(pingEvent);
						
						if(order instanceof TadOrder)
						{
							SLog.d(TAG, "PingWorker, do TadOrder mma ping.");
							TadOrder splashOrder = (TadOrder) order;
							pingMMA(splashOrder.mmaExpApiList, splashOrder.mmaExpSdkList);
							
							// EXP上报时计上报次数
							TadStat.getInstance().setAdShowTimes(splashOrder.oid); 
						}
					}
				}
				else
				{
					SLog.d(TAG, "PingWorker, ping order PV: " + order);
					order.isPv = true;
				}
			}
		}
	}
	
	/**
	 * Builds a JSON report with pf, data, appname, the exception class, message, cause and stack
	 * lines, and sends it as a non-inner POST; nothing is sent when e is null and extra is empty.
	 */
	private class ExceptionReportWorker implements Runnable
	{
		private Throwable e;
		private String extra;
		
		private ExceptionReportWorker(Throwable e, String extra)
		{
			this.e = e;
			this.extra = extra;
		}
		
		@Override
		public void run()
		{
			if(e == null && TextUtils.isEmpty(extra))
			{
				return;
			}
			
			JSONObject jo = new JSONObject();
			try
			{
				jo.put("pf", "aphone");
				jo.put("data", TadUtil.getEncryptDataStr());
				jo.put("appname", TadUtil.getApkName());
				
				// After this line extra is never empty, so when e is present the else branch below
				// applies and ex_msg is the exception message, a comma and the prefixed extra.
				extra = "OMG_SPLASH_SDK: " + extra;
				if(e == null)
				{
					jo.put("ex_msg", extra); 
				}
				else
				{
					if(e.getClass() != null)
					{
						jo.put("ex_name", e.getClass().getName());
					}
					String msg = extra;
					if(TextUtils.isEmpty(msg))
					{
						msg = e.getMessage();
					}
					else
					{
						msg = e.getMessage() + ", " + msg;
					}
					if(!TextUtils.isEmpty(msg))
					{
						jo.put("ex_msg", msg);
					}
					if(e.getCause() != null)
					{
						jo.put("ex_reason", e.getCause().toString());
					}
					StackTraceElement[] stackTrace = e.getStackTrace();
					if(stackTrace != null && stackTrace.length > 0)
					{
						JSONArray ja = new JSONArray();
						// index counts only non-null elements, so the array has no gaps.
						int index = 0;
						for(StackTraceElement ste : stackTrace)
						{
							if(ste != null)
							{
								ja.put(index++, ste.toString());
							}
						}
						jo.put("ex_callStackSymbols", ja);
					}
				}
				
				PingEvent pe = new PingEvent(TadConfig.getInstance().getExceptionUrl());
				pe.body = jo.toString();
				pe.isInner = false; // 给公共异常收集平台上报异常信息时，不需要在url中添加"&rt=5"一类的字段
				
				
				doPingEventReport(pe);
			}
			catch (Throwable th)
			{
				// ignore
			}
		}
	}
	
	/**
	 * Sends one prebuilt event off the calling thread.
	 */
	private class EventReportWorker implements Runnable
	{
		private PingEvent pingEvent;
		private EventReportWorker(PingEvent pingEvent)
		{
			this.pingEvent = pingEvent;
		}
		@Override
		public void run()
		{
			SLog.d(TAG, "EventReportWorker run.");
			
			// 上报
			doPingEventReport(pingEvent);
		}
	}
	
	private class Dp3ReportWorker implements Runnable
	{

		@Override
		public void run()
		{
			SLog.d(TAG, "dp3ReportWorker run.");
			
			// CGI上报时，应该从两个渠道进行上报：
			// 1、SP中没有上报完成的PingEvent
			// 2、从body中取出，作为post body上报
			
			// 上报池子中的数据
			doPingEventReportFromSp();
			// 上报body中的数据
			PingEvent pingEvent = toPingEvent();
			// When the body was empty, toPingEvent returns null and doPingEventReport ignores it.
			doPingEventReport(pingEvent);
		}
		
	}
	
	/**
	 * With checkOpenApp set, an order that TadUtil reports as open-app enabled sends no click ping
	 * here. Otherwise openAppStatus is set to 1 when the app is not installed, or to 3 when the
	 * URL is blacklisted, before the click event is built from the order.
	 */
	private class ClickReportWorker implements Runnable
	{
		private TadOrder order;
		private boolean checkOpenApp;
		
		private ClickReportWorker(TadOrder order, boolean checkOpenApp)
		{
			this.order = order;
			this.checkOpenApp = checkOpenApp;
		}
		
		@Override
		public void run()
		{
			SLog.d(TAG, "ClickReportWorker run.");
			
			if(order != null)
			{
				if(checkOpenApp)
				{
					if(TadUtil.isOpenAppEnable(order))
					{
						return;
					}
					
					if(TadUtil.isOpenAppEnableButNotInstall(order))
					{
						order.openAppStatus = 1;
					}
					else if(TadUtil.isOpenAppEnableButUrlInBlackList(order))
					{
						order.openAppStatus = 3;
					}
				}
			
				PingEvent pingEvent = PingEvent.fromOrderClk(order);
				if(pingEvent != null)
				{
					doPingEventReport(pingEvent);
					
					// MMA click pings are sent only when the click event could be built.
					pingMMA(order.mmaClkApiList, order.mmaClkSdkList);
				}
			}
		}
	}
}
