/*
 * Picks a background image from the current hour of day and schedules a broadcast alarm for the
 * next even hour, when that choice changes. The four drawables cycle in two-hour steps, so
 * getBackground and the alarm follow the same boundaries. setAlrm builds the pending broadcast and
 * keeps it in pIntent, which cancelAlrm cancels, so setAlrm has to run before a cancel has a
 * target.
 */
package com.android.music.backgroundcontrol;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Time;
import android.util.Log;

import com.android.music.utils.ImageUtil;

import java.util.Calendar;

public class BackgroundChangeMgr {
    
    private String TAG = "BackgroundChangeMgr"; 
    private Context mContext;
    private AlarmManager mAlarmMgr;
    PendingIntent pIntent;
    /**
     * Drawable names resolved at run time; the index is the two-hour slot of the day modulo 4.
     */
    String[] mResPicId = {"bg_01","bg_02","bg_03","bg_05"};

    public static final String ACTION_ALARM_TICK = "gionee_music.intent.action.ALARM_TICK";
    
    public BackgroundChangeMgr(Context context) {
        mContext = context;
        mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }    
    
    public BitmapDrawable getBackground(){
        int hour = getHour();
        return getBitmapDrawable(hour);
    }
    
    public void setAlrm() {
        try {
            int hour = getHour();
            int time = 0 ;
            // Next even hour strictly after now: 14:xx and 15:xx both give 16, and 22 or 23 gives
            // 24, which getTriggerAtTime turns into the next midnight.
            if (hour % 2 == 0) { 
                time = hour + 2;
            } else {
                   time = hour + 1;
            }            
            long triggerAtTime = getTriggerAtTime(time);
            Intent i = new Intent(ACTION_ALARM_TICK);        
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same pending intent each call, so
            // a new alarm replaces the earlier one.
            pIntent = PendingIntent.getBroadcast(mContext, 0, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if(triggerAtTime > 0) {
                // RTC uses wall-clock time and does not wake the device.
                mAlarmMgr.set(AlarmManager.RTC, triggerAtTime, pIntent);
            }
            Log.i(TAG, "set alarm broadcast and triggerAtTime is :" + triggerAtTime);
        } catch (Exception e) {
            Log.i(TAG, "exception : setAlarm");
            e.printStackTrace();
        }
    }
    
    public void cancelAlrm() {
        try {
            // Cancels the pending intent from the latest setAlrm; any exception is logged and
            // dropped.
            mAlarmMgr.cancel(pIntent);
        } catch (Exception ex) {
            Log.i(TAG, "exception : cancelAlrm");
        }
    }
    
    private int getHour() {
        long timeNow = System.currentTimeMillis();
        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(timeNow);
        int hour = calNow.get(Calendar.HOUR_OF_DAY);
        int msec = calNow.get(Calendar.MILLISECOND);
        return hour;
    }
    
    private long getTriggerAtTime(int hour) {
        Time time = new Time();
        time.setToNow();
        // Milliseconds since local midnight to the second: at 15:10:00 this is 54,600,000, so for
        // hour 16 the gap is 3,000,000 ms, 50 minutes, added to the current epoch time. The
        // current second's milliseconds stay in, so the trigger lands up to a second after the
        // hour.
        long nowTimeToMills = time.hour * 3600L * 1000L + time.minute * 60 * 1000L + time.second * 1000L;
        long deadTimeMills = hour * 3600L * 1000L;
        long currTimeMills = System.currentTimeMillis();
        long alarmTime = currTimeMills + (deadTimeMills - nowTimeToMills );
        return   alarmTime;
    }

    private BitmapDrawable getBitmapDrawable(int hour) {
        int resId = 0;  
        try {
        // The slot is (hour / 2) % 4: hour 13 gives 6 % 4 = 2, so bg_03; default also takes index
        // 3. A missing name resolves to id 0, and any exception returns null.
        switch (hour) {
        case 0:  
        case 1:
        case 8:
        case 9:
        case 16:
        case 17:  
            resId = mContext.getResources().getIdentifier(mResPicId[0], "drawable", mContext.getPackageName());
            break;
        case 2:
        case 3:
        case 10:
        case 11:
        case 18:
        case 19:
            resId = mContext.getResources().getIdentifier(mResPicId[1], "drawable", mContext.getPackageName());
            break;
        case 4:
        case 5:
        case 12:
        case 13:
        case 20:
        case 21:
            resId = mContext.getResources().getIdentifier(mResPicId[2], "drawable", mContext.getPackageName());
            break;
        case 6:
        case 7:
        case 14:
        case 15:
        case 22:
        case 23:
        default:
            resId = mContext.getResources().getIdentifier(mResPicId[3], "drawable", mContext.getPackageName());
            break;
        }
            return ImageUtil.getBitmapDrawableById(mContext, resId);
        } catch(Exception e) {
            Log.i(TAG, "getBitmapDrawable: " + e.toString());
            return null;
        }
    }
}
