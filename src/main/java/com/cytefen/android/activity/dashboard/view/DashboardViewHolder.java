/*
 * Binds a widget model to a recycled item view by double dispatch: the widget's accept picks the
 * visit overload for its concrete type. That overload casts the item view to the matching view
 * class and calls its setWidget. Borders are forced off whenever the shared display data uses
 * mobile style, and the last argument is always false. The adapter must have created an item view
 * of the matching class, or the cast fails.
 */
package com.cytefen.android.activity.dashboard.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.model.widgets.ChartWidget;
import com.cytefen.android.model.widgets.FreeTextWidget;
import com.cytefen.android.model.widgets.GridGanttWidget;
import com.cytefen.android.model.widgets.IFrameWidget;
import com.cytefen.android.model.widgets.ImageWidget;
import com.cytefen.android.model.widgets.MetricWidget;
import com.cytefen.android.model.widgets.SheetSummaryWidget;
import com.cytefen.android.model.widgets.ShortcutIconWidget;
import com.cytefen.android.model.widgets.ShortcutListWidget;
import com.cytefen.android.model.widgets.TitleWidget;
import com.cytefen.android.model.widgets.UnknownWidget;
import com.cytefen.android.model.widgets.Widget;

class DashboardViewHolder extends RecyclerView.ViewHolder {

    DashboardViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Metric and iframe widgets go through the base WidgetView type without a cast; every other
     * type casts to its own subclass, and free-text and title widgets share TextWidgetView.
     */
    void setWidget(final Widget widget, final DisplayData displayData) {
        final WidgetView widgetView = (WidgetView) itemView;
        // Read on each bind, so a change of style only reaches views when they are bound again.
        final boolean forceNoBorder = displayData.shouldUseMobileStyle();

        widget.accept(new Widget.Visitor() {
            @Override
            public void visit(MetricWidget metricWidget) {
                widgetView.setWidget(metricWidget, displayData, forceNoBorder, false);
            }

            @Override
            public void visit(SheetSummaryWidget sheetSummaryWidget) {
                ((SheetSummaryWidgetView)widgetView).setWidget(sheetSummaryWidget, displayData, forceNoBorder, false);
            }

            @Override
            public void visit(ShortcutListWidget shortcutListWidget) {
                ((ShortcutListWidgetView)widgetView).setWidget(shortcutListWidget, displayData, forceNoBorder, false);
            }

            @Override
            public void visit(ShortcutIconWidget shortcutIconWidget) {
                ((ShortcutIconWidgetView)widgetView).setWidget(shortcutIconWidget, displayData, forceNoBorder, false);
            }

            @Override
            public void visit(FreeTextWidget freeTextWidget) {
                ((TextWidgetView)widgetView).setWidget(freeTextWidget, displayData, forceNoBorder, false);
            }

            @Override
            public void visit(TitleWidget titleWidget) {
                ((TextWidgetView)widgetView).setWidget(titleWidget, displayData, forceNoBorder, false);
            }

            @Override
            public void visit(GridGanttWidget gridGanttWidget) {
                ((HtmlWidgetView)widgetView).setWidget(gridGanttWidget, displayData, forceNoBorder, false);
            }

            @Override
            public void visit(ImageWidget imageWidget) {
                ((ImageWidgetView)widgetView).setWidget(imageWidget, displayData, forceNoBorder, false);
            }

            @Override
            public void visit(ChartWidget chartWidget) {
                ((ChartWidgetView)widgetView).setWidget(chartWidget, displayData, forceNoBorder, false);
            }

            @Override
            public void visit(IFrameWidget iFrameWidget) {
                widgetView.setWidget(iFrameWidget, displayData, forceNoBorder, false);
            }

            @Override
            public void visit(UnknownWidget unknownWidget) {
                ((UnknownWidgetView)widgetView).setWidget(unknownWidget, displayData, forceNoBorder, false);
            }
        });
    }
}
