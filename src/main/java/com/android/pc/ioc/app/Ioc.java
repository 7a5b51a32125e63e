package com.android.pc.ioc.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.pc.ioc.db.sqlite.IocDb;
import com.android.pc.util.Handler_Inject;

/**
 * Process-wide entry of the library: the application, a logger, the database, and the injection of
 * every Activity as it is created.
 */
public class Ioc {

    private static final Ioc IOC = new Ioc();

    private final IocLogger logger = new IocLogger();
    private Application application;
    private IocDb db;

    public static Ioc getIoc() {
        return IOC;
    }

    /** Call from Application.onCreate; it touches nothing of the application but its callbacks. */
    public synchronized void init(Application app) {
        application = app;
        db = new IocDb(app);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Runs inside Activity.onCreate, so the layout and views are ready when it returns.
                Handler_Inject.injectActivity(activity);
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

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public Application getApplication() {
        return application;
    }

    public IocLogger getLogger() {
        return logger;
    }

    public synchronized IocDb getDb() {
        return db;
    }
}
