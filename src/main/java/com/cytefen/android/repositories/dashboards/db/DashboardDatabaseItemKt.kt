/*
 * Builds a database item from a Dashboard, copying its id and name alongside the object itself.
 */
@file:JvmName("DashboardDatabaseItemKt")

package com.cytefen.android.repositories.dashboards.db

import com.cytefen.android.apiclientprovider.dto.dashboard.Dashboard

fun Dashboard.toDatabaseItem(lastModified: Long) =
    DashboardDatabaseItem(id, name, this, lastModified)
