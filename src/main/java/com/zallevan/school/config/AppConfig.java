package com.zallevan.school.config;

import com.zallevan.library.app.config.BaseAppConfig;

/**
 * The app's settings: the library's BaseAppConfig (DEBUG and the others), set by ConfigLoader.
 */
public class AppConfig extends BaseAppConfig {
}
