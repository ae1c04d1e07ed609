package com.cytefen.android.repositories.dashboards

import java.util.concurrent.TimeUnit

/**
 * Cache dashboard for an hour so that it is accessible while offline.
 */
internal val OFFLINE_DASHBOARDS_TIMEOUT_MILLIS: Long = TimeUnit.HOURS.toMillis(1)
