/*
 * Bundles a work app's manifest, page, persona and preview flag into one Parcelable so it can
 * travel in a Bundle or Intent.
 */
package com.cytefen.android.home.search

import android.os.Parcelable
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import kotlinx.parcelize.Parcelize

@Parcelize
data class WorkAppScopeArgument(
    val manifest: WorkAppData.Manifest,
    val page: WorkAppData.Page,
    val persona: WorkAppData.Persona,
    val preview: Boolean
): Parcelable
