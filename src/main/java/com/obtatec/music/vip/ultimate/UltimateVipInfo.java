/*
 * Builds a VIP info object by copying a user's VIP start and end times and space total, together
 * with a supplied display name and icon URL.
 */
package com.obtatec.music.vip.ultimate;

import com.obtatec.music.vip.MusicVipInfo;
import com.ixderex.music.model.User;

public class UltimateVipInfo extends MusicVipInfo {


    public UltimateVipInfo() {
    }

    /**
     * Returns a new instance on each call; info must be non-null because its getters are called
     * directly.
     */
    public static UltimateVipInfo create(User info, String name, String iconUrl) {
        UltimateVipInfo vipInfo = new UltimateVipInfo();
        vipInfo.startTime = info.getVipStartTime();//vip开始时间
        vipInfo.endTime = info.getVipEndTime();//vip结束时间
        vipInfo.monthlyLimitCount = info.getSpaceTotal();//vip下载数
        vipInfo.name = name;//Vip账号的账号
        vipInfo.iconUrl = iconUrl;//Vip账号的头像
        return vipInfo;
    }
}
