/*
 * Stand-in for the Analytics SDK v3 tracker, which no registry serves. It keeps the screens and
 * events it is given in memory and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EasyTracker {
    private static EasyTracker sInstance;

    /** Started screens, and the events sent, in order. */
    public final List<String> activities = new ArrayList<String>();
    public final List<Map<String, String>> events = new ArrayList<Map<String, String>>();

    /**
     * The context is ignored here, whereas the real EasyTracker reads its settings from the app's
     * resources.
     */
    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        activities.add(activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        activities.remove(activity.getClass().getName());
    }

    public void send(Map<String, String> params) {
        events.add(params);
    }
}
