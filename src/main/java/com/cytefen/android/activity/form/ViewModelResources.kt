/*
 * Gathers the colors and optional logo bitmap a form screen needs. The companion Loader reads each
 * color from Android resources and, when a logo URL is given, reads the image from that URL,
 * decodes it, scales it within the logo size limits and yields a null logo if the stream can't be
 * decoded. An out-of-memory or IO failure also yields a null logo and is reported through the
 * app's metrics reporter. Everything runs synchronously on the calling thread, including the URL
 * read.
 */
package com.cytefen.android.activity.form

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.cytefen.android.AppController
import com.cytefen.android.R

import java.io.IOException
import java.net.URL

class ViewModelResources(
    val asteriskColor: Int,
    val brandedHeaderFontColorLight: Int,
    val brandedHeaderFontColorDark: Int,
    val plainHeaderFontColor: Int,
    val plainHeaderSubtitleFontColor: Int,
    val plainHeaderBackgroundColor: Int,
    val logoImage: Bitmap?
) {
    companion object Loader {
        fun load(resources: Resources, logoImageUrl: String?): ViewModelResources {
            // Passing null as the theme resolves each color without theme attributes.
            val getColor = { res: Int -> resources.getColor(res, null) }
            // A null logoImageUrl makes this return null at once, with no dimension lookup or URL
            // access.
            val loadLogo = {
                logoImageUrl?.let { url ->
                    val maxHeight = resources.getDimensionPixelOffset(R.dimen.native_forms_logo_max_height)
                    val maxWidth = resources.getDimensionPixelOffset(R.dimen.native_forms_logo_max_width)
                    try {
                        // use closes the stream whether decoding succeeds, returns early or
                        // throws.
                        URL(url).openStream().use {
                            try {
                                // A stream that can't be decoded makes decodeStream return null,
                                // which ends the use block with a null logo rather than an
                                // exception.
                                val sourceBitmap: Bitmap = BitmapFactory.decodeStream(it) ?: return@use null
                                // -1 leaves the minimum width and height unconstrained
                                val (scaledWidth, scaledHeight) = ScaleUtil.scalePreserveAspectRatio(
                                    sourceBitmap.getWidth(),
                                    sourceBitmap.getHeight(),
                                    maxWidth,
                                    -1,
                                    -1,
                                    maxHeight
                                )
                                // The false filter argument scales without bilinear filtering.
                                Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, scaledHeight, false)
                            } catch (e: OutOfMemoryError) {
                                // Catching OutOfMemoryError keeps a very large image from crashing
                                // the form; the logo becomes null instead.
                                AppController.getInstance().metricsReporter.reportException(
                                    e,
                                    false,
                                    "cannot load logo for form"
                                )
                                null
                            }
                        }
                    } catch (e: IOException) {
                        // Covers failures opening or reading the URL, and also a malformed URL,
                        // since MalformedURLException is an IOException.
                        AppController.getInstance().metricsReporter.reportException(
                            e,
                            false,
                            "error while loading form logo"
                        )
                        null
                    }
                }
            }
            // The logo lambda runs only here, after all six colors have been read.
            return ViewModelResources(
                asteriskColor = getColor(R.color.main_color_palette_error),
                brandedHeaderFontColorLight = getColor(R.color.native_forms_extended_header_font_color_branded_light),
                brandedHeaderFontColorDark = getColor(R.color.native_forms_extended_header_font_color_branded_dark),
                plainHeaderFontColor = getColor(R.color.native_forms_extended_header_font_color_plain),
                plainHeaderSubtitleFontColor = getColor(R.color.native_forms_extended_header_subtitle_font_color_plain),
                plainHeaderBackgroundColor = getColor(R.color.native_forms_extended_header_bg_plain),
                logoImage = loadLogo()
            )
        }
    }
}
