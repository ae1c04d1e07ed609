package com.cytefen.android.model.widgets

import android.net.Uri
import com.cytefen.android.ux.celldraw.CellFormatter
import com.cytefen.android.ux.celldraw.CellStyleManager
import com.cytefen.android.metrics.Action
import com.cytefen.android.util.JsonUtil
import com.cytefen.android.util.StringUtil
import com.cytefen.android.util.UrlUtil
import com.cytefen.smsheet.StructuredObject

/**
 * In the context of widgets, iframes might contain almost anything. The host of the link decides the
 * [ContentSource]; only YouTube and Vimeo content can be embedded.
 */
@Suppress("PropertyName")
class IFrameWidget(data: StructuredObject, token: Long, formatter: CellFormatter, styleManager: CellStyleManager, hasBorder: Boolean): Widget(data, token, formatter, styleManager, hasBorder) {
    val uri: Uri? = parseLink(data, token)
    val contentSource: ContentSource
    val canEmbed: Boolean

    override fun <V: Widget.Visitor> accept(visitor: V): V {
        visitor.visit(this)
        return visitor
    }

    /**
     * Only YouTube or Vimeo embeds need an explicit height; every other source can take an
     * unspecified one.
     */
    override fun canHandleUnspecifiedHeight() = !canEmbed

    override fun getWidgetTrackingAction(): Action = Action.SIGHT_OPENED_WEB_CONTENT_WIDGET

    /**
     * uri is declared above this block, so it is already set here; contentSource and canEmbed are
     * assigned only in this block.
     */
    init {
        val host = uri?.host?.lowercase()
        // Branch order matters: a blank host is handled first, so uri and host are non-null in the
        // later branches, and a form link counts as FORM whatever its host.
        contentSource = when {
            StringUtil.isBlank(host) -> ContentSource.GENERIC
            UrlUtil.getFormKey(uri!!) != null -> ContentSource.FORM
            host!!.isHostOfDomain("youtube.com") || host.isHostOfDomain("youtu.be") -> ContentSource.YOUTUBE
            host.isHostOfDomain("vimeo.com")  -> ContentSource.VIMEO
            else -> ContentSource.GENERIC
        }
        canEmbed = contentSource == ContentSource.YOUTUBE || contentSource == ContentSource.VIMEO
    }

    private fun parseLink(data: StructuredObject, token: Long): Uri? {
        var ret: Uri? = null
        // The link is read only when the error token is 0; a missing url map leaves uri null,
        // which gives GENERIC.
        if (data.getMapFieldValueToken(token, "error") == 0L) {
            val contentsMap = data.getMapFieldValueToken(token, "contents")
            val urlMap = data.getMapFieldValueToken(contentsMap, "url")
            if (urlMap != 0L) ret = Uri.parse(JsonUtil.parseStringValue("url", data, urlMap))
        }
        return ret
    }

    // Matches the domain itself or any of its subdomains
    private fun String.isHostOfDomain(domain: String): Boolean = this.matches("^([a-z\\d-]+\\.){0,}$domain$".toRegex())

    enum class ContentSource { GENERIC, FORM, YOUTUBE, VIMEO }
}
