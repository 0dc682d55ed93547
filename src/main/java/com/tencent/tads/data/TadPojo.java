/*
 * Abstract base for ad data objects that can travel both as an Android Parcel and through Java
 * serialization. Only oid, cid, uoid, pvType, seq and position cross either boundary; every
 * transient field is per-process state and arrives reset after serialization. The parcel
 * constructor reads the same six values in the same order that writeToParcel writes them. pvType
 * is resolved lazily from the global TadConfig the first time it is read.
 */
package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.tads.manager.TadConfig;

import java.io.Serializable;

/**
 * 广告数据的父类，定义一些共用的字段和操作
 * @see Serializable 定义之间能序列化
 */
public abstract class TadPojo implements Parcelable, Serializable {
    /**
     * 逻辑位置索引标识
     */
    public transient int loid;

    /**
     * 该广告是否曝光，如果为true表示有效曝光
     */
    public transient boolean isExposured;

    /**
     * 是否已经插入过逻辑打底广告
     */
    public transient boolean isInserted;

    /**
     * 该广告是否pv，如果为true表示有效pv
     */
    public transient boolean isPv;

    /**
     * 扩展操作方式
     */
    public transient int expAction;

    /**
     * Values for expAction; the field's default of 0 matches EXP_ACTION_DEF.
     */
    public static final int EXP_ACTION_DEF = 0;
    public static final int EXP_ACTION_PULLUP = 1;

    /**
     * 对应广告中的order_id
     */
    public String oid;

    /**
     * 对应广告中的crid
     */
    public String cid;

    /**
     * 对应广告中的creative_id
     */
    public String uoid;

    public int position;

    public transient String channel;
    public transient String requestId;

    // 流管返回的serverData，如果有的话
    public transient String serverData;
    public transient String loadId;
    /**
     * Java deserialization skips this initializer, so a deserialized object has index 0, not 1.
     */
    public transient int index = 1;
    public transient String loc;

    /**
     * 广告的播放位置（前、中、后）
     */
    protected int pvType = -1;

    public int seq = 2;

    public int describeContents(){
        return 0;
    }

    public TadPojo() {
    }

    /**
     * Read order must match writeToParcel exactly, or every later value is read from the wrong
     * slot.
     */
    protected TadPojo(Parcel source) {
        this.oid = source.readString();
        this.cid = source.readString();
        this.uoid = source.readString();
        this.pvType = source.readInt();
        this.seq = source.readInt();
        this.position = source.readInt();
    }

    public int getPvType() {
        // -1 means unset; the first read copies the current global value and caches it, so later
        // config changes are not seen by this object.
        if (pvType == -1) {
            pvType = TadConfig.getInstance().getPvType();
        }
        return pvType;
    }

    public void setPvType(int pvType) {
        this.pvType = pvType;
    }

    @Override
    public String toString() {
        // Fields are joined in parcel order, with nulls printed as "null", e.g. "o1,c1,u1,-1,2,0".
        StringBuilder sb = new StringBuilder();
        sb.append(oid).append(",");
        sb.append(cid).append(",");
        sb.append(uoid).append(",");
        sb.append(pvType).append(",");
        sb.append(seq).append(",");
        sb.append(position);
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(oid);
        dest.writeString(cid);
        dest.writeString(uoid);
        dest.writeInt(pvType);
        dest.writeInt(seq);
        dest.writeInt(position);
    }
}
