/*
 * Parcelable record for a slot with no ad to show, carrying oid, channel, loc and loid on top of
 * TadPojo's fields; SplashAdLoader sends its exposure pings through pingEmpty.
 */
package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.tads.utility.TadUtil;

public class TadEmptyItem extends TadPojo {

    public static final Parcelable.Creator<TadEmptyItem> CREATOR = new Parcelable.Creator<TadEmptyItem>() {
        public TadEmptyItem createFromParcel(Parcel in) {
            return new TadEmptyItem(in);
        }

        public TadEmptyItem[] newArray(int size) {
            return new TadEmptyItem[size];
        }
    };

    public TadEmptyItem() {
    }

    public TadEmptyItem(String oid, String channel, String loc, int loid) {
        this.oid = oid;
        this.channel = channel;
        this.loc = loc;
        this.loid = loid;
    }

    protected TadEmptyItem(Parcel in) {
        super(in);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Null-safe: two nulls count as the same, and one null as different; otherwise only the oids
     * are compared, ignoring case.
     */
    public static boolean isSame(TadEmptyItem one, TadEmptyItem two) {
        if (one == null && two == null) {
            return true;
        }
        if (one == null || two == null) {
            return false;
        }
        return TadUtil.isSameIgnoreCase(one.oid, two.oid);
    }

    /**
     * Comma-joined field dump used for logging.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.oid).append(",").append(this.channel).append(",").append(this.loc).append(",").append(this.loid);
        builder.append(",").append(this.serverData).append(",").append(this.seq).append(",").append(this.index).append(",");
        builder.append(",").append(this.loadId).append(",").append(this.requestId);
        return builder.toString();
    }

    /**
     * All parceled state comes from TadPojo, matching the Parcel constructor that only calls
     * super.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
