/*
 * Collects the colors used by the extended form header, together with the logo URL. Loader
 * resolves each color from a theme attribute against the given header view, so the values follow
 * that view's theme rather than the application default. The light and dark variants of the
 * branded font and link colors are all resolved up front, leaving it to callers to pick one.
 */
package com.cytefen.android.forms.definition

import android.view.View
import androidx.annotation.ColorInt
import com.google.android.material.color.MaterialColors
import com.cytefen.android.forms.R

class FormDefinitionResources(
    val brandedHeaderFontColorLight: Int,
    val brandedHeaderFontColorDark: Int,
    val plainHeaderFontColor: Int,
    val plainHeaderSubtitleFontColor: Int,
    val headerLinkColorLight: Int,
    val headerLinkColorDark: Int,
    val plainHeaderBackgroundColor: Int,
    val logoUrl: String?
) {
    companion object Loader {
        /**
         * MaterialColors.getColor throws IllegalArgumentException when the view's theme does not
         * define the attribute, so every attribute read here must be set in the theme in use.
         */
        fun load(headerView: View, logoImageUrl: String?): FormDefinitionResources {
            @ColorInt val headerFontColorBrandLight = MaterialColors.getColor(headerView, R.attr.native_forms_extended_header_font_color_branded_light)
            @ColorInt val headerFontColorBrandDark = MaterialColors.getColor(headerView, R.attr.native_forms_extended_header_font_color_branded_dark)
            @ColorInt val headerFontColorPlain = MaterialColors.getColor(headerView, R.attr.native_forms_extended_header_font_color_plain)
            @ColorInt val headerSubtitleFontColorPlain = MaterialColors.getColor(headerView, R.attr.native_forms_extended_header_subtitle_font_color_plain)
            @ColorInt val headerBackgroundColorPlain = MaterialColors.getColor(headerView, R.attr.native_forms_extended_header_bg_plain)
            @ColorInt val headerLinkColorLight = MaterialColors.getColor(headerView, R.attr.native_forms_extended_header_link_color_light)
            @ColorInt val headerLinkColorDark = MaterialColors.getColor(headerView, R.attr.native_forms_extended_header_link_color_dark)

            // The constructor lists the link colors before the plain background color, so the
            // arguments follow that order rather than the order the colors were read.
            return FormDefinitionResources(
                headerFontColorBrandLight,
                headerFontColorBrandDark,
                headerFontColorPlain,
                headerSubtitleFontColorPlain,
                headerLinkColorLight,
                headerLinkColorDark,
                headerBackgroundColorPlain,
                logoImageUrl
            )
        }
    }
}
