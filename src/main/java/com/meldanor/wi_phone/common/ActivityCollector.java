/*
 * Keeps a static list of live activities so the whole app can be closed at once; CommonActivity
 * adds itself in onCreate and removes itself in onDestroy.
 */
package com.meldanor.wi_phone.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动的界面集合，退出时一并关闭
 */
public class ActivityCollector {
    private static final List<Activity> sActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        sActivities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    public static boolean hasLife() {
        return !sActivities.isEmpty();
    }

    public static void finishAll() {
        // Loops over a copy, so removals from the real list cannot disturb the loop.
        for (Activity activity : new ArrayList<>(sActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared at once, so hasLife returns false even before the finished activities reach
        // onDestroy.
        sActivities.clear();
    }
}
