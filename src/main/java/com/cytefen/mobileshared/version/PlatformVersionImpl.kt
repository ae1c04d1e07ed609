/*
 * Holds a fixed version code passed at construction to satisfy PlatformVersion.
 */
package com.cytefen.mobileshared.version

internal class PlatformVersionImpl(
    override val versionCode: Int,
) : PlatformVersion
