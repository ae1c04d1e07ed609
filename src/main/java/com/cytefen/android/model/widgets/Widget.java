/*
 * Abstract base model for one dashboard widget. Its two constructors fill the same fields, either
 * from an API DTO or from a StructuredObject read through map-field tokens. In both, the title
 * becomes a formatted StyledText only when the widget asks to show its title, colors go through
 * ColorUtil, and a widget-level error becomes a CallException. Subclasses supply accept for the
 * Visitor overloads and a tracking action. The desktop comparator orders widgets by row, then
 * column.
 */
package com.cytefen.android.model.widgets;

import com.cytefen.android.apiclientprovider.dto.dashboard.WidgetError;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.framework.network.ErrorParser;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.util.ColorUtil;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.Linkifier;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Object model representation for a generic dashboard widget.
 *
 */
public abstract class Widget
{
    /**
     * Size and position are copied as given from the source, with no scaling or checks.
     */
    public final int                  m_width;
    public final int                  m_height;
    public final int                  m_xPosition;
    public final int                  m_yPosition;
    /**
     * Null exactly when the source says the title is hidden; when shown it is non-null even for a
     * blank title.
     */
    public final StyledText           m_title;
    public final boolean              m_showTitleIcon;
    public final long                 m_id;
    public final boolean              m_hasBorder;
    /**
     * Nullable, since ColorUtil.getHtmlColor is called with a null default; neither color field
     * takes part in equals or hashCode.
     */
    public final Integer              m_backgroundColor;
    public final Integer              m_titleBackgroundColor;

    // an error at the overall widget level
    public CallException              m_overallError;

    /**
     * Styled text for use in the Widgets.
     */
    public static final class StyledText
    {
        /**
         * Never null when built by the formatting constructor; the title constructor keeps
         * whatever string it is given.
         */
        public final String                     text;
        public final CellStyleManager.Style     style;
        public final List<Linkifier.LinkSpec>   links;

        /**
         * Formats the value with the CellFormatter; links are created only when requested.
         */
        public StyledText(
            CellFormatter   formatter,
            String          value,
            String          format,
            ColumnType      columnType,
            CellStyleManager styleManager,
            boolean         createApplicationLinks)
        {
            // The formatter holds state: getDisplayValue reads the result of this format call, so
            // the two calls must stay adjacent and in this order.
            formatter.format(value, format, columnType);
            DisplayValue displayValue = formatter.getDisplayValue();

            this.text = displayValue.text != null ? displayValue.text : "";
            // Combines the formatted text style with both colors into one shared style object
            // obtained from the manager.
            this.style = styleManager.obtainStyle(displayValue.textStyle, displayValue.textColor, displayValue.backgroundColor);

            // Always set, but may be null.
            this.links = CellFormatter.linkify(createApplicationLinks ? text : null);
        }

        /**
         * Title initializer, which differs from the initializer above in that the text is used
         * as given, without formatting.
         */
        public StyledText(
            CellFormatter       formatter,
            String              title,
            CellStyleManager.Style    style,
            boolean             createApplicationLinks)
        {
            // No formatting happens here, so a null title stays null.
            this.text = title;
            this.style = style;
            // Always set, but may be null.
            this.links = CellFormatter.linkify(createApplicationLinks ? text : null);
        }

        /**
         * Swaps only the style; text and the same links list reference are carried over, not
         * copied.
         */
        public StyledText(StyledText styledText, CellStyleManager.Style newStyle)
        {
            this.text = styledText.text;
            this.style = newStyle;
            this.links = styledText.links;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            // An exact-class check; StyledText is final, so this matches instanceof apart from the
            // null case.
            if ((obj == null) || (StyledText.class != obj.getClass()))
            {
                return false;
            }

            StyledText that = (StyledText)obj;
            return Objects.equals(this.text, that.text)
                   && Objects.equals(this.style, that.style)
                   && Objects.equals(this.links, that.links);
        }

        @Override
        public int hashCode()
        {
            // Uses the same three fields as equals, so equal instances hash alike.
            return Objects.hash(this.text, this.style, this.links);
        }
    }

    /**
     * Initialize from a DTO widget
     */
    public Widget(
        com.cytefen.android.apiclientprovider.dto.dashboard.widget.Widget    widget,
        CellFormatter                                                           cellFormatter,
        CellStyleManager                                                        cellStyleManager,
        boolean                                                                 hasBorder) throws IOException
    {
        // it is possible for a widget's 'show title' setting to be inconsistent with its actual title...
        // a blank title is still a title, and therefore our styled-text title should not be null.
        if (widget.getShowTitle())
        {
            // Null title or format become empty strings, so a shown but blank title still gets a
            // StyledText.
            String titleText = widget.getTitle() != null ? widget.getTitle() : "";
            String textTitleFormat = widget.getTitleFormat() != null ? widget.getTitleFormat() : "";
            // A null column type is passed, and link creation is always off for titles.
            m_title = new StyledText(cellFormatter,
                                     titleText,
                                     textTitleFormat,
                                     null,
                                     cellStyleManager,
                                     false);
        }
        else
        {
            m_title = null;
        }
        m_showTitleIcon      = widget.getShowTitleIcon();
        m_id                 = widget.getId();
        m_width              = widget.getWidth();
        m_height             = widget.getHeight();
        m_xPosition          = widget.getXPosition();
        m_yPosition          = widget.getYPosition();
        m_hasBorder          = hasBorder;
        // Null is passed on when either the contents object or its color is missing, so ColorUtil
        // decides the result from its null default.
        String backgroundColor = (widget.getContents() != null && widget.getContents().getBackgroundColor() != null) ?
                widget.getContents().getBackgroundColor() : null;

        m_backgroundColor = ColorUtil.getHtmlColor(backgroundColor, ColorUtil.HtmlColorMapping.Css, null);
        // widget-level error
        WidgetError widgetError = widget.getError();
        if (widgetError != null)
        {
            // The DTO error's code and message carry over; the leading -1 is the same value the
            // StructuredObject constructor passes to ErrorParser.
            m_overallError = new CallException(-1, widgetError.getErrorCode(), widgetError.getMessage());
        }
        else
        {
            m_overallError = null;
        }
        // The title background is read from the widget itself, not from its contents.
        m_titleBackgroundColor = ColorUtil.getHtmlColor(widget.getTitleBackgroundColor(), ColorUtil.HtmlColorMapping.Css, null);
    }

    /**
     * Initialize with a StructuredObject
     */
    public Widget(
        StructuredObject    object,
        long                widgetToken,
        CellFormatter       cellFormatter,
        CellStyleManager    cellStyleManager,
        boolean             hasBorder) throws IOException
    {
        // A missing showTitle field counts as false, so m_title stays null.
        if (JsonUtil.parseBooleanValue("showTitle", object, object.getMapFieldValueToken(widgetToken, "showTitle"), false))
        {
            String titleText = JsonUtil.parseStringValue("title", object, object.getMapFieldValueToken(widgetToken, "title"), "");
            String textTitleFormat = JsonUtil.parseStringValue("titleFormat", object, object.getMapFieldValueToken(widgetToken, "titleFormat"), "");
            m_title = new StyledText(cellFormatter, titleText, textTitleFormat, null, cellStyleManager, false);
        }
        else
        {
            m_title = null;
        }
        m_showTitleIcon      = JsonUtil.parseBooleanValue("showTitleIcon", object, object.getMapFieldValueToken(widgetToken, "showTitleIcon"), false);
        // Unlike the boolean and title fields, id, size and position are parsed with no default
        // value.
        m_id                 = JsonUtil.parseLongValue("id", object, object.getMapFieldValueToken(widgetToken, "id"));
        m_width              = JsonUtil.parseIntValue("width", object, object.getMapFieldValueToken(widgetToken, "width"));
        m_height             = JsonUtil.parseIntValue("height", object, object.getMapFieldValueToken(widgetToken, "height"));
        m_xPosition          = JsonUtil.parseIntValue("xPosition", object, object.getMapFieldValueToken(widgetToken, "xPosition"));
        m_yPosition          = JsonUtil.parseIntValue("yPosition", object, object.getMapFieldValueToken(widgetToken, "yPosition"));
        m_hasBorder          = hasBorder;

        // A token of 0 marks an absent field here and for the error below, so backgroundColor is
        // only read when contents exists.
        long widgetContentsToken = object.getMapFieldValueToken(widgetToken, "contents");
        String backgroundColor = (widgetContentsToken != 0) ?
                    JsonUtil.parseStringValue("backgroundColor", object, object.getMapFieldValueToken(widgetContentsToken, "backgroundColor"), null) :
                    null;
        m_backgroundColor = ColorUtil.getHtmlColor(backgroundColor, ColorUtil.HtmlColorMapping.Css, null);

        // Title background color - is allowed to be null
        m_titleBackgroundColor = ColorUtil.getHtmlColor(JsonUtil.parseStringValue("titleBackgroundColor", object, object.getMapFieldValueToken(widgetToken, "titleBackgroundColor"), null), ColorUtil.HtmlColorMapping.Css, null);

        long errorToken = object.getMapFieldValueToken(widgetToken, "error");
        if (errorToken != 0)
        {
            // Unlike the DTO path, the whole error object is handed to ErrorParser using its
            // token.
            m_overallError = ErrorParser.parseCallException(-1, object, errorToken);
        }
        else
        {
            m_overallError = null;
        }
    }

    public long getId()
    {
        return m_id;
    }

    public boolean hasBorder()
    {
        return m_hasBorder;
    }

    public int getWidth()
    {
        return m_width;
    }

    public int getHeight()
    {
        return m_height;
    }

    public int getXPosition()
    {
        return m_xPosition;
    }

    public int getYPosition()
    {
        return m_yPosition;
    }

    public StyledText getTitle()
    {
        return m_title;
    }

    public boolean showTitleIcon()
    {
        return m_showTitleIcon;
    }

    public final CallException getOverallError()
    {
        return m_overallError;
    }

    public Integer getBackgroundColor()
    {
        return m_backgroundColor;
    }

    public int getTitleBackgroundColor()
    {
        Integer titleBackgroundColor;
        // An explicit color of 0 is treated like a missing one. For example, with
        // m_titleBackgroundColor 0 and a title whose style background is X, the result is X; with
        // no title at all, the result is 0.
        if (m_titleBackgroundColor != null && m_titleBackgroundColor != 0)
        {
          titleBackgroundColor = m_titleBackgroundColor;
        }
        else
        {
            // Fall back to the title's background color, or 0 when there is no title.
            titleBackgroundColor = (m_title != null) ? m_title.style.getBackgroundColor() : 0;
        }

        // Auto-unboxes to int, so the result is never null.
        return titleBackgroundColor;
    }

    /**
     * Returns a copy of the given StyledText using the default text style, keeping its text and
     * background colors.
     */
    public static StyledText overrideStyledText(CellStyleManager cellStyleManager, StyledText styledText)
    {
        // Only the text style is reset to the default; text color and background come from the
        // original style.
        CellStyleManager.Style newStyle = cellStyleManager.obtainStyle(CellStyleManager.getDefaultStyle(),
                                                                    styledText.style.getTextColor(),
                                                                    styledText.style.getBackgroundColor());
        // Built with the copy constructor, so the text and links list are shared with the input.
        StyledText overridingStyledText = new StyledText(styledText, newStyle);
        return overridingStyledText;
    }

    /**
     * Determines whether a widget object can handle unspecified height; default
     * is true, but refer to individual widgets to see if this is fully supported.
     */
    public boolean canHandleUnspecifiedHeight()
    {
        // Subclasses override this to opt out when they can't lay out without a known height.
        return true;
    }

    /**
     * Returns true if the view being rendered by this widget should scale uniformly,
     * that is preserve the aspect ratio. By default returns false (scale non-uniformly)
     */
    public boolean shouldScaleUniformly()
    {
        return false;
    }

    /**
     * An object that contains order-dependent data.
     */
    public static class OrderedDataItem implements Comparable<OrderedDataItem>
    {
        public final int m_order;

        public OrderedDataItem(StructuredObject  object,
                               long              token) throws IOException
        {
            // An item with no order field gets 0, so it sorts before any item with a positive
            // order.
            m_order = JsonUtil.parseIntValue("order",
                                             object,
                                             object.getMapFieldValueToken(token, "order"),
                                             0);
        }

        /**
         * Sort by order.
         */
        @Override
        public int compareTo(OrderedDataItem o)
        {
            // Returns only -1, 0 or 1. For example, orders 2 and 5 give -1, and two items with
            // order 3 give 0.
            if (m_order != o.m_order)
            {
                return m_order < o.m_order ? -1 : 1;
            }
            else
            {
                return 0;
            }
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if ((obj == null) || (getClass() != obj.getClass()))
            {
                return false;
            }

            OrderedDataItem that = (OrderedDataItem)obj;
            // Equality uses only the order, matching compareTo, so distinct items with the same
            // order are equal.
            return (m_order == that.m_order);
        }

        @Override
        public int hashCode()
        {
            // Returns the order itself, which stays consistent with equals.
            return m_order;
        }
    }

    // Desktop widget comparator: sort by yPosition, then xPosition.
    // This yields the closest order to the layout on the desktop.
    public static final Comparator<Widget> s_desktopOrderComparator = (lhs, rhs) -> {
        // Integer.compare avoids the overflow that subtraction could hit. A widget at y=1, x=9
        // sorts before one at y=2, x=0.
        int compare = Integer.compare(lhs.m_yPosition, rhs.m_yPosition);
        if (0 != compare)
        {
            return compare;
        }

        // Reached only for widgets in the same row.
        return Integer.compare(lhs.m_xPosition, rhs.m_xPosition);
    };

    /**
     * Returns a comparator that will sort widgets in the same order as they are laid out in
     * the desktop.
     */
    public static Comparator<Widget> getDesktopOrderComparator()
    {
        // Returns the one shared stateless instance, so callers need not build their own.
        return s_desktopOrderComparator;
    }

    /**
     * An interface for element visitors.
     */
    public interface Visitor
    {
        /**
         * One overload per concrete widget type; adding a widget type means adding an overload
         * here and updating every implementation.
         */
        void visit(ChartWidget chartWidget);
        void visit(FreeTextWidget freeTextWidget);
        void visit(GridGanttWidget gridGanttWidget);
        void visit(ImageWidget imageWidget);
        void visit(IFrameWidget iFrameWidget);
        void visit(MetricWidget metricWidget);
        void visit(ShortcutIconWidget shortcutWidget);
        void visit(ShortcutListWidget shortcutListWidget);
        void visit(SheetSummaryWidget sheetSummaryWidget);
        void visit(TitleWidget titleWidget);
        void visit(UnknownWidget unknownWidget);
    }

    /**
     * Generic in V, so the caller gets back its own visitor type and can read results from it
     * directly.
     */
    public abstract <V extends Visitor> V accept(V visitor);

    /**
     * Get the tracking action associated with the widget.
     */
    abstract public Action getWidgetTrackingAction();

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // An exact-class check, so widgets of different subclasses are never equal even when their
        // fields match.
        if ((obj == null) || (getClass() != obj.getClass()))
        {
            return false;
        }

        Widget that = (Widget)obj;
        // Background and title background colors are left out, so two widgets differing only in
        // color compare equal.
        return (this.m_width == that.m_width)
               && (this.m_height == that.m_height)
               && (this.m_xPosition == that.m_xPosition)
               && (this.m_yPosition == that.m_yPosition)
               && (this.m_showTitleIcon == that.m_showTitleIcon)
               && (this.m_id == that.m_id)
               && (this.m_hasBorder == that.m_hasBorder)
               && (Objects.equals(this.m_title, that.m_title))
               && (Objects.equals(this.m_overallError, that.m_overallError));
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields that equals compares, so the two stay consistent.
        return Objects.hash(m_width, m_height, m_xPosition, m_yPosition, m_title, m_showTitleIcon, m_id, m_hasBorder, m_overallError);
    }
}
