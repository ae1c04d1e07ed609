/*
 * Builds a renderable chart model (axes, point series, legend, gridline styles and an optional
 * hyperlink) from a dashboard chart DTO. The constructor stops early when the DTO carries an error
 * or has no contents. Otherwise parseChart reads the axes first, because the horizontal axis scale
 * type decides how scatter x values are placed, and then the series. Each value is read the same
 * way: the DTO is serialized back to JSON with the shared Moshi instance and fed to one reused
 * JsonParser. The resulting StructuredObject is formatted by a ColumnType into shared Value,
 * DisplayValue and ChartNumericValue scratch objects, and m_isNonNumeric collects per-axis flags
 * across all series.
 */
package com.cytefen.android.model.widgets;

import com.cytefen.android.apiclientprovider.MoshiProviderKt;
import com.cytefen.android.apiclientprovider.dto.dashboard.Column;
import com.cytefen.android.apiclientprovider.dto.dashboard.DataType;
import com.cytefen.android.apiclientprovider.dto.dashboard.GridLines;
import com.cytefen.android.apiclientprovider.dto.dashboard.Hyperlink;
import com.cytefen.android.apiclientprovider.dto.dashboard.LabelType;
import com.cytefen.android.apiclientprovider.dto.dashboard.Legend;
import com.cytefen.android.apiclientprovider.dto.dashboard.Location;
import com.cytefen.android.apiclientprovider.dto.dashboard.SeriesData;
import com.cytefen.android.apiclientprovider.dto.dashboard.TitleInfo;
import com.cytefen.android.apiclientprovider.dto.dashboard.content.ChartWidgetContent;
import com.cytefen.android.framework.network.CallException;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.model.widgets.chart.Axis;
import com.cytefen.android.model.widgets.chart.LegendInfo;
import com.cytefen.android.model.widgets.chart.Point;
import com.cytefen.android.model.widgets.chart.Series;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.ChartNumericValue;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.JsonParser;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.ProjectCalendar;
import com.cytefen.smsheet.SmsheetUtil;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.Value;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class ChartWidget extends Widget {
    /**
     * Shared by every static helper to turn DTOs back into JSON text for the smsheet parser.
     */
    public static final Moshi moshi = MoshiProviderKt.newMoshi();

    /**
     * Stays null when the constructor returns early. isChartSupported tests for that, but
     * checkErrors, isStacked and isDataLabelsShownByUser iterate it directly, so they need a
     * completed parse.
     */
    public ArrayList<Series> m_series;
    public LegendInfo m_legend;
    public Axis m_verticalAxis;
    public Axis m_horizontalAxis;
    /**
     * Both gridline styles are assigned only when parsing gets past the pie check, and become NONE
     * when the DTO omits gridlines.
     */
    public GridLines.LineStyle m_verticalGridLineStyle;
    public GridLines.LineStyle m_horizontalGridLineStyle;

    // Contains info on if the X, Y axes are non-numeric types.
    public final boolean[] m_isNonNumeric = new boolean[2];

    /**
     * Final, so every constructor path assigns it, including both early returns.
     */
    public final CellHyperlink m_hyperlink;
    // Should be false by default. This can be set during the lifetime of the chart widget, depending on user interaction in UI.
    public boolean m_shouldShowDataLabels;

    public ChartWidget(
            com.cytefen.android.apiclientprovider.dto.dashboard.widget.ChartWidget fromJson,
            CellFormatter formatter, CellStyleManager styleManager, boolean isEditable)
            throws IOException {
        super(fromJson, formatter, styleManager, isEditable);
        // A server-side error skips all parsing, and every chart field keeps its default.
        if (fromJson.getError() != null) {
            m_hyperlink = null;
            return;
        }

        ChartWidgetContent contents = fromJson.getContents();
        if (contents == null) {
            m_hyperlink = null;
            return;
        }

        Hyperlink hyperlink = contents.getHyperlink();
        if (hyperlink != null) {
            m_hyperlink = CellHyperlinkFactory.newStringHyperlink(hyperlink.getUrl());
        } else {
            m_hyperlink = null;
        }

        // Parse failures are recorded as a CallException with code -1 instead of being thrown, so
        // the widget still exists. Fields set before the failure, such as the axes, stay
        // populated.
        try {
            parseChart(contents, formatter, styleManager);
        } catch (IOException e) {
            m_overallError = new CallException(-1, e.getMessage());
        }
    }

    public void parseChart(ChartWidgetContent contents, CellFormatter formatter,
            CellStyleManager styleManager) throws IOException {
        // MultiClose closes everything added to it when the block exits, including on the early
        // return below. chartNumericValue is not added to it.
        try (MultiClose multiClose = new MultiClose()) {
            // Use default values.
            ProjectCalendar calendar = multiClose
                    .add(new ProjectCalendar(1, 1, 5, (8 * 3600 * 1000), null));
            Value value = multiClose.add(new Value());
            DisplayValue displayValue = multiClose.add(new DisplayValue());
            ChartNumericValue chartNumericValue = new ChartNumericValue();
            // One parser serves every column info, title and data point. Each consume is paired
            // with a finish before the next consume.
            JsonParser jsonParser = multiClose.add(new JsonParser());

            // parse axes
            List<com.cytefen.android.apiclientprovider.dto.dashboard.Axis> axisSource = contents
                    .getAxes();
            // parseAxes returns null when the DTO has no axes list, which leaves both axes null.
            ArrayList<Axis> axes = parseAxes(axisSource, formatter, styleManager);
            if (axes != null) {
                for (Axis axis : axes) {
                    // A LEFT and a RIGHT axis both land in m_verticalAxis, and the later one in
                    // the list wins. An axis with location NONE, or any other location, is
                    // assigned to neither slot.
                    switch (axis.getLocation()) {
                        case LEFT:
                        case RIGHT:
                            m_verticalAxis = axis;
                            break;
                        case TOP:
                        case BOTTOM:
                            m_horizontalAxis = axis;
                            break;
                    }
                }
            }

            // Get scale type
            com.cytefen.android.apiclientprovider.dto.dashboard.Axis.ScaleType scaleType =
                    m_horizontalAxis != null ? m_horizontalAxis.getScaleType()
                            : com.cytefen.android.apiclientprovider.dto.dashboard.Axis.ScaleType.NONE;

            // parse series
            List<com.cytefen.android.apiclientprovider.dto.dashboard.Series> seriesSource =
                    contents.getSeries();
            // Series come after the axes because scaleType (NONE when there is no horizontal axis)
            // is needed for scatter x placement.
            m_series = parseSeries(seriesSource, jsonParser, formatter, styleManager, calendar,
                    value, displayValue, chartNumericValue, m_isNonNumeric, scaleType);

            // When this check fails, the legend and gridline fields are never assigned.
            if (checkErrors()) {
                m_overallError = new CallException(-1, "Invalid chart data");
                return;
            }

            // Parse legend
            Legend legend = contents.getLegend();
            if (legend != null) {
                Location location = legend.getLocation();
                String legendFormat = legend.getLegendFormat() != null ?
                        legend.getLegendFormat() :
                        "";
                // The legend title has empty text. Only the legend format is carried, with an
                // empty format when none is given.
                StyledText legendTitle =
                        new StyledText(formatter, "", legendFormat, null, styleManager, false);
                m_legend = new LegendInfo(location, legendTitle);
            } else {
                m_legend = null;
            }

            GridLines verticalGridLines = contents.getVerticalGridLines();
            m_verticalGridLineStyle = verticalGridLines != null ?
                    verticalGridLines.getLineStyle() :
                    GridLines.LineStyle.NONE;

            GridLines horizontalGridLines = contents.getHorizontalGridLines();
            m_horizontalGridLineStyle = horizontalGridLines != null ?
                    horizontalGridLines.getLineStyle() :
                    GridLines.LineStyle.NONE;
        }
    }

    /**
     * Returns true as soon as a series whose type is "pie" (case-insensitively) holds a point with
     * y below zero. NaN y values compare false, so invalid points never trigger it. An empty
     * series list returns false.
     */
    public boolean checkErrors() {
        for (Series series : m_series) {
            if ("PIE".equalsIgnoreCase(series.getSeriesType())) {
                for (Point point : series.getPoints()) {
                    if (point.getY() < 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Double dispatch: the visitor picks the chart overload, and the same visitor is returned for
     * chaining.
     */
    @Override
    public <V extends Visitor> V accept(V v) {
        v.visit(this);
        return v;
    }

    /**
     * With title text, the given format is used only when titleInfo says TEXT_NUMBER, and an empty
     * format is used otherwise. Without text, an empty title is styled with the given format, or
     * with "" when that is null.
     */
    public static StyledText getAxisTitleStyledText(String titleText, TitleInfo titleInfo, String format,
            CellFormatter formatter, CellStyleManager styleManager) {
        if (titleText != null) {
            if (titleInfo != null && DataType.TEXT_NUMBER == titleInfo.getType()) {
                return new StyledText(formatter, titleText, format, null, styleManager, false);
            } else {
                return new StyledText(formatter, titleText, "", null, styleManager, false);
            }
        }

        String actualFormat = format != null ? format : "";
        return new StyledText(formatter, "", actualFormat, null, styleManager, false);
    }

    /**
     * Converts each DTO series into a Series in list order. The list must be non-null. The scratch
     * Value, DisplayValue and ChartNumericValue are overwritten by every title and point parsed,
     * and isNonNumeric is only ever set to true, never reset.
     */
    public static ArrayList<Series> parseSeries(List<com.cytefen.android.apiclientprovider.dto.dashboard.Series> list, JsonParser m_jsonParser, CellFormatter m_cellFormatter, CellStyleManager styleManager, ProjectCalendar projectCalendar, Value value, DisplayValue displayValue, ChartNumericValue chartNumericValue, boolean[] isNonNumeric, com.cytefen.android.apiclientprovider.dto.dashboard.Axis.ScaleType scaleType) throws IOException {
        int listLength = list.size();
        ArrayList<Series> seriesArrayList = new ArrayList<>(listLength);

        for (com.cytefen.android.apiclientprovider.dto.dashboard.Series series : list) {
            // A missing column info falls back to TextNumber, for both y and x.
            ColumnType yDataType =
                    series.getYColumnInfo() != null ? getColumnType(series.getYColumnInfo(), m_jsonParser) : ColumnType.TextNumber.instance();
            ColumnType xDataType =
                    series.getXColumnInfo() != null ? getColumnType(series.getXColumnInfo(), m_jsonParser) : ColumnType.TextNumber.instance();

            // The column types are handed to the Series, so they must not be closed manually.
            yDataType.markUnableToManuallyClose();
            xDataType.markUnableToManuallyClose();

            String title = getFormattedTitle(series, m_jsonParser, value, projectCalendar, chartNumericValue, displayValue);

            // The enum name is lowercased with Locale.ROOT. checkErrors and isChartSupported later
            // compare against lowercase or case-insensitive names.
            String seriesType = series.getSeriesType().name().toLowerCase(Locale.ROOT);
            String xFormat = series.getXFormat();
            String yFormat = series.getYFormat();

            // An absent color gives 0. See rbga2argb for the byte reordering.
            int seriesColor = series.getColor() != null ?
                    rbga2argb(series.getColor()) :
                    0;

            LabelType labelType =
                    series.getDataLabels() != null ? series.getDataLabels().getLabelType() : LabelType.NONE;

            ArrayList<Point> points =
                    parseSeriesData(series.getSeriesData(), m_jsonParser, m_cellFormatter,
                            styleManager, value, projectCalendar, chartNumericValue,
                            displayValue, yDataType, xDataType, isNonNumeric, seriesType,
                            xFormat, yFormat, scaleType);

            // Comparing with TRUE.equals turns a null filled, stacked or half flag into false. A
            // null hole size becomes 0, and null axis locations become NONE.
            Boolean defaultIsFilled = Boolean.TRUE;
            Series s = new Series(title, seriesType, defaultIsFilled.equals(series.isFilled()),
                    series.getLineType(), 6, "CIRCLE",
                    series.getHoleSize() != null ? series.getHoleSize() : 0,
                    defaultIsFilled.equals(series.isStacked()),
                    defaultIsFilled.equals(series.isHalf()), xFormat, yFormat, xDataType,
                    yDataType, seriesColor,
                    series.getAxisLocationY() != null ? series.getAxisLocationY() : Location.NONE,
                    series.getAxisLocationX() != null ? series.getAxisLocationX() : Location.NONE,
                    labelType, points);

            seriesArrayList.add(s);
        }
        return seriesArrayList;
    }

    /**
     * Round-trips the Column DTO through JSON into a StructuredObject that
     * ColumnType.parseFromJson can read. The StructuredObject is closed when the method returns.
     */
    public static ColumnType getColumnType(Column columnInfo, JsonParser m_jsonParser) throws IOException {
        JsonAdapter<Column> adapter = moshi.adapter(Column.class);
        m_jsonParser.consume(adapter.toJson(columnInfo));
        try (StructuredObject columnStructuredObject = m_jsonParser.finish()) {
            ColumnType yDataType = ColumnType
                    .parseFromJson(columnStructuredObject,
                            columnStructuredObject.getRootValueToken(), true);
            return yDataType;
        }
    }

    /**
     * The column type comes from TitleInfo when present, and is TextNumber otherwise. The whole
     * series is then serialized, and its "title" field is formatted with the series title format.
     * A missing field is formatted as a null value. The returned text is read from displayValue,
     * which stays overwritten afterwards.
     */
    public static String getFormattedTitle(com.cytefen.android.apiclientprovider.dto.dashboard.Series series, JsonParser m_jsonParser, Value value,
            ProjectCalendar projectCalendar, ChartNumericValue chartNumericValue,
            DisplayValue displayValue) throws IOException {
        ColumnType colType;
        TitleInfo titleInfo = series.getTitleInfo();
        if (titleInfo != null) {
            JsonAdapter<TitleInfo> adapter = moshi.adapter(TitleInfo.class);
            m_jsonParser.consume(adapter.toJson(titleInfo));
            try (StructuredObject titleStructuredObject = m_jsonParser.finish()) {
                colType = ColumnType
                        .parseFromJson(titleStructuredObject,
                                titleStructuredObject.getRootValueToken(), true);
            }
        } else {
            colType = ColumnType.TextNumber.instance();
        }

        // The column type must not be closed manually.
        colType.markUnableToManuallyClose();

        JsonAdapter<com.cytefen.android.apiclientprovider.dto.dashboard.Series> serieAdapter = moshi.adapter(com.cytefen.android.apiclientprovider.dto.dashboard.Series.class);
        String formatDescriptorForTitleString = series.getSeriesTitleFormat();
        m_jsonParser.consume(serieAdapter.toJson(series));
        try (StructuredObject seriesData = m_jsonParser.finish()) {
            parseObjectValue(seriesData, seriesData.getRootValueToken(), value, projectCalendar,
                    chartNumericValue, displayValue, "title", colType,
                    formatDescriptorForTitleString);
        }
        return getText(displayValue);
    }

    /**
     * Reads y and then x for each point. y's numeric value and text must be taken before x is
     * parsed, because the x parse overwrites chartNumericValue and displayValue. A null list
     * yields an empty, non-null list.
     */
    public static ArrayList<Point> parseSeriesData(List<SeriesData> list, JsonParser m_jsonParser, CellFormatter m_cellFormatter, CellStyleManager styleManager, Value value, ProjectCalendar projectCalendar, ChartNumericValue chartNumericValue, DisplayValue displayValue, ColumnType yColType, ColumnType xColType, boolean[] isNonNumeric, String seriesType, String xFormat, String yFormat, com.cytefen.android.apiclientprovider.dto.dashboard.Axis.ScaleType scaleType) throws IOException {
        boolean isBar = com.cytefen.android.apiclientprovider.dto.dashboard.Series.SeriesType.BAR.name().equalsIgnoreCase(seriesType);
        boolean isScatter = com.cytefen.android.apiclientprovider.dto.dashboard.Series.SeriesType.SCATTER.name().equalsIgnoreCase(seriesType);

        ArrayList<Point> points;
        if (list == null) {
            points = new ArrayList<>();
        } else {
            // Length two, as combineFormatDescriptors requires; it is overwritten on each call.
            String[] formatCombinedHolder = new String[2]; // Reused over and over
            int listLength = list.size();
            points = new ArrayList<>(listLength);
            int counter = 0;
            for (SeriesData seriesData : list) {
                // A point-level format, when present, is combined as the rightmost descriptor
                // ahead of the series format.
                String combinedYFormat = combineFormatDescriptors(seriesData.getYFormat(), yFormat, formatCombinedHolder);
                parseObjectValue(seriesData, m_jsonParser, value, projectCalendar, chartNumericValue, displayValue, "y", yColType, combinedYFormat);

                // A NaN value only sets the invalid flag. y is still assigned below.
                boolean yValueInvalid = Double.isNaN(chartNumericValue.value);
                float y;
                ColumnType.CellType yCellType = yColType.getCellType();
                // Date-like columns count as non-numeric even when a number was derived. They are
                // therefore placed by index and set the non-numeric flag.
                if (ColumnType.CellType.DATE == yCellType
                        || ColumnType.CellType.DATE_TIME == yCellType
                        || ColumnType.CellType.PROJECT_DATE == yCellType) {
                    chartNumericValue.isNumeric = false;
                }
                // Example: in a bar series the third point (counter 2) gets y = 2 whatever its
                // value. In a line series a numeric 4.5 stays 4.5, and a text value gets its
                // index.
                if (isBar || !chartNumericValue.isNumeric) {
                    y = counter;
                } else {
                     y = (float) chartNumericValue.value;
                }
                String yText = getText(displayValue);
                // The flag is shared by every series, so one non-numeric y anywhere marks the
                // whole chart's y axis.
                if (!chartNumericValue.isNumeric) {
                    isNonNumeric[1] = true;
                }

                String combinedXFormat = combineFormatDescriptors(seriesData.getXFormat(), xFormat, formatCombinedHolder);
                parseObjectValue(seriesData, m_jsonParser, value, projectCalendar, chartNumericValue, displayValue, "x", xColType, combinedXFormat);

                boolean xValueInvalid = Double.isNaN(chartNumericValue.value);
                float x;

                ColumnType.CellType xCellType = xColType.getCellType();
                if (ColumnType.CellType.DATE == xCellType
                        || ColumnType.CellType.DATE_TIME == xCellType
                        || ColumnType.CellType.PROJECT_DATE == xCellType) {
                    chartNumericValue.isNumeric = false;
                }
                // Bar charts use the numeric x value, or the index when it is non-numeric.
                // Non-scatter types, and scatter with a CATEGORY scale, always use the index. Any
                // other scatter uses the numeric x, and 0 when it is non-numeric; for example, x
                // "abc" gives 0 and sets isNonNumeric[0].
                if (isBar) {
                    x = chartNumericValue.isNumeric ?
                            (float) chartNumericValue.value :
                            counter;
                } else if (!isScatter || scaleType == com.cytefen.android.apiclientprovider.dto.dashboard.Axis.ScaleType.CATEGORY) {
                    x = counter;
                } else {
                    x = chartNumericValue.isNumeric ? (float) chartNumericValue.value : 0;
                }
                String xText = getText(displayValue);
                if (!chartNumericValue.isNumeric) {
                    isNonNumeric[0] = true;
                }

                // A null color gives hasColor false and a color value of 0.
                Integer pointColorFromApiCall = seriesData.getColor();
                boolean hasColor = pointColorFromApiCall != null;
                int pointColor = hasColor ? rbga2argb(pointColorFromApiCall) : 0;

                // These styled texts use only the point's own format, not the combined descriptor
                // used for the values above.
                StyledText yStyledText = new StyledText(m_cellFormatter, "", seriesData.getYFormat() != null ?
                        seriesData.getYFormat() :
                        "", null, styleManager, false);
                StyledText xStyledText = new StyledText(m_cellFormatter, "", seriesData.getXFormat() != null ?
                        seriesData.getXFormat() :
                        "", null, styleManager, false);

                points.add(new Point(y, yText, yValueInvalid, x, xText, xValueInvalid, 0, 0, null,
                        yStyledText, xStyledText, pointColor, hasColor));

                // The counter advances for every point, including invalid ones, so an index always
                // equals the position in the list.
                counter++;
            }
        }
        return points;
    }

    /**
     * Uses externalFormatDisplay when it is non-null and the value is Contacts with a non-null
     * contacts field, or is Multistrings. Otherwise it uses text. A null result becomes "".
     */
    public static String getText(DisplayValue displayValue) {
        String text = ((displayValue.type == DisplayValue.Type.Contacts && displayValue.contacts != null)
                || displayValue.type == DisplayValue.Type.Multistrings)
                && displayValue.externalFormatDisplay != null ?
                displayValue.externalFormatDisplay :
                displayValue.text;
        return text != null ? text : "";
    }

    /**
     * With a null point format, the series format is returned unchanged, and it may itself be
     * null. Otherwise the point format goes first and the series format second in the holder,
     * which must have room for two entries and is overwritten.
     */
    public static String combineFormatDescriptors(
            String rightmost, String leftMost, String[] formatCombinedHolder) {
        if (rightmost == null) {
            return leftMost;
        } else {
            formatCombinedHolder[0] = rightmost;
            formatCombinedHolder[1] = leftMost;
            return SmsheetUtil.combineFormatDescriptors(formatCombinedHolder);
        }
    }

    /**
     * A null source returns null, not an empty list. Each axis maps a null location to NONE and a
     * null includeZero to false. The title goes through getAxisTitleStyledText, and the label text
     * is empty, styled by the label format.
     */
    public static ArrayList<Axis> parseAxes(List<com.cytefen.android.apiclientprovider.dto.dashboard.Axis> source, CellFormatter fmt, CellStyleManager styleManager) {
        ArrayList<Axis> ret = null;
        if (source != null) {
            int axisCount = source.size();
            ret = new ArrayList<>(axisCount);

            for (com.cytefen.android.apiclientprovider.dto.dashboard.Axis axis : source) {
                String labelFormat = axis.getAxisLabelFormat();

                Axis a = new Axis(
                        axis.getLocation() != null ? axis.getLocation() : Location.NONE,
                        axis.getScaleType(),
                        0,
                        0,
                        false,
                        Boolean.TRUE.equals(axis.getIncludeZero()),
                        getAxisTitleStyledText(axis.getTitle(), axis.getTitleInfo(), axis.getAxisTitleFormat(), fmt, styleManager),
                        new StyledText(fmt, "", labelFormat != null ? labelFormat : "", null, styleManager, false),
                        labelFormat, false
                );
                ret.add(a);
            }
        }

        return ret;
    }

    /**
     * Serializes one SeriesData, parses it, delegates to the token-based overload, and then closes
     * the parsed object.
     */
    public static void parseObjectValue(SeriesData data, JsonParser recycledJsonParser,
            Value value, ProjectCalendar prjCal, ChartNumericValue chartNumericValue,
            DisplayValue displayValue, String attrName, ColumnType valueColType,
            String formatSpecString)
            throws IOException {
        JsonAdapter<SeriesData> seriesDataAdapter = moshi.adapter(SeriesData.class);
        recycledJsonParser.consume(seriesDataAdapter.toJson(data));
        try (StructuredObject seriesData = recycledJsonParser.finish()) {
            parseObjectValue(seriesData, seriesData.getRootValueToken(), value, prjCal,
                    chartNumericValue, displayValue, attrName, valueColType, formatSpecString);
        }
    }

    /**
     * Looks up attrName in the root map, where a token of 0 means the field is absent and the
     * value is set to null. The column type then derives the chart number and the formatted
     * display from the same value, in that order.
     */
    public static void parseObjectValue(StructuredObject structuredObject, long rootValueToken,
            Value value, ProjectCalendar prjCal, ChartNumericValue chartNumericValue,
            DisplayValue displayValue, String attrName, ColumnType valueColType,
            String formatSpecString)
            throws IOException {
        // A missing attribute is treated as a null value.
        long objectValue = structuredObject.getMapFieldValueToken(rootValueToken, attrName);
        if (objectValue != 0) {
            value.setFromJson(structuredObject, objectValue);
        } else {
            value.setNull();
        }
        valueColType.getChartNumericValue(value, prjCal, chartNumericValue);
        valueColType.formatValue(value, formatSpecString, displayValue);
    }

    @Override
    public Action getWidgetTrackingAction() {
        return Action.SIGHT_OPENED_CHART_WIDGET;
    }

    public ArrayList<Series> getSeries() {
        return m_series;
    }

    public LegendInfo getLegend() {
        return m_legend;
    }

    public Axis getVerticalAxis() {
        return m_verticalAxis;
    }

    public Axis getHorizontalAxis() {
        return m_horizontalAxis;
    }

    public GridLines.LineStyle getVerticalGridLineStyle() {
        return m_verticalGridLineStyle;
    }

    public GridLines.LineStyle getHorizontalGridLineStyle() {
        return m_horizontalGridLineStyle;
    }

    /**
     * True when any series is stacked, and false for an empty list.
     */
    public boolean isStacked() {
        for (Series series : m_series) {
            if (series.isStacked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Index 0 holds the x flag and index 1 the y flag, as set in parseSeriesData.
     */
    public boolean isXAxisNonNumeric() {
        return m_isNonNumeric[0];
    }

    public void setForceShowDataLabels(boolean shouldShowDataLabels) {
        m_shouldShowDataLabels = shouldShowDataLabels;
    }

    public boolean shouldShowDataLabels() {
        return m_shouldShowDataLabels;
    }

    /**
     * True when any series has a label type other than NONE. This is independent of
     * m_shouldShowDataLabels.
     */
    public boolean isDataLabelsShownByUser() {
        for (Series series : m_series) {
            if (series.getDataLabels() != LabelType.NONE) {
                return true;
            }
        }
        return false;
    }

    public CellHyperlink getHyperlink() {
        return m_hyperlink;
    }

    /**
     * Support is decided by the first series' type alone. Example: a scatter chart whose
     * horizontal axis has scale type TIME is unsupported, while a scatter chart with no horizontal
     * axis is supported. Unlisted types return false.
     */
    public boolean isChartSupported() {
        if (m_series == null || m_series.isEmpty()) {
            return false;
        }

        // Scatter charts with a Time X-Axis are not supported.
        Series firstSeries = m_series.get(0);
        switch (firstSeries.getSeriesType().toLowerCase()) {
            case "column":
            case "stackedcolumn":
            case "bar":
            case "pie":
            case "line":
            case "stackedbar":
                return true;
            case "scatter":
                return m_horizontalAxis == null || m_horizontalAxis.getScaleType() != com.cytefen.android.apiclientprovider.dto.dashboard.Axis.ScaleType.TIME;
            default:
                return false;
        }
    }

    /**
     * Requires the exact class, and compares the parsed fields, the UI data-label flag and the
     * contents of the non-numeric array.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ChartWidget.class != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        ChartWidget that = (ChartWidget) o;
        return m_shouldShowDataLabels == that.m_shouldShowDataLabels &&
                Objects.equals(m_series, that.m_series) &&
                Objects.equals(m_legend, that.m_legend) &&
                Objects.equals(m_verticalAxis, that.m_verticalAxis) &&
                Objects.equals(m_horizontalAxis, that.m_horizontalAxis) &&
                m_verticalGridLineStyle == that.m_verticalGridLineStyle &&
                m_horizontalGridLineStyle == that.m_horizontalGridLineStyle &&
                Arrays.equals(m_isNonNumeric, that.m_isNonNumeric) &&
                Objects.equals(m_hyperlink, that.m_hyperlink);
    }

    @Override
    public int hashCode() {
        // The array is hashed separately by content, because passing it to Objects.hash would use
        // its identity hash and break agreement with equals.
        int result =
                Objects.hash(super.hashCode(), m_series, m_legend, m_verticalAxis, m_horizontalAxis,
                        m_verticalGridLineStyle, m_horizontalGridLineStyle, m_hyperlink,
                        m_shouldShowDataLabels);
        result = 31 * result + Arrays.hashCode(m_isNonNumeric);
        return result;
    }

    /**
     * Moves the low byte to the top and shifts the rest down without sign extension. For example,
     * 0x11223344 becomes 0x44000000 | 0x00112233 = 0x44112233, and 0xFF0000FF becomes 0xFFFF0000.
     */
    public static int rbga2argb(int rgba) {
        return (rgba << 24) | (rgba >>> 8);
    }

    @Override
    public boolean canHandleUnspecifiedHeight() {
        return false;
    }

    @Override
    public boolean shouldScaleUniformly() {
        return true;
    }
}
