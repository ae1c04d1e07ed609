package com.cytefen.mobileshared.version

/**
 * Provides version information to construct a software version instance.
 */
interface PlatformVersion {

    /**
     * The general "major" version of the application. Incremented not counting build numbers.
     * Can be shared between platforms.
     *
     * Examples: 100, 210, 350
     */
    val versionCode: Int
}
