/*
 * View-mode codes where the metric and shortcut sets reuse 1 and 2 with swapped meanings.
 */
@file:JvmName("ViewModeKt")

package com.cytefen.android.apiclientprovider.dto.dashboard.content

const val METRIC_VIEW_MODE_CENTER = 1
const val DEFAULT_VIEW_MODE = METRIC_VIEW_MODE_CENTER
const val METRIC_VIEW_MODE_LEFT_ALIGNED = 2
const val SHORTCUT_VIEW_MODE_CENTER = 2
const val SHORTCUT_VIEW_MODE_LEFT_ALIGNED = 1
