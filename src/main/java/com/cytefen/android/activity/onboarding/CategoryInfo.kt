/*
 * Groups the string and array resources of one onboarding category with the list of templates
 * offered in it.
 */
package com.cytefen.android.activity.onboarding

import androidx.annotation.ArrayRes
import androidx.annotation.StringRes

data class CategoryInfo(
    @StringRes val toolbarTitleResId: Int,
    @StringRes val titleResId: Int,
    @StringRes val descriptionResId: Int,
    @ArrayRes val imagesResId: Int,
    @ArrayRes val stringsResId: Int,
    val templateInfos: List<TemplateInfo>
)
