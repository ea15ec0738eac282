package com.example.dwd.myapplication;

/**
 * App的编译配置。
 */
public final class AppBuildConfig {

    /**
     * Whether or not this is a debug build.
     */
    public static final boolean DEBUG = false;

    /**
     * 应用Id
     */
    public static final String APPLICATION_ID = "com.norvetra.download";

    /**
     * The build type identifier.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * The Flavor this build targeted.
     */
    public static final String FLAVOR = "";

    /**
     * The app version code.
     */
    public static final int VERSION_CODE = 40000;

    /**
     * The app version name.
     */
    public static final String VERSION_NAME = "4.0.0";

    /**
     * Minimum version code.
     */
    public static final int MIN_VERSION_CODE = 40000;

    /**
     * 是否是上应用商店的版本.
     */
    public static final Boolean STORE_MODE = false;
}
