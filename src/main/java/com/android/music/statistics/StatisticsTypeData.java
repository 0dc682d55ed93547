/*
 * Builds the field map that goes with a statistics event. The builder starts from an event type
 * and a server name and prefills device fields for the baidu server only. Callers then add
 * optional fields through setters that skip null, or through the live map. build wraps that same
 * map in the object StatisticsUtils hands to the reporting SDK.
 */
package com.android.music.statistics;

import static com.android.music.statistics.StatisticConstants.*;

import com.android.music.utils.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class StatisticsTypeData {

    /**
     * This is the builder's map object, not a copy, so puts made through the builder after build()
     * also show up here.
     */
    private Map<String, Object> mStatisticsTypeMap;

    public Map<String, Object> getStatisticsTypeMap() {
        return mStatisticsTypeMap;
    }

    private StatisticsTypeData(Builder builder) {
        mStatisticsTypeMap = builder.mStatisticsTypeMap;
    }

    public static class Builder {

        private Map<String, Object> mStatisticsTypeMap;

        /**
         * For any server other than baidu the map starts empty. For example, a Launch event for
         * gionee has no fields until setters are called.
         */
        public Builder(String type, String statisticServer) {
            mStatisticsTypeMap = new HashMap<String, Object>();

            if (STATISTIC_SERVER_BAIDU.equals(statisticServer)) {
                setNoChangeItemAccrodingToType(type);

            }
        }

        /**
         * Each call returns a new wrapper around the one shared map.
         */
        public StatisticsTypeData build() {
            return new StatisticsTypeData(this);
        }

        /**
         * Setters ignore null, so they never put null values. Setting the same key twice keeps the
         * second value.
         */
        public Builder setImei(String value) {
            if (value != null) {
                mStatisticsTypeMap.put(IMEI_NUMBER, value);
            }
            return this;
        }

        public Builder setDeviceMode(String value) {
            if (value != null) {
                mStatisticsTypeMap.put(DEVICE_MODE, value);
            }
            return this;
        }

        public Builder setDeviceResolution(String value) {

            if (value != null) {
                mStatisticsTypeMap.put(DEVICE_RESOLUTION, value);
            }
            return this;
        }

        public Builder setChannelId(String value) {
            if (value != null) {
                mStatisticsTypeMap.put(CHANNEL_ID, value);
            }
            return this;
        }

        public Builder setClientVersion(String value) {
            if (value != null) {
                mStatisticsTypeMap.put(CLIENT_VERSION, value);
            }
            return this;
        }

        public Builder setRomVersion(String value) {
            if (value != null) {
                mStatisticsTypeMap.put(ROM_VERSION, value);
            }
            return this;
        }

        public Builder setType(String value) {
            if (value != null) {
                mStatisticsTypeMap.put(TYPE, value);
            }
            return this;
        }

        public Builder setSongid(String value) {
            if (value != null) {
                mStatisticsTypeMap.put(SONG_ID, value);
            }
            return this;
        }

        public Builder setAppName(String value) {
            if (value != null) {
                mStatisticsTypeMap.put(APP_NAME, value);
            }
            return this;
        }

        public Builder setSearchText(String value) {
            if (value != null) {
                mStatisticsTypeMap.put(SEARCH_TEXT, value);
            }
            return this;
        }

        public Builder setSourceLocation(String value) {
            if (value != null) {
                mStatisticsTypeMap.put(SOURCE_LOCATION, value);
            }
            return this;
        }

        /**
         * Exposes the live map, so callers can add keys that have no setter, as the local
         * play-count report does with song and singer names.
         */
        public Map<String, Object> getMap() {
            return mStatisticsTypeMap;
        }

        /**
         * The IMEI goes in for every type, and the type then adds more. For example, Upgrade
         * yields imeiNumber, clientVersion and romVersion, Launch yields imeiNumber and
         * romVersion, and Download yields only imeiNumber. Each key is skipped when DeviceUtil
         * returns null for it.
         */
        private void setNoChangeItemAccrodingToType(String type) {
            setImei(DeviceUtil.getIMEI());

            if (STATISTIC_TYPE_FIRSTLAUNCH.equals(type)) {
                setDeviceMode(DeviceUtil.getModelTpye());
                setDeviceResolution(DeviceUtil.getDeviceResolution());
                setChannelId(DeviceUtil.getChannelId());

            } else if (STATISTIC_TYPE_LAUNCH.equals(type)) {

                setRomVersion(DeviceUtil.getRomVersion());
            } else if (STATISTIC_TYPE_UPGRADE.equals(type)) {
                setClientVersion(DeviceUtil.getVersionName());
                setRomVersion(DeviceUtil.getRomVersion());
            }
        }
    }

}
