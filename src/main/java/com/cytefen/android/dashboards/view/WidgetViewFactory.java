/*
 * Maps a widget model to its Android view along two paths. createView with a Widget picks mobile
 * or desktop style from DisplayData, then a Widget.Visitor inflates the matching layout without
 * attaching it, casts it to the concrete WidgetView class and binds the widget through setWidget
 * before returning it. The other path splits that work: getWidgetViewType reduces a widget to a
 * WidgetType, and the overloads taking a WidgetType only inflate the layout for it, leaving
 * binding to the caller. For each widget kind and style both paths currently choose the same
 * layout, so a change in one table needs the same change in the other.
 */
package com.cytefen.android.dashboards.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytefen.android.cellview.DisplayData;
import com.cytefen.android.dashboards.R;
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
 * Utility class for creating the right views (@see WidgetView) given widget type
 */
public final class WidgetViewFactory
{

    /**
     * Creates the view for the widget, in mobile or desktop style depending on the display data
     */
    public static View createView(ViewGroup parent, Widget widget, DisplayData displayData, boolean forceNoBorder, boolean neverExpand, int defaultBackgroundColor)
    {
        // The mobile path takes no forceNoBorder; mobile views are always bound with it set to
        // true.
        if (displayData.shouldUseMobileStyle())
        {
            return createViewForMobile(parent, widget, displayData, neverExpand, defaultBackgroundColor);
        }

        return createViewForDesktop(parent, widget, displayData, forceNoBorder, neverExpand, defaultBackgroundColor);
    }

    public static View createViewForMobile(ViewGroup parentView, Widget widget, DisplayData displayData, boolean neverExpand, int defaultBackgroundColor)
    {
        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());

        // widget.accept hands back the visitor itself, so the result field, set by setResult in
        // whichever visit method matched, becomes the return value.
        return widget.accept(new Widget.Visitor()
        {
            public View result;

            @Override
            public void visit(MetricWidget widget)
            {
                // Each cast requires the layout's root view to be that class; a mismatched layout
                // fails here with a ClassCastException.
                setResult((MetricWidgetView) inflate(R.layout.view_widget_metric_mobile), widget);
            }

            @Override
            public void visit(SheetSummaryWidget widget)
            {
                setResult((SheetSummaryWidgetView) inflate(R.layout.view_widget_sheet_summary_mobile), widget);
            }

            @Override
            public void visit(ShortcutListWidget widget)
            {
                setResult((ShortcutListWidgetView) inflate(R.layout.view_widget_shortcut_list_mobile), widget);
            }

            @Override
            public void visit(ShortcutIconWidget widget)
            {
                setResult((ShortcutIconWidgetView) inflate(R.layout.view_widget_shortcut_icon_mobile), widget);
            }

            @Override
            public void visit(FreeTextWidget widget)
            {
                setResult((TextWidgetView) inflate(R.layout.view_widget_text_mobile), widget);
            }

            @Override
            public void visit(TitleWidget widget)
            {
                setResult((TextWidgetView) inflate(R.layout.view_widget_title_mobile), widget);
            }

            // GridGantt, image and chart widgets reuse their desktop layouts in mobile style.
            @Override
            public void visit(GridGanttWidget widget)
            {
                setResult((HtmlWidgetView) inflate(R.layout.view_widget_html), widget);
            }

            @Override
            public void visit(ImageWidget widget)
            {
                setResult((ImageWidgetView) inflate(R.layout.view_widget_image), widget);
            }

            @Override
            public void visit(ChartWidget widget)
            {
                setResult((ChartWidgetView) inflate(R.layout.view_widget_chart), widget);
            }

            @Override
            public void visit(IFrameWidget widget)
            {
                // The same getCanEmbed test decides between EmbeddedIFrame and IFrame in
                // getWidgetViewType.
                if (widget.getCanEmbed())
                {
                    setResult((EmbeddedIFrameWidgetView) inflate(R.layout.view_widget_embedded_iframe_mobile), widget);
                }
                else
                {
                    setResult((IFrameWidgetView) inflate(R.layout.view_widget_iframe_mobile), widget);
                }
            }

            @Override
            public void visit(UnknownWidget widget)
            {
                setResult((UnknownWidgetView) inflate(R.layout.view_widget_unknown_mobile), widget);
            }

            private View inflate(int id)
            {
                // Passing the parent without attaching lets the inflated root get layout params
                // suited to it; adding the view to a container is left to the caller.
                return inflater.inflate(id, parentView, false);
            }

            // Binding happens before the view is stored, so the returned view already shows the
            // widget.
            private <T extends Widget> void setResult(WidgetView<T> view, T widget)
            {
                view.setWidget(widget, displayData, true, neverExpand, defaultBackgroundColor);

                result = (View) view;
            }
        }).result;
    }

    /**
     * Mirrors the mobile method with desktop layouts, passing the caller's forceNoBorder through;
     * here FreeText and Title widgets share one text layout.
     */
    public static View createViewForDesktop(ViewGroup parentView, Widget widget, DisplayData displayData, boolean forceNoBorder, boolean neverExpand, int defaultBackgroundColor)
    {
        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());

        return widget.accept(new Widget.Visitor()
        {
            public View result;

            @Override
            public void visit(MetricWidget widget)
            {
                setResult((MetricWidgetView) inflate(R.layout.view_widget_metric), widget);
            }

            @Override
            public void visit(SheetSummaryWidget widget)
            {
                setResult((SheetSummaryWidgetView) inflate(R.layout.view_widget_sheet_summary), widget);
            }

            @Override
            public void visit(ShortcutListWidget widget)
            {
                setResult((ShortcutListWidgetView) inflate(R.layout.view_widget_shortcut_list), widget);
            }

            @Override
            public void visit(ShortcutIconWidget widget)
            {
                setResult((ShortcutIconWidgetView) inflate(R.layout.view_widget_shortcut_icon), widget);
            }

            @Override
            public void visit(FreeTextWidget widget)
            {
                setResult((TextWidgetView) inflate(R.layout.view_widget_text), widget);
            }

            @Override
            public void visit(TitleWidget widget)
            {
                // A title widget gets the same layout and view class as free text in desktop
                // style.
                setResult((TextWidgetView) inflate(R.layout.view_widget_text), widget);
            }

            @Override
            public void visit(GridGanttWidget widget)
            {
                setResult((HtmlWidgetView) inflate(R.layout.view_widget_html), widget);
            }

            @Override
            public void visit(ImageWidget widget)
            {
                setResult((ImageWidgetView) inflate(R.layout.view_widget_image), widget);
            }

            @Override
            public void visit(ChartWidget widget)
            {
                setResult((ChartWidgetView) inflate(R.layout.view_widget_chart), widget);
            }

            @Override
            public void visit(IFrameWidget widget)
            {
                if (widget.getCanEmbed())
                {
                    setResult((EmbeddedIFrameWidgetView) inflate(R.layout.view_widget_embedded_iframe), widget);
                }
                else
                {
                    setResult((IFrameWidgetView) inflate(R.layout.view_widget_iframe), widget);
                }
            }

            @Override
            public void visit(UnknownWidget widget)
            {
                setResult((UnknownWidgetView) inflate(R.layout.view_widget_unknown), widget);
            }

            public final View inflate(int id)
            {
                return inflater.inflate(id, parentView, false);
            }

            public final <T extends Widget> void setResult(WidgetView<T> view, T widget)
            {
                view.setWidget(widget, displayData, forceNoBorder, neverExpand, defaultBackgroundColor);

                result = (View) view;
            }
        }).result;
    }

    /**
     * Finer than the set of layouts: all five chart values inflate the same chart layout, and
     * FreeText and Title share a layout in desktop style.
     */
    public enum WidgetType
    {
        Metric,
        SheetSummary,
        ShortcutList,
        ShortcutIcon,
        FreeText,
        Title,
        GridGantt,
        Image,
        ChartBar,
        ChartColumn,
        ChartLine,
        ChartPie,
        ChartEmpty,
        IFrame,
        EmbeddedIFrame,
        Unknown
    }

    /**
     * Only reads the widget to classify it; no view is inflated or bound.
     */
    public static WidgetType getWidgetViewType(Widget widget)
    {
        return widget.accept(new Widget.Visitor()
        {
            public WidgetType type;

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
                // A null or empty series list yields ChartEmpty, and only the first series decides
                // the type of the whole chart.
                ArrayList<Series> series = widget.getSeries();
                if (series != null && !series.isEmpty())
                {
                    // The string match is exact and case-sensitive: "stackedcolumn" gives
                    // ChartColumn, while "Bar" or any unlisted type falls to ChartEmpty.
                    switch (series.get(0).getSeriesType())
                    {
                        case "bar":
                        case "stackedbar":
                            type = WidgetType.ChartBar;
                            break;
                        case "column":
                        case "stackedcolumn":
                            type = WidgetType.ChartColumn;
                            break;
                        case "line":
                            type = WidgetType.ChartLine;
                            break;
                        case "pie":
                            type = WidgetType.ChartPie;
                            break;
                        default:
                            type = WidgetType.ChartEmpty;
                            break;
                    }
                }
                else
                {
                    type = WidgetType.ChartEmpty;
                }
            }

            @Override
            public void visit(IFrameWidget widget)
            {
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
        }).type;
    }

    /**
     * Creates the view for the widget type, in mobile or desktop style
     */
    public static View createView(ViewGroup parent, WidgetType widgetType, LayoutInflater inflater, boolean useMobileStyle)
    {
        if (useMobileStyle)
        {
            return createViewForMobile(parent, widgetType, inflater);
        }

        // Falls through to the desktop table in the three-argument overload.
        return createView(parent, widgetType, inflater);
    }

    /**
     * Inflates the desktop layout for a type without binding any widget; the caller must still
     * call setWidget on the result.
     */
    public static View createView(ViewGroup parent, WidgetType widgetType, LayoutInflater inflater)
    {
        int layoutID;
        switch (widgetType)
        {
            case Metric:
                layoutID = R.layout.view_widget_metric;
                break;

            case SheetSummary:
                layoutID = R.layout.view_widget_sheet_summary;
                break;

            // Desktop style shares one text layout between free text and title widgets.
            case FreeText:
            case Title:
                layoutID = R.layout.view_widget_text;
                break;

            case ShortcutList:
                layoutID = R.layout.view_widget_shortcut_list;
                break;

            case ShortcutIcon:
                layoutID = R.layout.view_widget_shortcut_icon;
                break;

            case GridGantt:
                layoutID = R.layout.view_widget_html;
                break;

            case Image:
                layoutID = R.layout.view_widget_image;
                break;

            // Every chart variant, including ChartEmpty, inflates the same chart layout.
            case ChartColumn:
            case ChartBar:
            case ChartLine:
            case ChartPie:
            case ChartEmpty:
                layoutID = R.layout.view_widget_chart;
                break;

            case IFrame:
                layoutID = R.layout.view_widget_iframe;
                break;

            case EmbeddedIFrame:
                layoutID = R.layout.view_widget_embedded_iframe;
                break;

            // Unknown and any value not listed fall back to the unknown-widget layout.
            case Unknown:
            default:
                layoutID = R.layout.view_widget_unknown;
                break;
        }

        return inflater.inflate(layoutID, parent, false);
    }

    /**
     * Mobile counterpart of the desktop table: Title and FreeText get separate layouts here, while
     * GridGantt, Image and all chart types reuse the desktop layouts.
     */
    public static View createViewForMobile(ViewGroup parent, WidgetType widgetType, LayoutInflater inflater)
    {
        int layoutID;
        switch (widgetType)
        {
            case Metric:
                layoutID = R.layout.view_widget_metric_mobile;
                break;

            case SheetSummary:
                layoutID = R.layout.view_widget_sheet_summary_mobile;
                break;

            case ShortcutList:
                layoutID = R.layout.view_widget_shortcut_list_mobile;
                break;

            case ShortcutIcon:
                layoutID = R.layout.view_widget_shortcut_icon_mobile;
                break;

            // Unlike desktop style, titles use their own mobile layout, matching the TitleWidget
            // case of the mobile visitor.
            case Title:
                layoutID = R.layout.view_widget_title_mobile;
                break;

            case FreeText:
                layoutID = R.layout.view_widget_text_mobile;
                break;

            case GridGantt:
                layoutID = R.layout.view_widget_html;
                break;

            case Image:
                layoutID = R.layout.view_widget_image;
                break;

            case ChartColumn:
            case ChartBar:
            case ChartLine:
            case ChartPie:
            case ChartEmpty:
                layoutID = R.layout.view_widget_chart;
                break;

            case IFrame:
                layoutID = R.layout.view_widget_iframe_mobile;
                break;

            case EmbeddedIFrame:
                layoutID = R.layout.view_widget_embedded_iframe_mobile;
                break;

            case Unknown:
            // Any value not listed falls back to the mobile unknown-widget layout.
            default:
                layoutID = R.layout.view_widget_unknown_mobile;
                break;
        }

        return inflater.inflate(layoutID, parent, false);
    }
}
