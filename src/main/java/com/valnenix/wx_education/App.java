package com.valnenix.wx_education;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's open activities so that they can all be finished at once.
 */
public class App extends Application {
    private final List<Activity> activities = new LinkedList<>();

    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeALLActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
