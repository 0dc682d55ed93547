/*
 * Wraps an ad entity to record when it was shown. create rejects null entities and empty ad ids.
 * equals and hashCode compare only the ad id, so records for the same ad collapse in sets and
 * maps. The other getters read straight from the wrapped entity.
 */
package com.obtatec.music.facade.infostream;

import android.text.TextUtils;

public class HeadlineAdExplosureRecord {
    /**
     * -1 means setAdShowMillis has not been called.
     */
    private long mShowTs = -1;
    private HeadlineNewsEntity entity;

    @Override
    public boolean equals(Object object) {
        if (object instanceof HeadlineAdExplosureRecord) {
            final String id = getAdId();
            if (id != null) {
                return id.equals(((HeadlineAdExplosureRecord) object).getAdId());
            }
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return getAdId() == null ? 0 : getAdId().hashCode();
    }
    /**
     * Any exception, such as a null ad id, yields false instead of propagating.
     */
    public boolean isTheSameId(String id){
    	boolean ret = false;
    	try {
			ret = getAdId().equals(id);
		} catch (Exception e) {
		}
    	return ret;
    }

    public String getAdId() {
        return entity.getAdId();
    }

    public String getLogExtra() {
        return entity.getLogExtra();
    }

    public String getGroupId() {
        return entity.getGroupId();
    }

    public void setAdShowMillis(long millis) {
        mShowTs = millis;
    }

    public long getAdShowMillis() {
        return mShowTs;
    }

    public long getArrivalMillis() {
        return entity.getArrivalTimestamp();
    }

    public static HeadlineAdExplosureRecord create(HeadlineNewsEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.getAdId())) {
            throw new RuntimeException("Invalid ad id");
        }

        HeadlineAdExplosureRecord ret = new HeadlineAdExplosureRecord();
        ret.entity = entity;

        return ret;
    }
}
