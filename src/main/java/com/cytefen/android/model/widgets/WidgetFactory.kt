/*
 * Builds the dashboard widget for one widget entry in a parsed structured document. It reads the
 * entry's type, its version and the viewMode inside contents, then picks a widget class. A known
 * type with version at most 1 selects the class, and for METRIC and SHORTCUT the view mode chooses
 * between two classes. Anything unrecognised, including a version above 1, falls back to
 * UnknownWidget. Chart widgets are the exception: they are deserialised from the entry's JSON text
 * with the shared Moshi instance.
 */
package com.cytefen.android.model.widgets

import com.cytefen.android.apiclientprovider.dto.dashboard.widget.ChartWidget as ChartWidgetDto
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.util.JsonUtil
import com.cytefen.android.ux.celldraw.CellFormatter
import com.cytefen.android.ux.celldraw.CellStyleManager
import com.cytefen.smsheet.StructuredObject
import com.squareup.moshi.Moshi
import java.io.IOException

object WidgetFactory {
    /**
     * A single Moshi instance built once for the object; it is used only for chart widgets.
     */
    @JvmField
    val moshi: Moshi = newMoshi()

    @JvmStatic
    @Throws(IOException::class)
    fun createWidget(
        data: StructuredObject,
        widgetToken: Long,
        styleManager: CellStyleManager,
        hasBorder: Boolean
    ): Widget {
        // A missing type yields "UNKNOWN". That value matches no branch, so the result is an
        // UnknownWidget.
        val type = JsonUtil.parseStringValue(
            "type", data, data.getMapFieldValueToken(widgetToken, "type"),
            "UNKNOWN"
        )
        // A missing version defaults to 0, which passes every version <= 1 check.
        val version = JsonUtil.parseIntValue(
            "version", data, data.getMapFieldValueToken(widgetToken, "version"), 0
        )

        val contents = data.getMapFieldValueToken(widgetToken, "contents")
        // Without contents the view mode defaults to 1
        val viewMode = if (contents == 0L) {
            1
        } else {
            JsonUtil.parseIntValue(
                "view mode", data, data.getMapFieldValueToken(
                    contents,
                    "viewMode"
                ), 1
            )
        }
        // use closes the formatter when createWidget returns, which happens after the chosen
        // widget's constructor has received it.
        CellFormatter().use { formatter ->
            if (type == "METRIC" && version <= 1) {
                // For example, a METRIC with viewMode 2 becomes a SheetSummaryWidget, and one with
                // viewMode 3 becomes an UnknownWidget.
                when (viewMode) {
                    1 -> return MetricWidget(
                        data, widgetToken, formatter,
                        styleManager, hasBorder
                    )

                    2 -> return SheetSummaryWidget(
                        data,
                        widgetToken, formatter, styleManager, hasBorder
                    )

                    else -> return UnknownWidget(data, widgetToken, formatter, styleManager, hasBorder)
                }
            } else if (type == "RICHTEXT" && version <= 1) {
                return FreeTextWidget(data, widgetToken, formatter, styleManager, hasBorder)
            } else if (type == "TITLE" && version <= 1) {
                return TitleWidget(data, widgetToken, formatter, styleManager, hasBorder)
            } else if (type == "GRIDGANTT" && version <= 1) {
                return GridGanttWidget(data, widgetToken, formatter, styleManager, hasBorder)
            } else if (type == "SHORTCUT" && version <= 1) {
                when (viewMode) {
                    1 -> return ShortcutListWidget(
                        data, widgetToken,
                        formatter, styleManager, hasBorder
                    )

                    2 -> return ShortcutIconWidget(
                        data,
                        widgetToken, formatter, styleManager, hasBorder
                    )

                    else -> return UnknownWidget(data, widgetToken, formatter, styleManager, hasBorder)
                }
            } else if (type == "IMAGE" && version <= 1) {
                return ImageWidget(data, widgetToken, formatter, styleManager, hasBorder)
            } else if (type == "CHART" && version <= 1) {
                // data.toString(widgetToken) supplies this entry's JSON text to the adapter. A
                // null result throws a RuntimeException rather than an IOException.
                val widgetDto = moshi.adapter(ChartWidgetDto::class.java).fromJson(
                    data.toString(widgetToken)
                )
                    ?: throw RuntimeException("Unable to deserialize this widget")
                return ChartWidget(widgetDto, formatter, styleManager, hasBorder)
            } else if (type == "WEBCONTENT" && version <= 1) {
                return IFrameWidget(data, widgetToken, formatter, styleManager, hasBorder)
            }
            // Reached for unlisted types and for any version above 1; for example, IMAGE version 2
            // ends up here.
            return UnknownWidget(data, widgetToken, formatter, styleManager, hasBorder)
        }
    }
}
