/*
 * Acts as a process-wide singleton that a host Android service drives through startService,
 * onStartCommand and onDestroy to record app usage statistics. The first onCreate builds the
 * helper objects (rules, data, transmit, config parsing and scheduling) and wires them together.
 * It also binds two remote services and starts listening to mobile data state. Incoming intent
 * actions become message codes posted to a Handler, which passes them to the activity, event,
 * exception and upload-result handlers. Activity resume and pause work runs on a cached thread
 * pool, with the Ruler holding the shared session id and timestamps between calls. Upload results
 * and config sync replies come back through the same Handler and are turned into ScheduleManager
 * actions.
 */
package com.obtatec.statistics;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.obtatec.account.aidl.GNAccountInterface;
import com.obtatec.gncustomerservice.aidl.server.IStatisticsInterface;
import com.obtatec.statistics.business.DataManager;
import com.obtatec.statistics.business.events.ActivityEvent;
import com.obtatec.statistics.business.events.AppEvent;
import com.obtatec.statistics.business.events.SessionEvent;
import com.obtatec.statistics.database.MyContentProvider;
import com.obtatec.statistics.rule.ParseSyncCfgManager;
import com.obtatec.statistics.rule.Ruler;
import com.obtatec.statistics.schedule.ScheduleManager;
import com.obtatec.statistics.service.GnCachedThreadService;
import com.obtatec.statistics.service.GnCommand;
import com.obtatec.statistics.transmit.NetTransmitManager;
import com.obtatec.statistics.util.LogUtils;
import com.obtatec.statistics.util.SessionUtil;
import com.obtatec.statistics.util.Utils;

import java.io.InputStream;

public class StatisticsService {
    private static final String TAG = "StatisticsService";
    /**
     * Lock shared by lazy singleton creation in getInstance and the one-time setup in onCreate.
     */
    private static Object sObject = new Object();
    private static StatisticsService sStatisticsService;
    /**
     * Number of activities currently resumed, changed only through statisticsResumeActivityCount;
     * checkIsNeedUpload treats zero as nothing in the foreground.
     */
    private static Integer sResumeActivityCount = 0;
	/**
	 * Static guard so onCreate's setup runs once; onDestroy clears it so a later instance sets
	 * itself up again.
	 */
	private static boolean sisEnterOncreate = false;
    private String lastNetType = "2G";
    private String currentNetType = "2G";
    
    private DataManager mDataManager = null;
    private ScheduleManager mScheduleManager = null;
    private NetTransmitManager mNetTransmitManager = null;
    private ParseSyncCfgManager mParseSyncCfgManager = null;
    private Ruler mRuler = null;
    public Context mContext;
    /**
     * When true, isUploadStatisticsData asks the bound improvement-plan service whether uploads
     * are allowed.
     */
    private  boolean  mAssociateUserImprovementPlan=true;
    
    private GNAccountInterface mGnAccountInterface = null;
    private ServiceConnection mAccountServiceConnection = new ServiceConnection() {		
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mGnAccountInterface = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.log(TAG, Utils.getFunctionName() + " account service bind success!");
            mGnAccountInterface = GNAccountInterface.Stub.asInterface(service);
            // mDataManager is non-null here because onCreate constructs it before calling
            // bindAccountService.
            mDataManager.setGNAccountInterface(mGnAccountInterface);
        }
    };
    //用户改进计划Service
    private IStatisticsInterface mIStatisticsInterface = null;
    /**
     * mIStatisticsInterface stays null until this binding connects, and isUploadStatisticsData
     * treats null as permission to upload.
     */
    private ServiceConnection mCustomerServiceConnection = new ServiceConnection() {	
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mIStatisticsInterface = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.log(TAG, Utils.getFunctionName() + "customer service bind success!");
            mIStatisticsInterface = IStatisticsInterface.Stub.asInterface(service);
        }
    };

    /**
     * A no-argument Handler attaches to the Looper of the thread that creates the instance, so
     * every case below runs serially on that thread, including CHECK_UPLOAD posted from pool
     * threads.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (null != msg) {
                LogUtils.log(TAG, Utils.getFunctionName() + "msg.what = " + msg.what);
                try {
                    switch (msg.what) {
                        // msg.obj is the Intent that onStartCommand attached for this action.
                        case Constants.Message.ACTIVITY_START: {
                            Intent startIntent = (Intent) msg.obj;
                            final String activityName = startIntent.getStringExtra(
                                    "activityName");
                           handlerActivityResume(activityName);
                            break;
                        }
                        case Constants.Message.ACTIVITY_QUIT: {
                            Intent quitIntent = (Intent) msg.obj;
                            final String activityName = quitIntent.getStringExtra(
                                    "activityName");
                            handlerActivityPause(activityName);
                            break;
                        }
                        case Constants.Message.ACTIVITY_APP_EVENT: {
                            Intent intent = (Intent) msg.obj;
                            String event_id = intent.getStringExtra("eventId");
                            String event_label = intent.getStringExtra("eventLabel");
                            String paramMap = intent.getStringExtra("paramMap");
                            handlerAppEventId(event_id,event_label,paramMap);
                            break;
                        }

                        // The Throwable travels as a serializable extra and is recorded directly
                        // on the handler thread.
                        case Constants.Message.ACTIVITY_ERROR_EXCEPTION: {
                            Intent intent = (Intent) msg.obj;
                            Throwable exception = (Throwable) intent.getSerializableExtra("errorException");
                            mDataManager.handlerErrorException(mContext, exception);
                            break;
                        }
                        // Upload succeeded and a config update is pending; the schedule is
                        // notified first, then a sync is requested whose reply returns as
                        // TRANSMIT_OK_SYNC_CFG.
                        case Constants.Message.TRANSMIT_OK_HAS_UPDATE:{
                        	mScheduleManager.checkSchedule(Constants.ScheduleAction.ACTION_UPLOAD_SUCCESS);
                        	mNetTransmitManager.requestSyncCfg();
                        	break;
                        }
                        case Constants.Message.TRANSMIT_OK_NO_UPDATE:{
                        	mScheduleManager.checkSchedule(Constants.ScheduleAction.ACTION_UPLOAD_SUCCESS);
                        	break;
                        }
                        case Constants.Message.TRANSMIT_FAIL:{
                        	mScheduleManager.checkSchedule(Constants.ScheduleAction.ACTION_UPLOAD_FAILED);
                        	break;
                        }
                        case Constants.Message.TRANSMIT_REQUEST_SYNC_CFG:{
                        	mNetTransmitManager.requestSyncCfg();
                        	break;
                        }
                        // msg.obj is the config response stream; if parsing throws, the rule
                        // reschedule below is skipped and the error is only printed.
                        case Constants.Message.TRANSMIT_OK_SYNC_CFG:{
                        	InputStream is=(InputStream)msg.obj;
                        	try {
								mParseSyncCfgManager.parseCfgDataFromStream(is);
								mScheduleManager.checkSchedule(Constants.ScheduleAction.ACTION_UPDATE_RULES);
							} catch (Exception e) {
								e.printStackTrace();
							}
                        	break;
                        	}
                        // Per-day counters are reset when the day has changed before deciding, and
                        // an upload is scheduled only when isUploadStatisticsData allows it.
                        case Constants.Message.CHECK_UPLOAD:{
                        	mRuler.resetAllDataInfoIfNextDay();
                        	if(isUploadStatisticsData()){
                        		 mScheduleManager.checkSchedule(Constants.ScheduleAction.ACTION_NEED_TO_UPLOAD);
                        	}
                        	break;
                        	}
                    }
                } catch (Exception e) {
                    // Exceptions from any case are swallowed so later messages are still handled.
                    e.printStackTrace();
                }
            }
        }

		;
    };

	public boolean ismAssociateUserImprovementPlan() {
		return mAssociateUserImprovementPlan;
	}

	public void setmAssociateUserImprovementPlan(boolean mAssociateUserImprovementPlan) {
		this.mAssociateUserImprovementPlan = mAssociateUserImprovementPlan;
	}

	/**
	 * 用户改进计划关闭时不需要上传统计数据
	 */
	private boolean isUploadStatisticsData(){
		// The remote state is consulted only on the ROM flagged in Utils with association enabled;
		// it returns false only when the service is bound and reports the plan off, while a
		// RemoteException falls through to true.
		if(Utils.IS_GIONEE_ROM && ismAssociateUserImprovementPlan()){
			try {
				if(Utils.isNotNull(mIStatisticsInterface) && !mIStatisticsInterface.getUserImprovementState()){
					return false;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return true;
	
	}
	/**
	 * 统计Activity的数量
	 */
	public static void statisticsResumeActivityCount(boolean isResume) {
		// The lock is on the class rather than the field because ++ and -- on the boxed Integer
		// replace the object, so synchronizing on the field would lock a different object each
		// time.
		synchronized (StatisticsService.class) {
			if (isResume) {
				   sResumeActivityCount++;
			} else {
			    // There is no lower bound, so an unmatched pause leaves the count negative.
			    sResumeActivityCount--;
			}
		}
	}

	/**
	 * 获取正然处于Resume状态的Activity的数量
	 */
	public static int getResumeActivityCount() {
		synchronized (StatisticsService.class) {
		   return sResumeActivityCount;
		}
	}
    /**
     * 检查是否继续上传数据
     */
	public void checkIsNeedUpload(){
		// Runs on a pool thread from handlerActivityPause and blocks it for up to five seconds.
		// For example, if the count is 0 at entry and an activity resumes 2.5 s later, the third
		// check sees a non-zero count and returns without posting. If the count stays 0 for all
		// five checks, CHECK_UPLOAD is posted. A non-zero count at entry skips the wait entirely.
		try {
			if (getResumeActivityCount() == 0) {
				for (int i = 0; i < 5; i++) {
					Thread.sleep(1000);
					if (getResumeActivityCount() != 0) {
						return;
					}
				}			
			}

			Message message = Message.obtain();
			message.what = Constants.Message.CHECK_UPLOAD;
			mhandler.sendMessage(message);

		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	/**
	 * Only the context passed on the first call is kept; later callers' contexts are ignored until
	 * onDestroy clears the instance.
	 */
	public static StatisticsService getInstance(Context context) {
		if (Utils.isNull(sStatisticsService)) {
			synchronized (sObject) {
				if (Utils.isNull(sStatisticsService)) {
					sStatisticsService = new StatisticsService(context);
				}
			}
		}
		return sStatisticsService;
	}
	
    /**
     * The raw context is stored here and replaced by the application context in onCreate.
     */
    private StatisticsService(Context context) {
        mContext = context;
     }

	/**
	 * onCreate is idempotent, so every start request can call it before dispatching the intent.
	 */
	public void startService(Intent intent) {
		onCreate();
		onStartCommand(intent);
	}
	/**
	 * Ensures the helpers exist before the crash is written, and writes it on the caller's thread
	 * rather than through the Handler.
	 */
	public void handlerUncaughtException(Context context,Throwable throwable){
		onCreate();
		mDataManager.handlerErrorException(context, throwable);
	}
	public void onCreate() {
		    // Double-checked on sObject, the same lock getInstance uses.
		    if(!sisEnterOncreate){
		    	synchronized (sObject) {
					if (!sisEnterOncreate) {
						LogUtils.log(TAG, Utils.getFunctionName());
						// Holding the application context keeps the long-lived singleton from
						// retaining whichever component context was passed first.
						mContext = mContext.getApplicationContext();
						mRuler = new Ruler(mContext);	
						mDataManager = new DataManager(mContext, mRuler);
						// The transmit manager gets mhandler, which is how TRANSMIT_* results and
						// sync replies reach handleMessage.
						mNetTransmitManager = new NetTransmitManager(mContext, mhandler);
						mParseSyncCfgManager = new ParseSyncCfgManager(mContext);

			            // The scheduler shares the same ruler, data, transmit and parser
			            // instances, so its actions act on the state this class updates.
			            mScheduleManager=new ScheduleManager();
						mScheduleManager.setDataManager(mDataManager);
						mScheduleManager.setNetTransmitManager(mNetTransmitManager);
						mScheduleManager.setParseSyncCfgManager(mParseSyncCfgManager);
						mScheduleManager.setRulerModuleInstance(mRuler);	
			            IntentFilter filter = new IntentFilter();
						filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

						LogUtils.log(TAG, "Initialing network state in StatisticsService.");
						NetworkInfo networkInfo = getActiveNetInfo();
						if (null != networkInfo) {
							currentNetType = lastNetType;
							LogUtils.log(TAG, "currentNetType = lastNetType = " + currentNetType);
						} else {
							LogUtils.log(TAG, "Network information is null.");
						}
					    // Binding comes after mDataManager exists because the account connection
					    // callback dereferences it.
					    bindAccountService();
					    bindIStatisticsService();
					    sisEnterOncreate = true;
					    //对网络状态监听  主要是移动数据连接  打开或者关闭
					    TelephonyManager manager = (TelephonyManager) mContext
								.getSystemService(Context.TELEPHONY_SERVICE);
						// Only onDataConnectionStateChanged is overridden in the listener, so
						// service-state callbacks have no effect here.
						manager.listen(mPhoneStateListener,
								PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
										| PhoneStateListener.LISTEN_SERVICE_STATE);
					}
				}
		    }
	}

	/**
	 * Known actions are mapped to message codes and posted; an unknown action or a null intent
	 * posts nothing. START_STICKY is returned on every path for the host service to pass on.
	 */
	public int onStartCommand(Intent intent) {
		LogUtils.log(TAG, Utils.getFunctionName());
        Message message = Message.obtain();
        if (null != intent) {
            String action = intent.getAction();
            LogUtils.log(TAG, "Statistics received action = " + intent.getAction());
            if ("com.obtatec.statistics.WRITE_STATISTICS_INFO".equals(action)) {
                message.what = Constants.Message.WRITE_STATISTICS_INFO;
                message.obj = intent;
            } else if ("com.obtatec.statistics.activity.start".equals(action)) {
                message.what = Constants.Message.ACTIVITY_START;
                message.obj = intent;
            } else if ("com.obtatec.statistics.activity.quit".equals(action)) {
                message.what = Constants.Message.ACTIVITY_QUIT;
                message.obj = intent;
            }  else if ("com.obtatec.statistics.app_event".equals(action)) {
                message.what = Constants.Message.ACTIVITY_APP_EVENT;
                message.obj = intent;
            }  else if ("com.obtatec.statistics.error_exception".equals(action)) {
                message.what = Constants.Message.ACTIVITY_ERROR_EXCEPTION;
                message.obj = intent;
            }else {
                return Service.START_STICKY;
            }

            mhandler.sendMessage(message);
        }

        return Service.START_STICKY;
    }

	/**
	 * Clearing the flag and the singleton makes the next getInstance build a fresh instance that
	 * runs setup again. unbindService throws IllegalArgumentException for a connection that was
	 * never bound, so this needs a prior onCreate.
	 */
	public void onDestroy() {
		sisEnterOncreate = false;
		sStatisticsService = null;
		unbindAccountService();
		unbindIStatisticsService();
		TelephonyManager manager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	/**
	 * getActiveNetworkInfo returns null when no network is active.
	 */
	public NetworkInfo getActiveNetInfo() {
		ConnectivityManager connectMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectMgr.getActiveNetworkInfo();
	}

    private void bindAccountService() {
        LogUtils.log(TAG, Utils.getFunctionName());
        // The action is the AIDL interface's class name, and setPackage makes the intent explicit
        // to that package.
        Intent intent = new Intent(GNAccountInterface.class.getName());
        intent.setPackage("com.obtatec.account");
        mContext.bindService(intent, mAccountServiceConnection,
                Context.BIND_AUTO_CREATE);
    }
    private void unbindAccountService() {
        LogUtils.log(TAG, Utils.getFunctionName());
        mContext.unbindService(mAccountServiceConnection);
    }
    private void bindIStatisticsService() {
        LogUtils.log(TAG, Utils.getFunctionName());
        Intent intent = new Intent(IStatisticsInterface.class.getName());
        intent.setPackage("com.obtatec.gncustomerservice");
        mContext.bindService(intent, mCustomerServiceConnection,
                Context.BIND_AUTO_CREATE);
    }
    private void unbindIStatisticsService() {
        LogUtils.log(TAG, Utils.getFunctionName());
        mContext.unbindService(mCustomerServiceConnection);
    }
	/**
	 * A resume more than 30 seconds after the last quit starts a new session. Example: a quit at
	 * 100000 ms and a resume at 140000 ms give an interval of 40, so the old session is closed and
	 * a new one is inserted. The old session gets its duration (quit minus session start) and its
	 * interval (now minus session start), both in seconds.
	 */
	private void handlerActivityResume(final String activityName) {		
		GnCachedThreadService.getInStance().add(new GnCommand() {
			
			@Override
			public void run() {
				 try {
					long currentTime = System.currentTimeMillis();
					long activityQuitTime = mRuler.getActivityQuitTime();
					int interval = (int) ((currentTime - activityQuitTime) / 1000);
					String SESSION_ID = mRuler.getSessionID();
					if (interval > 30) {
						//更新上次Session的信息
						if (Utils.isNotNull(SESSION_ID)) {
							long lastSessionStartTime = mRuler.getLastSessionStartTime();
							long lastSessionQuitTime = mRuler.getActivityQuitTime();
							int duration = (int) ((lastSessionQuitTime - lastSessionStartTime) / 1000);
							// Clamped because the stored quit time can precede the session start.
							duration = duration < 0 ? 0 : duration;
							long timeInterval = (currentTime - lastSessionStartTime) / 1000;

							ContentValues contentValues = new ContentValues();
							contentValues.put("duration", duration);
							contentValues.put("interval", timeInterval);
							//Update session duration
							mDataManager.updateDuration(mContext,SESSION_ID, contentValues);
						}
						//产生新的Session
						SESSION_ID = SessionUtil.generateSessionId();
						mRuler.setSessionID(SESSION_ID);
						SessionEvent sessionInfo = new SessionEvent(SESSION_ID,currentTime, 0, 0, 0, 1);								
						mDataManager.insertOneSession(mContext,sessionInfo);
						

					}
					// The previous activity is linked only within the same session; a new session
					// starts with an empty referrer.
					String lastactivityName = "";
					if (interval <= 30) {
						lastactivityName = mRuler.getLastActivityName();
					}
					//插入新的Activity信息
					ActivityEvent activityInfo = new ActivityEvent(activityName,
							currentTime, 0, SESSION_ID, lastactivityName, 0);
					mDataManager.insertOneActivity(mContext,activityInfo);
					//设置上次SessionStartTime
					if (interval > 30) {
						mRuler.setLastSessionStartTime(currentTime);
					}
					//设置时间戳
					mRuler.setActivityStartTime(currentTime);
					//设置SessionStartTime
					mRuler.setSessionStartTime(currentTime);
					//设置LastActivity
					mRuler.setLastActivityName(activityName);

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, "handlerActivityResume");
	}

    
	/**
	 * Duration is whole seconds since the last resume, and the row is matched by the exact
	 * start_time in milliseconds taken from the Ruler.
	 */
	private void handlerActivityPause(final String activityName) {
		GnCachedThreadService.getInStance().add(new GnCommand() {	
			@Override
			public void run() {
				try {
					long currentTime = System.currentTimeMillis();
					// Each timestamp is truncated to seconds before subtracting. For example, a
					// start at 1000500 ms and a pause at 1004200 ms give 1004 - 1000 = 4.
					int starttime = (int) (mRuler.getActivityStartTime() / 1000);
					int curtime = (int) (currentTime / 1000);
					int duration = curtime - starttime;
					ContentValues values = new ContentValues();
					duration = duration <= 0 ? 0 : duration;
					values.put("duration", duration);
					long actvityStartTime = mRuler.getActivityStartTime();
					mContext.getContentResolver()
							.update(MyContentProvider.CONTENT_URI_ACTIVITY,values,"start_time=" + actvityStartTime,null);
					// The next resume reads this quit time to apply the 30-second session rule.
					mRuler.setActivityQuitTime(currentTime);
					// Called on the same pool thread, which it can block for about five seconds.
					checkIsNeedUpload();
                   } catch (Exception e) {
						e.printStackTrace();
					}
				
			}
		}, "handlerActivityPause");
	}

	/**
	 * Runs on the handler thread, not the pool. A null event id drops the event, while a null
	 * label or null params are stored as empty strings. The session id is whatever the Ruler holds
	 * from the latest resume.
	 */
	private void handlerAppEventId(String event_id,String event_label,String paramMap) {
            if(event_id!=null){
            	LogUtils.log(TAG, LogUtils.getThreadName() + "event_id:"
						+ event_id+",event_label="+event_label+",paramMap:"+paramMap);
            	if(event_label==null){
            		event_label="";
            	}
            	if(paramMap==null){
            		paramMap="";
            	}
            	AppEvent appEvent=new AppEvent();
            	appEvent.setEventId(event_id);
            	appEvent.setEventLabel(event_label);
            	appEvent.setSessionId(mRuler.getSessionID());
            	appEvent.setOccurtime(System.currentTimeMillis());
            	appEvent.setParamap(paramMap);
            	mDataManager.insertOneAppEvent(mContext, appEvent);
            }
    }
	
	 private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

			public void onDataConnectionStateChanged(int state, int networkType) {
				// A connected state is forwarded for every network type.
				if (TelephonyManager.DATA_CONNECTED == state) {
					setCurrentMobileConnectType(true, networkType);
				} else if (TelephonyManager.DATA_DISCONNECTED == state) {
					setCurrentMobileConnectType(false, networkType);
				}
			}
		};
		/**
		 * A connected GPRS, EDGE or CDMA type maps to "2G", LTE maps to "4G", and every other
		 * type, including unknown, maps to "3G". A disconnect clears the value to null.
		 */
		private void setCurrentMobileConnectType(boolean connectStat,
				int currentDataConnectType) {
			if (connectStat) {
				if (TelephonyManager.NETWORK_TYPE_GPRS == currentDataConnectType
						|| TelephonyManager.NETWORK_TYPE_EDGE == currentDataConnectType
						|| TelephonyManager.NETWORK_TYPE_CDMA == currentDataConnectType) {
					Constants.sCurrentDateConnectType = "2G";
				} else if (TelephonyManager.NETWORK_TYPE_LTE == currentDataConnectType) {
					Constants.sCurrentDateConnectType = "4G";
				} else {
					Constants.sCurrentDateConnectType = "3G";
				}
			} else {
				Constants.sCurrentDateConnectType = null;
			}
		}
		
}
