/*
 * Maps a bitmask of reporter IDs to the reporter plugins registered once in the static block, with
 * DefaultReporter under ID 1 and SecondaryReporter under ID 2.
 */
package com.tencent.gcloud.httpdns.base.report;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 日志上报插件的注册管理类
 */
final class ReporterRegistry {
    private static final SparseArray<IReporter> reporters;
    private static final int[] reporterIds;

    static {
        reporterIds = new int[] {
                1,
                2
        };
        //-- 将插件进行注册
        reporters = new SparseArray<>(2);
        reporters.put(1, new DefaultReporter());
        reporters.put(2, new SecondaryReporter());
    }

    /**
     * getReporters
     *
     * @param reporterId    上报插件ID的位掩码
     */
    public static List<IReporter> getReporters(int reporterId) {
        List<IReporter> list = null;
        for (int id : reporterIds) {
            // Each ID is one bit, so a mask of 3 yields both reporters in ID order, 2 yields only
            // the second, and 0 yields an empty list.
            if ((reporterId & id) != 0) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(reporters.get(id));
            }
        }
        return list == null ? Collections.<IReporter>emptyList() : list;
    }
}
