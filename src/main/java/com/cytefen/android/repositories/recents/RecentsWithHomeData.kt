/*
 * Pairs a recents database item with its optional home database item.
 */
package com.cytefen.android.repositories.recents

import com.cytefen.android.repositories.home.HomeDatabaseItem

data class RecentsWithHomeData(val recentsData : RecentsDatabaseItem, val homeData : HomeDatabaseItem?)
