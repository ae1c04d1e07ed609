/*
 * Exposes a SoftwareVersion computed once at construction from the platform version code via
 * SoftwareVersion.fromPacked.
 */
package com.cytefen.mobileshared.version

internal class AppVersionInfoImpl(
    platformVersion: PlatformVersion,
) : AppVersionInfo {

    override val softwareVersion: SoftwareVersion = SoftwareVersion.fromPacked(
        platformVersion.versionCode,
    )
}
