/*
 * Keeps a process-wide list of weak references to pushed activities, so finishAll can finish every
 * one still alive without keeping any of them from being garbage collected.
 */
package com.tencent.slugsdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class ActivityManager {
    /**
     * The holder class delays creating the shared instance until getInstance first runs, and class
     * initialization makes that creation happen once.
     */
    private static class ActivityManagerHolder {
        private static ActivityManager INSTANCE = new ActivityManager();

        private ActivityManagerHolder() {

        }
    }

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.INSTANCE;
    }

    private List<WeakReference<Activity>> referenceList;

    public ActivityManager() {
        referenceList = new LinkedList<>();
    }

    /**
     * Entries are never removed, so references whose activity has been collected stay in the list
     * and are skipped here.
     */
    public void finishAll() {
        for (WeakReference<Activity> activityRef : referenceList) {
            if (activityRef == null) {
                continue;
            }

            final Activity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void pushActivity(Activity activity) {
        referenceList.add(new WeakReference<>(activity));
    }
}
