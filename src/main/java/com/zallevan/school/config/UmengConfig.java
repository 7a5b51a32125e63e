package com.zallevan.school.config;

/**
 * Base of the Umeng social configuration (AuthManager), which holds the platform keys itself.
 */
public class UmengConfig {
}
