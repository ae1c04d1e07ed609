/*
 * Describes one onboarding template: toolbar, title and description strings, a metrics label, a
 * single drawable or an image array, the template id, and a set flag. Unused image fields and the
 * id default to 0.
 */
package com.cytefen.android.activity.onboarding

import androidx.annotation.ArrayRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.cytefen.android.metrics.Label

data class TemplateInfo(
    @StringRes val toolbarTitleResId: Int,
    @StringRes val titleResId: Int,
    @StringRes val descriptionResId: Int,
    val label: Label,
    @DrawableRes val imageResId: Int = 0,
    @ArrayRes val imagesResId: Int = 0,
    val templateId: Long = 0L,
    val set: Boolean = false
)
