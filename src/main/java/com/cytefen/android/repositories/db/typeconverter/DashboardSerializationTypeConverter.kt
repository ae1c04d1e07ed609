/*
 * Turns a Dashboard into JSON text and back by delegating to MoshiSerializationAdapter, with the
 * Dashboard class as the target type.
 */
package com.cytefen.android.repositories.db.typeconverter

import com.cytefen.android.apiclientprovider.dto.dashboard.Dashboard

class DashboardSerializationTypeConverter(private val moshiSerializationAdapter: MoshiSerializationAdapter) {

    fun fromJson(json: String) = moshiSerializationAdapter.fromJson(json, Dashboard::class)

    fun toJson(obj: Dashboard) = moshiSerializationAdapter.toJson(obj, Dashboard::class)
}
