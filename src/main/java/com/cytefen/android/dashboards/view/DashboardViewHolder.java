/*
 * Binds one dashboard widget model to the view held by a RecyclerView holder. setWidget uses the
 * widget's visitor so that each widget class reaches its own overload. That overload casts the
 * item view to the matching view type and passes along the display data, a border flag derived
 * from mobile style, and the default background color.
 */
package com.cytefen.android.dashboards.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cytefen.android.cellview.DisplayData;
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

public class DashboardViewHolder extends RecyclerView.ViewHolder {

    public DashboardViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The item view must already be the view type that matches the widget's class; a mismatch
     * fails with a ClassCastException inside the visitor.
     */
    public void setWidget(@NonNull final Widget widget, @NonNull final DisplayData displayData, final int defaultWidgetBackgroundColor) {
        WidgetView widgetView = (WidgetView) itemView;

        // Borders are forced off whenever the display data uses mobile style.
        final boolean forceNoBorder = displayData.shouldUseMobileStyle();

        // accept dispatches on the widget's concrete class, so that class alone decides which view
        // cast is made. Every overload passes the same extra arguments, with false in the fourth
        // position.
        widget.accept(new Widget.Visitor() {
            @Override
            public void visit(@NonNull MetricWidget metricWidget) {
                ((MetricWidgetView) widgetView).setWidget(metricWidget, displayData, forceNoBorder, false, defaultWidgetBackgroundColor);
            }

            @Override
            public void visit(@NonNull SheetSummaryWidget sheetSummaryWidget) {
                ((SheetSummaryWidgetView) widgetView).setWidget(sheetSummaryWidget, displayData, forceNoBorder, false, defaultWidgetBackgroundColor);
            }

            @Override
            public void visit(@NonNull ShortcutListWidget shortcutListWidget) {
                ((ShortcutListWidgetView) widgetView).setWidget(shortcutListWidget, displayData, forceNoBorder, false, defaultWidgetBackgroundColor);
            }

            @Override
            public void visit(@NonNull ShortcutIconWidget shortcutIconWidget) {
                ((ShortcutIconWidgetView) widgetView).setWidget(shortcutIconWidget, displayData, forceNoBorder, false, defaultWidgetBackgroundColor);
            }

            // Free text and title widgets share TextWidgetView.
            @Override
            public void visit(@NonNull FreeTextWidget freeTextWidget) {
                ((TextWidgetView) widgetView).setWidget(freeTextWidget, displayData, forceNoBorder, false, defaultWidgetBackgroundColor);
            }

            @Override
            public void visit(@NonNull TitleWidget titleWidget) {
                ((TextWidgetView) widgetView).setWidget(titleWidget, displayData, forceNoBorder, false, defaultWidgetBackgroundColor);
            }

            // Grid Gantt widgets render in HtmlWidgetView, the view type that DashboardView pauses
            // and resumes with the activity.
            @Override
            public void visit(@NonNull GridGanttWidget gridGanttWidget) {
                ((HtmlWidgetView) widgetView).setWidget(gridGanttWidget, displayData, forceNoBorder, false, defaultWidgetBackgroundColor);
            }

            @Override
            public void visit(@NonNull ImageWidget imageWidget) {
                ((ImageWidgetView) widgetView).setWidget(imageWidget, displayData, forceNoBorder, false, defaultWidgetBackgroundColor);
            }

            @Override
            public void visit(@NonNull final ChartWidget chartWidget) {
                ((ChartWidgetView) widgetView).setWidget(chartWidget, displayData, forceNoBorder, false, defaultWidgetBackgroundColor);
            }

            @Override
            public void visit(@NonNull IFrameWidget iFrameWidget) {
                // The iframe case calls setWidget on the base WidgetView type without a cast.
                widgetView.setWidget(iFrameWidget, displayData, forceNoBorder, false, defaultWidgetBackgroundColor);

            }

            // Unrecognized widgets still bind, to UnknownWidgetView.
            @Override
            public void visit(@NonNull UnknownWidget unknownWidget) {
                ((UnknownWidgetView) widgetView).setWidget(unknownWidget, displayData, forceNoBorder, false, defaultWidgetBackgroundColor);
            }
        });

        initForAppium(widgetView);
    }

    public final void initForAppium(@NonNull WidgetView widgetView) {

    }
}
