package com.zallevan.school.config;

import com.zallevan.library.app.config.BaseAppConfig;
import com.zallevan.school.BuildConfig;

/**
 * Sets the app-wide settings once, when the main process starts (App.onCreate).
 */
public class ConfigLoader {

    public static void initConfig() {
        // Debug logging follows the build type.
        BaseAppConfig.DEBUG = BuildConfig.DEBUG;
    }
}
