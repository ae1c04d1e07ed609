/*
 * Builds a bundle of header colours and an optional logo bitmap for a form screen. The colours
 * come from app resources, and the logo is downloaded from a URL and scaled down to fit.
 * `Loader.load` is the only way in: it reads all five colours and then calls `loadLogo`, which
 * opens a network stream on the calling thread and blocks until it finishes. Any download, decode
 * or memory failure is reported to metrics, and the result then simply has no logo.
 */
package com.cytefen.android.activity.form

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.cytefen.android.AppController
import com.cytefen.android.R
import java.io.IOException
import java.net.URL

class FormViewModelResources(
    val brandedHeaderFontColorLight: Int,
    val brandedHeaderFontColorDark: Int,
    val plainHeaderFontColor: Int,
    val plainHeaderSubtitleFontColor: Int,
    val plainHeaderBackgroundColor: Int,
    val logoImage: Bitmap?
) {
    companion object Loader {
        /**
         * Colours are read with a null theme, so theme attributes do not affect these values.
         */
        fun load(resources: Resources, logoImageUrl: String?): FormViewModelResources {
            return FormViewModelResources(
                brandedHeaderFontColorLight = resources.getColor(R.color.native_forms_extended_header_font_color_branded_light, null),
                brandedHeaderFontColorDark = resources.getColor(R.color.native_forms_extended_header_font_color_branded_dark, null),
                plainHeaderFontColor = resources.getColor(R.color.native_forms_extended_header_font_color_plain, null),
                plainHeaderSubtitleFontColor = resources.getColor(R.color.native_forms_extended_header_subtitle_font_color_plain, null),
                plainHeaderBackgroundColor = resources.getColor(R.color.native_forms_extended_header_bg_plain, null),
                logoImage = loadLogo(resources, logoImageUrl)
            )
        }

        private fun loadLogo(resources: Resources, logoImageUrl: String?): Bitmap? {
            // A null URL skips the network call entirely.
            if (logoImageUrl == null) return null

            val maxLogoHeight = resources.getDimensionPixelOffset(R.dimen.native_forms_logo_max_height)
            val maxLogoWidth = resources.getDimensionPixelOffset(R.dimen.native_forms_logo_max_width)
            return try {
                FirebasePerfUrlConnection.openStream(URL(logoImageUrl)).use {
                    try {
                        val sourceBitmap = BitmapFactory.decodeStream(it) ?: return@use null
                        // The logo is first scaled to the max width, then shrunk only if it is too
                        // tall. For example, with max 200 wide and 80 high, a 100x100 source gives
                        // ratio 2 (200x200), which is then capped to 80/100 = 0.8, giving 80x80.
                        // Small logos can therefore be scaled up.
                        val (width, height) = ScaleUtil.scalePreserveAspectRatio(sourceBitmap.width, sourceBitmap.height, maxLogoWidth, -1, -1, maxLogoHeight)
                        Bitmap.createScaledBitmap(sourceBitmap, width, height, false)
                    } catch (oomError: OutOfMemoryError) {
                        AppController.getInstance().metricsReporter.reportException(oomError, false, "cannot load logo for form")
                        null
                    }
                }
            } catch (e: IOException) {
                AppController.getInstance().metricsReporter.reportException(e, false, "error while loading form logo")
                null
            }
        }
    }
}
