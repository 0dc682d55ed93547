/*
 * Turns a card's receive timestamp into a short localized label that says how long ago the card
 * arrived.
 */
package com.obtatec.music.facade;

import android.util.Pair;

import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.utils.DateTimeUtils;

import java.util.concurrent.TimeUnit;

public class CardArrivalTime {
    public static String computeArrivalTime (long arrivalTimeStamp) {
        long elapsedMillis = System.currentTimeMillis() - arrivalTimeStamp;
        // The helper returns the elapsed time as an amount and a unit; for example (3, HOURS)
        // gives "3" followed by the update_time_hour string.
        Pair<Long, TimeUnit> duration = DateTimeUtils.convertMillisDifference(elapsedMillis);
        TimeUnit timeUnit = duration.second;
        String updateTime = "" + String.valueOf(duration.first);
        String unitName = "";
        // The seconds case drops the number and shows only the recent text; a unit other than the
        // four listed leaves the bare number with no unit.
        if (timeUnit == TimeUnit.SECONDS) {    //刚刚
            updateTime = "";
            unitName = GnMusicApp.getInstance().getResources().getString(R.string.update_time_recently);
        } else if (timeUnit == TimeUnit.MINUTES) { //分钟
            unitName = GnMusicApp.getInstance().getResources().getString(R.string.update_time_minute);
        } else if (timeUnit == TimeUnit.HOURS) { //小时
            unitName = GnMusicApp.getInstance().getResources().getString(R.string.update_time_hour);
        } else if (timeUnit == TimeUnit.DAYS) {  //天
            unitName = GnMusicApp.getInstance().getResources().getString(R.string.update_time_day);
        }
        updateTime = updateTime + unitName;
        return updateTime;
    }
}
