package com.cytefen.mobileshared

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import co.touchlab.kermit.platformLogWriter

/**
 * Configures the Kermit global instance for logging.
 *
 * @param release whether the app was compiled for release;
 * logging should be disabled for release code
 */
public fun configureMobileSharedLogging(
    release: Boolean
) {
    if (!release) {
        // Verbose lets every message through in debug builds.
        Logger.setMinSeverity(Severity.Verbose)
        Logger.setTag("MobileShared")
        Logger.setLogWriters(platformLogWriter())
    } else {
        // With no writers, log calls produce no output.
        Logger.setLogWriters(listOf())
    }
}
