/*
 * Stand-in for the ij ad helper library (com.ij.gdt), written from this project's calls.
 */
package com.ij.gdt.util;

import com.qq.e.ads.nativ.NativeADDataRef;

public class TsUtil {
    /** A readable line for an ad's app status (GDT codes: 0 not installed, 1 installed, 2 update, 4 downloading, 8 downloaded, 16 failed). */
    public static String getNativeADSts(NativeADDataRef ad) {
        if (!ad.isAPP()) {
            return ad.getTitle() + ": 浏览";
        }
        switch (ad.getAPPStatus()) {
            case 0:
                return ad.getTitle() + ": 下载";
            case 1:
                return ad.getTitle() + ": 启动";
            case 2:
                return ad.getTitle() + ": 更新";
            case 4:
                return ad.getTitle() + ": 下载中";
            case 8:
                return ad.getTitle() + ": 安装";
            case 16:
                return ad.getTitle() + ": 下载失败，重新下载";
            default:
                return ad.getTitle() + ": 查看详情";
        }
    }
}
