/*
 * Base for ad loaders that gathers Dp3FillItem error records for one load and flushes them to
 * TadPing. Every item carries the loader's channel and loadId, and reportDp3 records and clears
 * the list. onPageShown is a no-op hook that subclasses such as SplashAdLoader override.
 */
package com.tencent.tads.data;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.report.Dp3FillItem;
import com.tencent.tads.report.TadPing;
import com.tencent.tads.utility.TadUtil;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class TadLoader {

    public String channel;
    private ArrayList<Dp3FillItem> dp3FillItems;
    /**
     * A new UUID for each loader, tying all error items from one load together.
     */
    public String loadId = TadUtil.getUUID();

    /**
     * Null items are ignored; the list is created on first use.
     */
    public void addDp3Item(Dp3FillItem dp3FillItem) {
        if (dp3FillItem != null) {
            SLog.d("addDp3Item:" + dp3FillItem);
            if (this.dp3FillItems == null) {
                this.dp3FillItems = new ArrayList<>();
            }
            this.dp3FillItems.add(dp3FillItem);
        }
    }

    /**
     * Unknown fields are passed as empty strings; the overload below also fills in the order id.
     */
    public void addErrorCode(int playType, int errorCode) {
        addDp3Item(new Dp3FillItem(playType, this.channel, "", "", this.loadId, "", errorCode));
    }

    public void addErrorCode(int playType, int errorCode, String oid) {
        addDp3Item(new Dp3FillItem(playType, this.channel, "", "", this.loadId, oid, errorCode));
    }

    public void onPageShown() {
    }

    /**
     * The list is cleared after recording, so a second call sends only items added since.
     */
    public void reportDp3() {
        if (!TadUtil.isEmpty(this.dp3FillItems)) {
            Iterator<Dp3FillItem> iterator = this.dp3FillItems.iterator();
            while (iterator.hasNext()) {
                TadPing.recordDp3FillItem(iterator.next());
            }
            this.dp3FillItems.clear();
        }
    }
}
