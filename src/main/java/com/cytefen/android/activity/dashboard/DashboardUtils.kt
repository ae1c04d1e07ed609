/*
 * Reports how many widgets share each tracking action. Widgets are tallied by
 * widgetTrackingAction, then one UI-action event is sent per distinct action, carrying its count.
 */
package com.cytefen.android.activity.dashboard

import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.widgets.Widget

fun MetricsProvider.reportWidgetTypes(
    widgets: List<Widget>
) {
    val actionToCount: MutableMap<Action, Int> = mutableMapOf()
    widgets.map { it.widgetTrackingAction }
        .forEach {
            // Example: actions A, B, A give A→2 and B→1, so two events are reported, A first in
            // insertion order. An empty list reports nothing.
            actionToCount[it] = actionToCount.getOrDefault(it, 0).inc()
        }
    actionToCount.forEach {
        reportEvent(
            MetricsEvents.makeUIAction(
                it.key, it.value.toLong()
            )
        )
    }
}
