/*
 * Turns a dashboard widget model into an Android view, in either a desktop or a mobile layout
 * variant. One path takes a Widget, dispatches on its concrete class through a Widget.Visitor,
 * inflates the matching layout, binds the widget to it with setWidget and returns the bound view.
 * A second path first reduces a widget to a WidgetType constant with getWidgetViewType, then
 * inflates the layout for that type without binding any widget. In both paths the mobile flag
 * picks a mobile layout where one exists, while the HTML, image and chart layouts are shared by
 * both styles.
 */
package com.cytefen.android.activity.dashboard.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cytefen.android.R;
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
import com.cytefen.android.model.widgets.chart.Series;

import java.util.ArrayList;

/**
 * Get widget views for specified widget.
 */
final class WidgetViewFactory
{
    /**
     * Create widget view for specified widget and display data.
     */
    @NonNull
    static View createView(final ViewGroup parentView, Widget widget, DisplayData displayData, boolean forceNoBorder, boolean neverExpand)
    {
        // The style comes from the display data here, while the WidgetType overload takes it as an
        // explicit argument from the caller.
        if (displayData.shouldUseMobileStyle())
        {
            // forceNoBorder is not forwarded because the mobile path always binds with it set to
            // true.
            return createViewForMobile(parentView, widget, displayData, neverExpand);
        }

        return createViewForDesktop(parentView, widget, displayData, forceNoBorder, neverExpand);
    }

    @NonNull
    private static View createViewForDesktop(final ViewGroup parentView, Widget widget, DisplayData displayData, boolean forceNoBorder, boolean neverExpand)
    {
        // Built from the parent's context, so inflated views get that context and the theme it
        // carries.
        final LayoutInflater inflater = LayoutInflater.from(parentView.getContext());

        // accept returns the visitor it was given, so result can be read straight off the call
        // once the visit method for the widget's concrete class has run.
        return widget.accept(new Widget.Visitor()
        {
            // Filled by setResult in whichever visit method ran; it is the value this method
            // returns.
            private View result;

            @Override
            public void visit(MetricWidget widget)
            {
                // The cast requires the root element of the layout to be a MetricWidgetView; any
                // other root class throws ClassCastException here.
                setResult((MetricWidgetView)inflate(R.layout.view_widget_metric), widget);
            }

            @Override
            public void visit(SheetSummaryWidget widget)
            {
                setResult((SheetSummaryWidgetView)inflate(R.layout.view_widget_sheet_summary), widget);
            }

            @Override
            public void visit(ShortcutListWidget widget)
            {
                setResult((ShortcutListWidgetView)inflate(R.layout.view_widget_shortcut_list), widget);
            }

            @Override
            public void visit(ShortcutIconWidget widget)
            {
                setResult((ShortcutIconWidgetView)inflate(R.layout.view_widget_shortcut_icon), widget);
            }

            @Override
            public void visit(FreeTextWidget widget)
            {
                // On desktop, free text and title widgets share the text layout and
                // TextWidgetView.
                setResult((TextWidgetView)inflate(R.layout.view_widget_text), widget);
            }

            @Override
            public void visit(TitleWidget widget)
            {
                // Same layout as free text; only the mobile path gives titles a layout of their
                // own.
                setResult((TextWidgetView)inflate(R.layout.view_widget_text), widget);
            }

            @Override
            public void visit(GridGanttWidget widget)
            {
                // Grid and Gantt widgets are rendered through the HTML widget view.
                setResult((HtmlWidgetView)inflate(R.layout.view_widget_html), widget);
            }

            @Override
            public void visit(ImageWidget widget)
            {
                setResult((ImageWidgetView)inflate(R.layout.view_widget_image), widget);
            }

            @Override
            public void visit(ChartWidget widget)
            {
                setResult((ChartWidgetView)inflate(R.layout.view_widget_chart), widget);
            }

            @Override
            public void visit(IFrameWidget widget)
            {
                // The embed flag chooses between two separate view classes and layouts, and
                // getWidgetViewType applies the same test so its type matches this layout.
                if (widget.getCanEmbed())
                {
                    setResult((EmbeddedIFrameWidgetView)inflate(R.layout.view_widget_embedded_iframe), widget);
                }
                else
                {
                    setResult((IFrameWidgetView)inflate(R.layout.view_widget_iframe), widget);
                }
            }

            @Override
            public void visit(UnknownWidget widget)
            {
                // Fallback for widgets the app has no dedicated view for.
                setResult((UnknownWidgetView)inflate(R.layout.view_widget_unknown), widget);
            }

            private View inflate(int resource)
            {
                // attachToRoot is false, so the parent only supplies LayoutParams; the view is not
                // added, and attaching it is left to the caller.
                return inflater.inflate(resource, parentView, false);
            }

            // The shared type parameter T makes the view's widget type match the widget passed in,
            // so setWidget receives a correctly typed model without a cast.
            private <T extends Widget> void setResult(WidgetView<T> widgetView, T widget)
            {
                // Binding happens before result is assigned, so the returned view is already
                // populated with widget and display data.
                widgetView.setWidget(widget, displayData, forceNoBorder, neverExpand);
                // The cast assumes each WidgetView is also a View; here it holds because every
                // argument comes straight from inflate.
                result = (View)widgetView;
            }
        }).result;
    }

    /**
     * Mobile counterpart of the desktop visitor, with the same dispatch but mobile layout variants
     * wherever they exist.
     */
    @NonNull
    private static View createViewForMobile(final ViewGroup parentView, Widget widget, DisplayData displayData, boolean neverExpand)
    {
        final LayoutInflater inflater = LayoutInflater.from(parentView.getContext());

        return widget.accept(new Widget.Visitor()
        {
            private View result;

            @Override
            public void visit(MetricWidget widget)
            {
                setResult((MetricWidgetView)inflate(R.layout.view_widget_metric_mobile), widget);
            }

            @Override
            public void visit(SheetSummaryWidget widget)
            {
                setResult((SheetSummaryWidgetView)inflate(R.layout.view_widget_sheet_summary_mobile), widget);
            }

            @Override
            public void visit(ShortcutListWidget widget)
            {
                setResult((ShortcutListWidgetView)inflate(R.layout.view_widget_shortcut_list_mobile), widget);
            }

            @Override
            public void visit(ShortcutIconWidget widget)
            {
                setResult((ShortcutIconWidgetView)inflate(R.layout.view_widget_shortcut_icon_mobile), widget);
            }

            @Override
            public void visit(FreeTextWidget widget)
            {
                setResult((TextWidgetView)inflate(R.layout.view_widget_text_mobile), widget);
            }

            @Override
            public void visit(TitleWidget widget)
            {
                // Unlike desktop, titles get their own mobile layout instead of sharing the text
                // layout.
                setResult((TextWidgetView)inflate(R.layout.view_widget_title_mobile), widget);
            }

            @Override
            public void visit(GridGanttWidget widget)
            {
                // HTML, image and chart widgets use the same layout in both styles.
                setResult((HtmlWidgetView)inflate(R.layout.view_widget_html), widget);
            }

            @Override
            public void visit(ImageWidget widget)
            {
                setResult((ImageWidgetView)inflate(R.layout.view_widget_image), widget);
            }

            @Override
            public void visit(ChartWidget widget)
            {
                setResult((ChartWidgetView)inflate(R.layout.view_widget_chart), widget);
            }

            @Override
            public void visit(IFrameWidget widget)
            {
                if (widget.getCanEmbed())
                {
                    setResult((EmbeddedIFrameWidgetView)inflate(R.layout.view_widget_embedded_iframe_mobile), widget);
                }
                else
                {
                    setResult((IFrameWidgetView)inflate(R.layout.view_widget_iframe_mobile), widget);
                }
            }

            @Override
            public void visit(UnknownWidget widget)
            {
                setResult((UnknownWidgetView)inflate(R.layout.view_widget_unknown_mobile), widget);
            }

            private View inflate(int resource)
            {
                return inflater.inflate(resource, parentView, false);
            }

            private <T extends Widget> void setResult(WidgetView<T> widgetView, T widget)
            {
                // forceNoBorder is passed as true, so every mobile widget view is bound in
                // no-border mode whatever the caller wanted.
                widgetView.setWidget(widget, displayData, true, neverExpand);
                result = (View)widgetView;
            }
        }).result;
    }

    /**
     * Determine widget view type.
     * @param widget  widget to examine.
     * @return widget inflate type.
     */
    @NonNull
    static WidgetType getWidgetViewType(Widget widget)
    {
        // Classifies a widget into a WidgetType without inflating anything, and the type field is
        // read back after accept returns the visitor.
        final class WidgetTypeVisitor implements Widget.Visitor
        {
            WidgetType type;

            @Override
            public void visit(MetricWidget widget)
            {
                type = WidgetType.Metric;
            }

            @Override
            public void visit(SheetSummaryWidget widget)
            {
                type = WidgetType.SheetSummary;
            }

            @Override
            public void visit(FreeTextWidget widget)
            {
                type = WidgetType.FreeText;
            }

            @Override
            public void visit(TitleWidget widget)
            {
                type = WidgetType.Title;
            }

            @Override
            public void visit(ShortcutIconWidget widget)
            {
                type = WidgetType.ShortcutIcon;
            }

            @Override
            public void visit(ShortcutListWidget widget)
            {
                type = WidgetType.ShortcutList;
            }

            @Override
            public void visit(GridGanttWidget widget)
            {
                type = WidgetType.GridGantt;
            }

            @Override
            public void visit(ImageWidget widget)
            {
                type = WidgetType.Image;
            }

            @Override
            public void visit(ChartWidget widget)
            {
                // Only the first series decides the chart type, and any later series are not
                // looked at.
                ArrayList<Series> seriesList = widget.getSeries();
                // A missing or empty series list is classed as ChartEmpty before any series type
                // is read.
                if (seriesList == null || seriesList.isEmpty())
                {
                    type = WidgetType.ChartEmpty;
                }
                else
                {
                    // The mapping runs in two steps, from series type string to an intermediate
                    // code and then from code to enum; rc starts at -1 so an unrecognised string
                    // reaches the default branch. For example "stackedcolumn" gives rc 2, which
                    // becomes ChartColumn.
                    int rc = -1;
                    // A String switch matches with equals, so case matters: "Bar" matches no case
                    // and ends up as ChartEmpty.
                    switch (seriesList.get(0).getSeriesType())
                    {
                        case "bar":
                            rc = 1;
                            break;
                        case "line":
                            rc = 4;
                            break;
                        case "pie":
                            rc = 5;
                            break;
                        case "stackedbar":
                            rc = 0;
                            break;
                        case "stackedcolumn":
                            rc = 2;
                            break;
                        case "column":
                            rc = 3;
                            break;
                    }

                    switch (rc)
                    {
                        // Both "stackedbar" and "bar" become ChartBar, so stacking is not carried
                        // into the type.
                        case 0:
                        case 1:
                            type = WidgetType.ChartBar;
                            break;

                        // Both "stackedcolumn" and "column" become ChartColumn.
                        case 2:
                        case 3:
                            type = WidgetType.ChartColumn;
                            break;

                        case 4:
                            type = WidgetType.ChartLine;
                            break;

                        case 5:
                            type = WidgetType.ChartPie;
                            break;

                        // Reached when rc is still -1, meaning the first series has a type string
                        // none of the cases match.
                        default:
                            type = WidgetType.ChartEmpty;
                    }
                }
            }

            @Override
            public void visit(IFrameWidget widget)
            {
                // Uses the same embed test as the view-building visitors, so the chosen type names
                // the layout those visitors would inflate.
                if (widget.getCanEmbed())
                {
                    type = WidgetType.EmbeddedIFrame;
                }
                else
                {
                    type = WidgetType.IFrame;
                }
            }

            @Override
            public void visit(UnknownWidget widget)
            {
                type = WidgetType.Unknown;
            }
        }

        return widget.accept(new WidgetTypeVisitor()).type;
    }

    /**
     * Create a widget view of the specified type.
     * @param parentViewGroup         is widget view parent. Enough pass parent only for LayoutParams determination. Children will not be added.
     * @param widgetType              widget view type
     * @param layoutInflater          layoutInflater
     * @param shouldUseMobileStyle    shouldUseMobileStyle
     * @return a newly allocated widget view
     */
    @NonNull
    static View createView(ViewGroup parentViewGroup,
                           WidgetType widgetType,
                           LayoutInflater layoutInflater,
                           boolean shouldUseMobileStyle)
    {
        // Unlike the Widget overload, the caller supplies the style flag and the inflater, and the
        // returned view has no widget bound to it.
        if (shouldUseMobileStyle)
        {
            return createViewForMobile(parentViewGroup, widgetType, layoutInflater);
        }

        return createView(parentViewGroup, widgetType, layoutInflater);
    }

    /**
     * Create widget view of the specified type.
     * @param parentViewGroup is widget view parent. Enough pass parent only for LayoutParams determination. Children will not be added.
     * @param widgetType      widget view type
     * @param layoutInflater  layoutInflater
     * @return                newly allocated widget view
     */
    @NonNull
    private static View createView(ViewGroup parentViewGroup, WidgetType widgetType, LayoutInflater layoutInflater)
    {
        // Desktop layouts keyed by type; each case returns the inflated root without casting it or
        // calling setWidget.
        switch (widgetType)
        {
            case Metric:
                return layoutInflater.inflate(R.layout.view_widget_metric, parentViewGroup, false);
            case SheetSummary:
                return layoutInflater.inflate(R.layout.view_widget_sheet_summary, parentViewGroup, false);
            case ShortcutList:
                return layoutInflater.inflate(R.layout.view_widget_shortcut_list, parentViewGroup, false);
            case ShortcutIcon:
                return layoutInflater.inflate(R.layout.view_widget_shortcut_icon, parentViewGroup, false);
            // Title and free text share the text layout on desktop, as in the desktop visitor.
            case Title:
            case FreeText:
                return layoutInflater.inflate(R.layout.view_widget_text, parentViewGroup, false);
            case GridGantt:
                return layoutInflater.inflate(R.layout.view_widget_html, parentViewGroup, false);
            case Image:
                return layoutInflater.inflate(R.layout.view_widget_image, parentViewGroup, false);
            // All five chart types inflate the same chart layout, so the finer chart split in
            // WidgetType does not change which layout is inflated here.
            case ChartBar:
            case ChartColumn:
            case ChartLine:
            case ChartPie:
            case ChartEmpty:
                return layoutInflater.inflate(R.layout.view_widget_chart, parentViewGroup, false);
            case IFrame:
                return layoutInflater.inflate(R.layout.view_widget_iframe, parentViewGroup, false);
            case EmbeddedIFrame:
                return layoutInflater.inflate(R.layout.view_widget_embedded_iframe, parentViewGroup, false);
            // Unknown and any other constant not matched above fall back to the unknown-widget
            // layout.
            case Unknown:
            default:
                return layoutInflater.inflate(R.layout.view_widget_unknown, parentViewGroup, false);
        }
    }

    /**
     * Create widget view of specified type.
     * @param parentViewGroup is widget view parent. Enough pass parent only for LayoutParams determination. Children will not be added.
     * @param widgetType      widget view type
     * @param layoutInflater  layoutInflater
     * @return                a newly allocated widget view
     */
    @NonNull
    private static View createViewForMobile(ViewGroup parentViewGroup, WidgetType widgetType, LayoutInflater layoutInflater)
    {
        switch (widgetType)
        {
            case Metric:
                return layoutInflater.inflate(R.layout.view_widget_metric_mobile, parentViewGroup, false);
            case SheetSummary:
                return layoutInflater.inflate(R.layout.view_widget_sheet_summary_mobile, parentViewGroup, false);
            case ShortcutList:
                return layoutInflater.inflate(R.layout.view_widget_shortcut_list_mobile, parentViewGroup, false);
            case ShortcutIcon:
                return layoutInflater.inflate(R.layout.view_widget_shortcut_icon_mobile, parentViewGroup, false);
            // On mobile, titles and free text inflate different layouts, matching the mobile
            // visitor.
            case Title:
                return layoutInflater.inflate(R.layout.view_widget_title_mobile, parentViewGroup, false);
            case FreeText:
                return layoutInflater.inflate(R.layout.view_widget_text_mobile, parentViewGroup, false);
            // Shared with desktop, since no mobile variants are used for HTML, image or chart
            // widgets.
            case GridGantt:
                return layoutInflater.inflate(R.layout.view_widget_html, parentViewGroup, false);
            case Image:
                return layoutInflater.inflate(R.layout.view_widget_image, parentViewGroup, false);
            case ChartBar:
            case ChartColumn:
            case ChartLine:
            case ChartPie:
            case ChartEmpty:
                return layoutInflater.inflate(R.layout.view_widget_chart, parentViewGroup, false);
            case IFrame:
                return layoutInflater.inflate(R.layout.view_widget_iframe_mobile, parentViewGroup, false);
            case EmbeddedIFrame:
                return layoutInflater.inflate(R.layout.view_widget_embedded_iframe_mobile, parentViewGroup, false);
            // Falls back to the mobile unknown-widget layout for Unknown and any unmatched
            // constant.
            case Unknown:
            default:
                return layoutInflater.inflate(R.layout.view_widget_unknown_mobile, parentViewGroup, false);
        }
    }

    /**
     * View categories returned by getWidgetViewType: one per widget class, except that charts are
     * split five ways by their first series type and iframes two ways by the embed flag.
     */
    enum WidgetType
    {
        Metric,
        SheetSummary,
        ShortcutList,
        ShortcutIcon,
        FreeText,
        Title,
        GridGantt,
        Image,
        /**
         * ChartBar through ChartEmpty all map to the same chart layout in both createView
         * variants.
         */
        ChartBar,
        ChartColumn,
        ChartLine,
        ChartPie,
        ChartEmpty,
        /**
         * IFrame and EmbeddedIFrame inflate different layouts, chosen by the widget's embed flag.
         */
        IFrame,
        EmbeddedIFrame,
        Unknown
    }
}
