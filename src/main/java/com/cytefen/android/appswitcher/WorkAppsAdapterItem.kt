/*
 * Immutable row data for AppsGridAdapter; only appId and appType are non-null.
 */
package com.cytefen.android.appswitcher

import com.cytefen.android.apiclientprovider.dto.WorkAppData

data class WorkAppsAdapterItem(
  val appId: String,
  val name: String?,
  val appLogo: String?,
  val appImage: String?,
  val brandColor: Int?,
  val appOwnerEmail: String?,
  val appOwnerFirstName: String?,
  val appOwnerLastName: String?,
  val appType: WorkAppData.AppType
)
