/*
 * Parses comma-separated request strings for one ad location into parallel arrays (orders,
 * sequence positions, per-order server data, uoids, indexes) plus nested effect-time groups, and
 * carries them across processes through Parcelable or Java serialization. The constructors run the
 * parsers in a fixed order because the server-data parser sizes its result from the order array
 * parsed just before it. loc, reqId, uoids and indexes are filled later through setters. The
 * isValid methods then check that the separately built arrays line up one-to-one before callers
 * index them together.
 */
package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.service.AppTadConfig;
import com.tencent.tads.utility.TadUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TadLocItem implements Parcelable, Serializable {

    /**
     * createFromParcel delegates to the Parcel constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Creator<TadLocItem> CREATOR = new Creator<TadLocItem>() {
        @Override
        public TadLocItem createFromParcel(Parcel source) {
            return new TadLocItem(source);
        }

        @Override
        public TadLocItem[] newArray(int size) {
            return new TadLocItem[size];
        }
    };

    private static final long serialVersionUID = -3722108114002442434L;
    private static final String TAG = "TadLocItem";
    /**
     * Filled only by setIndex or the Parcel constructor, so it stays null until one of them runs.
     */
    private int[] indexArray;
    private String loc;
    private String reqId;
    /**
     * Once set it has the same length as orderArray; slots with no matching input stay null, and
     * getServerData turns them into an empty string.
     */
    private String[] serverDataArray;
    private String[] orderArray;
    private String[] uoidArray;
    /**
     * Holds strictly increasing values above 1 built by setSeq; it stays null when the input
     * yields none.
     */
    private int[] seqArray;
    private String firstPlayUoid;
    private String firstPlayServerData;

    /**
     * 生效时间：外层按";"分组，每组内是","分隔的时间
     */
    private List<List<String>> effectTimeArrayList;

    /**
     * setOids must run before setServerData, because the latter returns early while orderArray is
     * still null.
     */
    public TadLocItem(String reqOrder, String reqSeq, String timeLife, String firstPlayUoid,
                      String firstPlayServerData, String effectTimeInfo) {

        setOids(reqOrder);
        setSeq(reqSeq);
        setServerData(timeLife);

        setFirstPlayUoid(firstPlayUoid);
        setFirstPlayServerData(firstPlayServerData);
        setEffectTimes(effectTimeInfo);
    }

    /**
     * With this constructor the first-play fields and effectTimeArrayList stay null, so
     * getEffectTimeArrayList returns null for such items.
     */
    public TadLocItem(String reqOrder, String reqSeq, String timeLife) {

        setOids(reqOrder);
        setSeq(reqSeq);
        setServerData(timeLife);
    }

    /**
     * Reads in the same order writeToParcel writes, and reads the effect-time list with the class
     * loader supplied by AppTadConfig.
     */
    protected TadLocItem(Parcel in) {
        this.orderArray = in.createStringArray();
        this.uoidArray = in.createStringArray();
        this.seqArray = in.createIntArray();
        this.indexArray = in.createIntArray();
        this.serverDataArray = in.createStringArray();
        this.loc = in.readString();
        this.reqId = in.readString();
        this.firstPlayUoid = in.readString();
        this.firstPlayServerData = in.readString();
        this.effectTimeArrayList = in.readArrayList(AppTadConfig.getInstance().getCurrentClassLoader());
    }

    /**
     * 设置effectTimeArrayList
     *
     * @param effectTimes effectTime是";"隔开的，分号内部是","
     */
    private void setEffectTimes(String effectTimes) {
        SLog.d(TAG, "setEffectTimes, effectTimes: " + effectTimes);
        // A null or empty input leaves effectTimeArrayList null instead of an empty list.
        if (!TextUtils.isEmpty(effectTimes)) {
            List<List<String>> temp = new ArrayList<List<String>>();
            // The -1 limit keeps empty groups, including a trailing one, so "a,b;;c;" gives [[a,
            // b], [], [c], []].
            String[] split = effectTimes.split(";", -1);
            if (!TadUtil.isEmpty(split)) {
                for (String subSplit : split) {
                    List<String> ll = new ArrayList<String>();
                    if (!TextUtils.isEmpty(subSplit)) {
                        String[] secondSplit = subSplit.split(",");
                        if (!TadUtil.isEmpty(secondSplit)) {
                            for (String ss : secondSplit) {
                                if (!TextUtils.isEmpty(ss)) {
                                    ll.add(ss);
                                }
                            }
                        }
                    }
                    // Added even when empty so each group keeps its position from the input.
                    temp.add(ll);
                }
            }
            effectTimeArrayList = temp;
        }
    }

    /**
     * 设置orderArray，由","分隔的字符串拆分，去掉空项
     */
    private void setOids(String reqOrder) {
        if (!TextUtils.isEmpty(reqOrder)) {
            // Empty items between commas are dropped, and the array is rebuilt only when something
            // was removed: "11,,22" becomes [11, 22]. String.split already drops trailing empties.
            String[] orders = reqOrder.split(",");
            if (!TadUtil.isEmpty(orders)) {
                List<String> list = new ArrayList<String>(orders.length);
                for (String str : orders) {
                    if (!TextUtils.isEmpty(str)) {
                        list.add(str);
                    }
                }
                if (list.size() < orders.length) {
                    orders = list.toArray(new String[0]);
                }
            }
            // An empty reqOrder leaves orderArray null, which makes isValidStream and isValidUoid
            // false and setServerData a no-op.
            orderArray = orders;
        }
    }

    /**
     * 设置seqArray，只保留严格递增且大于1的整数
     */
    private void setSeq(String reqSeq) {
        if (!TextUtils.isEmpty(reqSeq)) {
            String[] seqs = reqSeq.split(",");
            if (seqs != null && seqs.length != 0) {
                int[] seqArr = new int[seqs.length];
                // j is the last accepted value, starting at 1, so each kept number must exceed
                // both 1 and its predecessor: "2, 5,3,0,9" keeps [2, 5, 9] and max ends at 3.
                int j = 1;
                int max = 0;
                for (String seq : seqs) {
                    if (seq != null) {
                        // Trimming first lets spaces around numbers pass the numeric check.
                        seq = seq.trim();
                    }
                    // 必须是整数，才可以
                    if (TadUtil.isNumeric(seq)) {
                        int seqInt = Integer.parseInt(seq);
                        if (seqInt > j) {
                            seqArr[max] = seqInt;
                            max++;
                            j = seqInt;
                        }
                    }
                }
                if (max != 0) {
                    // The scratch array is used as is only when every item was kept; otherwise its
                    // first max entries are copied. If nothing was kept, seqArray stays null.
                    if (max == seqs.length) {
                        seqArray = seqArr;
                    } else {
                        int[] arr2 = new int[max];
                        System.arraycopy(seqArr, 0, arr2, 0, max);
                        seqArray = arr2;
                    }
                }
            }
        }
    }

    /**
     * 设置 serverDataArray，长度与orderArray一致，多余的截掉，不足的留空
     */
    private void setServerData(String timeLife) {
        // Depends on orderArray already being parsed; with no orders or no input the array stays
        // null.
        if (TadUtil.isEmpty(orderArray) || TextUtils.isEmpty(timeLife)) {
            return;
        }
        String[] result = new String[orderArray.length];
        String[] serverData = timeLife.split(",");
        // With 3 orders, "a,b" gives [a, b, null], "a,b,c,d" gives [a, b, c], and exactly three
        // items use the split array directly.
        if (serverData.length < result.length) {
            System.arraycopy(serverData, 0, result, 0, serverData.length);
        } else if (serverData.length > result.length) {
            System.arraycopy(serverData, 0, result, 0, result.length);
        } else {
            result = serverData;
        }
        serverDataArray = result;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(loc).append(",").append(reqId);
        sb.append(",rot:").append(Arrays.toString(orderArray));
        sb.append(",seq:").append(Arrays.toString(seqArray));
        sb.append(",ser:").append(Arrays.toString(serverDataArray));
        sb.append(",firstPlayUoid:").append(firstPlayUoid);
        sb.append(",firstPlayServerData:").append(firstPlayServerData);
        sb.append(",effectTimeArrayList:").append(effectTimeArrayList);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<List<String>> getEffectTimeArrayList() {
        return effectTimeArrayList;
    }

    public String getFirstPlayServerData() {
        return firstPlayServerData;
    }

    public String getFirstPlayUoid() {
        return firstPlayUoid;
    }

    public int[] getIndexArray() {
        return indexArray;
    }

    public String getLoc() {
        return loc;
    }

    public String[] getOrderArray() {
        return orderArray;
    }

    public String getReqId() {
        return reqId;
    }

    public int[] getSeqArray() {
        return seqArray;
    }

    public String getServerData(int i) {
        // Returns "" for a missing array, an index at or beyond its length, or a null or empty
        // slot, so these cases give a non-null string.
        if (serverDataArray == null || i >= serverDataArray.length || TextUtils.isEmpty(serverDataArray[i])) {
            return "";
        }
        return serverDataArray[i];
    }

    public String[] getUoidArray() {
        return uoidArray;
    }

    public boolean isValidIndex() {
        // isValidStream runs first, so seqArray is known to be non-null when its length is read.
        return isValidStream() && indexArray != null && indexArray.length == seqArray.length;
    }

    /**
     * 判断orderArray 和 seqArray是否都存在且长度一致
     */
    public boolean isValidStream() {
        return orderArray != null && seqArray != null && orderArray.length == seqArray.length;
    }

    public boolean isValidUoid() {
        return orderArray != null && uoidArray != null && orderArray.length == uoidArray.length;
    }

    public void setFirstPlayServerData(String firstPlayServerData) {
        this.firstPlayServerData = firstPlayServerData;
    }

    public void setFirstPlayUoid(String firstPlayUoid) {
        this.firstPlayUoid = firstPlayUoid;
    }

    /**
     * Keeps strictly increasing positive integers after trimming: "3, 1,5,5,7" gives [3, 5, 7].
     * Unlike setSeq, an input with no usable number still assigns an empty array rather than
     * leaving null.
     */
    public void setIndex(String result) {
        if (!TextUtils.isEmpty(result)) {
            String[] indexs = result.split(",");
            if (!TadUtil.isEmpty(indexs)) {
                List<Integer> list = new ArrayList<Integer>();
                int i = 0;
                for (String index : indexs) {
                    if (!TextUtils.isEmpty(index)) {
                        index = index.trim();
                    } else {
                        continue;
                    }
                    if (TadUtil.isNumeric(index)) {
                        // 只保留严格递增的值
                        int j = Integer.parseInt(index);
                        if (j > i) {
                            list.add(j);
                            i = j;
                        }
                    }
                }
                indexArray = new int[list.size()];

                for (int k = 0; k < indexArray.length; k++) {
                    indexArray[k] = list.get(k);
                }
            }
        }
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public void setUoidArray(String uoids) {
        if (!TextUtils.isEmpty(uoids)) {
            // Cleared first, then replaced by the filtered array; empty ids are dropped as in
            // setOids before isValidUoid compares lengths with orderArray.
            uoidArray = null;
            String[] uoids0 = uoids.split(",");
            if (!TadUtil.isEmpty(uoids0)) {
                List<String> list = new ArrayList<String>(uoids0.length);
                for (String uoid : uoids0) {
                    if (!TextUtils.isEmpty(uoid)) {
                        list.add(uoid);
                    }
                }
                if (list.size() < uoids0.length) {
                    uoids0 = list.toArray(new String[0]);
                }
            }
            uoidArray = uoids0;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(loc).append(",").append(reqId);
        sb.append(",rot:").append(Arrays.toString(orderArray));
        sb.append(",seq:").append(Arrays.toString(seqArray));
        sb.append(",ser:").append(Arrays.toString(serverDataArray));
        sb.append(",firstPlayUoid:").append(firstPlayUoid);
        sb.append(",firstPlayServerData:").append(firstPlayServerData);
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout; a new field must be added at the same position
        // here and in the Parcel constructor.
        dest.writeStringArray(this.orderArray);
        dest.writeStringArray(this.uoidArray);
        dest.writeIntArray(this.seqArray);
        dest.writeIntArray(this.indexArray);
        dest.writeStringArray(this.serverDataArray);
        dest.writeString(this.loc);
        dest.writeString(this.reqId);
        dest.writeString(this.firstPlayUoid);
        dest.writeString(this.firstPlayServerData);
        dest.writeList(this.effectTimeArrayList);
    }
}
