/*
 * Turns a file's MIME type and source type string into drawable resource ids, then into a
 * Drawable. getFileIcons picks a base icon and, for most content types, adds a source overlay,
 * returning one or two ids. The getFileIcon overloads pass that array to the IntArray overload,
 * which inflates one drawable or stacks several in a LayerDrawable. The two maps are read-only
 * lookup tables shared by all callers.
 */
package com.cytefen.android.ux.util

import android.content.Context
import android.content.res.Resources
import android.content.res.Resources.Theme
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

import androidx.core.content.res.ResourcesCompat

import com.cytefen.android.util.FileTypeLookup
import com.cytefen.android.util.FileTypeLookup.ContentType
import com.cytefen.android.ux.R

object FileTypeIconLookup {
  /**
   * needsOverlay says whether a source overlay may be stacked on icon; only the Google entries set
   * it false.
   */
  data class FileTypeIcon(val icon: Int, val needsOverlay: Boolean)

  @JvmField
  val s_contentTypeIconMap = mapOf(
    ContentType.Generic to FileTypeIcon(R.drawable.ic_file_type_generic, true),
    ContentType.Audio to FileTypeIcon(R.drawable.ic_file_type_audio, true),
    ContentType.Word to FileTypeIcon(R.drawable.ic_file_type_ms_word, true),
    ContentType.Excel to FileTypeIcon(R.drawable.ic_file_type_ms_excel, true),
    ContentType.PowerPoint to FileTypeIcon(R.drawable.ic_file_type_ms_powerpoint, true),
    ContentType.MsProject to FileTypeIcon(R.drawable.ic_file_type_ms_project, true),
    ContentType.Pdf to FileTypeIcon(R.drawable.ic_file_type_pdf, true),
    ContentType.Zip to FileTypeIcon(R.drawable.ic_file_type_zip, true),
    ContentType.RasterImage to FileTypeIcon(R.drawable.ic_file_type_image, true),
    ContentType.VectorImage to FileTypeIcon(R.drawable.ic_file_type_vector, true),
    ContentType.Html to FileTypeIcon(R.drawable.ic_file_type_html, true),
    ContentType.Video to FileTypeIcon(R.drawable.ic_file_type_movie, true),
    ContentType.Folder to FileTypeIcon(R.drawable.ic_file_type_folder, true),
    ContentType.GoogleDoc to FileTypeIcon(R.drawable.ic_file_type_google_doc, false),
    ContentType.GoogleSheet to FileTypeIcon(R.drawable.ic_file_type_google_sheet, false),
    ContentType.GoogleSlide to FileTypeIcon(R.drawable.ic_file_type_google_slide, false))

  /**
   * Keyed by the same type string passed to getFileIcons; types not listed here get no overlay.
   */
  @JvmField
  val s_fileTypeOverlayMap = mapOf(
    "GOOGLE_DRIVE" to R.drawable.ic_file_type_overlay_google_drive,
    "DROPBOX" to R.drawable.ic_file_type_overlay_dropbox,
    "BOX_COM" to R.drawable.ic_file_type_overlay_box,
    "EGNYTE" to R.drawable.ic_file_type_overlay_egnyte,
    "EVERNOTE" to R.drawable.ic_file_type_overlay_evernote,
    "ONEDRIVE" to R.drawable.ic_file_type_overlay_onedrive)

  fun getFileIcon(ctxt: Context, mimeType: String?, type: String?): Drawable? {
    return getFileIcon(ctxt.theme, ctxt.resources, mimeType, type)
  }

  fun getFileIcon(ctxt: Context, mimeType: String?, type: String?, isFromDiscussion: Boolean): Drawable? {
    return getFileIcon(ctxt.theme, ctxt.resources, getFileIcons(mimeType, type, isFromDiscussion))
  }

  fun getFileIcon(theme: Theme?, resources: Resources, mimeType: String?, type: String?): Drawable? {
    return getFileIcon(theme, resources, getFileIcons(mimeType, type))
  }
  
  /**
   * The first id becomes the bottom layer and later ids are drawn above it, so the overlay sits
   * over the base icon; an empty array yields a LayerDrawable with no layers.
   */
  fun getFileIcon(theme: Theme?, resources: Resources, icons: IntArray): Drawable? {
    return if (icons.size == 1) {
      ResourcesCompat.getDrawable(resources, icons[0], theme)!!
    } else {

      val layers = ArrayList<Drawable?>(icons.size)
      for (icon in icons) {
        layers.add(ResourcesCompat.getDrawable(resources, icon, theme))
      }
      LayerDrawable(layers.toTypedArray<Drawable?>())
    }
  }

  /**
   * The order of checks matters: LINK wins over any MIME type, then a null MIME type with a
   * non-null type picks a type-specific icon with no overlay, and otherwise the MIME type decides.
   * Example: a MIME type whose entry needs an overlay, with type DROPBOX, returns the base id
   * followed by the Dropbox overlay id.
   */
  fun getFileIcons(mimeType: String?, type: String?, isFromDiscussion: Boolean = false): IntArray {
    var icon: Int
    var overlay: Int? = null

    if ("LINK" == type) {
      icon = R.drawable.ic_file_type_url
    } else if (mimeType == null && type != null) {
      icon = when (type) {
        "EVERNOTE" -> R.drawable.ic_file_type_evernote_workbook
        "BOX_COM" -> R.drawable.ic_file_type_box_boxnote
        else -> R.drawable.ic_file_type_generic
      }
    } else {
      // A null MIME type with a null type also lands here.
      val iconEntry = getContentTypeForImageAndVideoFiles(mimeType, isFromDiscussion)
      icon = iconEntry.icon
      if (iconEntry.needsOverlay && type != null) {
        overlay = s_fileTypeOverlayMap[type]
      }
    }

    return if (overlay != null) intArrayOf(icon, overlay) else intArrayOf(icon)
  }

  /**
   * Only discussion items get the attachment image and video icons; otherwise the MIME type's
   * content type is looked up, falling back to the Generic entry when it has no mapping.
   */
  fun getContentTypeForImageAndVideoFiles(mimeType: String?, isFromDiscussion: Boolean): FileTypeIcon {
    return if (FileTypeLookup.isRasterImage(mimeType) && isFromDiscussion) {
      FileTypeIcon(R.drawable.ic_file_type_attachment_image, true)
    } else if (FileTypeLookup.isVideo(mimeType) && isFromDiscussion) {
      FileTypeIcon(R.drawable.ic_file_type_attachment_video, true)
    } else s_contentTypeIconMap[FileTypeLookup.getContentTypeOfMimeType(mimeType)] ?: s_contentTypeIconMap[ContentType.Generic]!!
  }
}
