package com.seltenia.javamailapi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "com.seltenia.javamailapi";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "2.1";
}
