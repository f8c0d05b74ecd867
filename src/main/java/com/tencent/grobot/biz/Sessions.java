/*
 * Keeps a process-wide registry of sessions keyed by path id, backed by one lazily created
 * singleton map, and picks the business implementation that matches each session type. put, get
 * and remove all work on that same map. get returns null for unknown ids, and put replaces any
 * session already stored under an id.
 */
package com.tencent.grobot.biz;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.grobot.biz.gcloud.GCloudBusiness;
import com.tencent.grobot.biz.gcloud.GCloudSession;
import com.tencent.grobot.biz.other.OtherBusiness;
import com.tencent.grobot.biz.other.OtherSession;
import com.tencent.grobot.biz.xy.XYBusiness;
import com.tencent.grobot.biz.xy.XYSession;

import java.util.HashMap;
import java.util.Map;

public class Sessions {
    public static final String CURRENT_SESSION = "current_session";

    private final Map<String, Session> maps = new HashMap<>();

    @Nullable
    public static Session get(@NonNull String pathId) {
        return Holder.INSTANCE.maps.get(pathId);
    }

    /**
     * OtherSession and XYSession get their own business types; any other session is cast to
     * GCloudSession, so a different subclass throws ClassCastException.
     */
    public static SessionBusiness newBusiness(@NonNull Session session) {
        if (session instanceof OtherSession) {
            return new OtherBusiness((OtherSession) session);
        } else if (session instanceof XYSession) {
            return new XYBusiness((XYSession) session);
        } else {
            return new GCloudBusiness((GCloudSession) session);
        }
    }

    public static void put(@NonNull String pathId, @NonNull Session session) {
        Holder.INSTANCE.maps.put(pathId, session);
    }

    public static void remove(@NonNull String pathId) {
        Holder.INSTANCE.maps.remove(pathId);
    }

    // 持有类
    private static final class Holder {
        /**
         * Created when Holder is first used, on the first get, put or remove; class initialization
         * makes it a single instance.
         */
        static final Sessions INSTANCE = new Sessions();
    }

    // 单例
    private Sessions() {
    }
}
