/*
 * Registers itself for the application's activity lifecycle callbacks. It keeps a list of the
 * activities created and not yet destroyed since registration. makeActivityOnlyOne scans that list
 * and finishes every running instance of one class. getInstance ties the keeper to
 * BaseApplication's current instance.
 */
package com.torrelin.baselib;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torrelin.baselib.listener.SimpleResultListener;
import com.valdelix.baselibrary.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks live activities (from the first getInstance() on) so one screen can be kept single.
 */
public class ActivityKeeper implements Application.ActivityLifecycleCallbacks {
    private static ActivityKeeper instance;
    private final Application application;
    /**
     * Holds only activities created after this keeper registered; earlier ones are never seen.
     */
    private final List<Activity> activities = new ArrayList<>();

    private ActivityKeeper(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public static synchronized ActivityKeeper getInstance() {
        Application app = BaseApplication.getInstance();
        // A different application instance gets a fresh keeper with an empty list. The old keeper
        // stays registered with its own application.
        if (instance == null || instance.application != app) {
            instance = new ActivityKeeper(app);
        }
        return instance;
    }

    /** Finishes every live instance of cls, then reports whether one was closed. */
    public void makeActivityOnlyOne(Class<?> cls, SimpleResultListener<Boolean> listener) {
        boolean closed = false;
        // Loops over a copy, so removals by onActivityDestroyed cannot disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            // Matches the exact class only, not subclasses. An activity that is already finishing
            // is skipped and does not count as closed.
            if (activity.getClass() == cls && !activity.isFinishing()) {
                activity.finish();
                closed = true;
            }
        }
        // Called on the caller's thread before returning, with false when no instance was running.
        listener.onResult(closed);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
