package com.cytefen.android.model.widgets;

import com.cytefen.android.framework.network.ErrorParser;
import com.cytefen.android.metrics.Action;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.android.ux.celldraw.ImageReference;
import com.cytefen.smsheet.ColumnType;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.Hyperlink;
import com.cytefen.smsheet.Linkifier;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.StructuredObject;

import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongObjectHashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the widget's "contents" into sorted data items plus an optional widget-level hyperlink.
 * All parsing happens in the constructor.
 */
public abstract class CellLinkWidget extends Widget {

    /**
     * The list of {@link CellLinkWidget.DataItem}, sorted after parsing.
     */
    public final List<DataItem> m_dataItems;
    public final CellHyperlink m_hyperlink;

    public static final class DataItem extends Widget.OrderedDataItem {
        public final StyledText m_label;
        public final Object m_valueObj;
        public final CellStyleManager.Style m_valueStyle;
        public final CellHyperlink m_cellHyperlink;
        public final List<Linkifier.LinkSpec> m_valueTextLinks;

        /**
         * This is for cell-sourced items. The column type is looked up by the cell's columnId in
         * the widget's column map.
         */
        public DataItem(StructuredObject json,
            long jDataItem,
            TLongObjectMap<ColumnType> columns,
            CellFormatter cellFormatter,
            CellStyleManager cellStyleManager,
            Hyperlink hyperLink) throws IOException {
            super(json, jDataItem);
            m_label = parseLabel(json, jDataItem, cellFormatter, cellStyleManager);

            String cellFormat = JsonUtil.parseStringValue("valueFormat",
                json, json.getMapFieldValueToken(jDataItem, "valueFormat"));

            long jCell = json.getMapFieldValueToken(jDataItem, "cell");
            // A token of 0 means the field is absent. The item then holds the parsed "error" as
            // its value, has no hyperlink, and takes its style from valueFormat alone.
            if (jCell == 0) {
                m_valueObj = parseCallException(json, jDataItem);
                m_valueStyle = getValueStyleForCallException(cellFormatter, cellStyleManager, cellFormat);
                m_cellHyperlink = null;
            } else {
                long jObjectValue = json.getMapFieldValueToken(jCell, "objectValue");

                // A missing columnId becomes 0. An id with no parsed column gives a null column
                // type, which is passed on to formatting as is.
                long columnId = JsonUtil.parseLongValue("columnId",
                    json, json.getMapFieldValueToken(jCell, "columnId"), 0);
                ColumnType columnType = columns.get(columnId);

                String formula = JsonUtil.parseStringValue("formula",
                    json, json.getMapFieldValueToken(jCell, "formula"), null);

                // The value, style and hyperlink below all come from this one format call on the
                // shared formatter. They must be read before it formats anything else.
                final DisplayValue value = parseDisplayValue(json, jObjectValue,
                    columnType, cellFormatter, formula, cellFormat);

                m_valueObj = parseValueObject(value);
                m_valueStyle = parseValueStyle(cellStyleManager, value);
                m_cellHyperlink = parseCellHyperlink(json, jCell, value, hyperLink);
            }
            // This must run last, because it reads m_cellHyperlink and m_valueObj.
            m_valueTextLinks = parseValueTextLinks();
        }

        /**
         * This is for SUMMARY_FIELD items. The caller supplies the column type, and the value is
         * read from "profileField" rather than "cell".
         */
        public DataItem(StructuredObject json,
            long jDataItem,
            ColumnType columnType,
            CellFormatter cellFormatter,
            CellStyleManager cellStyleManager,
            Hyperlink hyperLink) throws IOException {
            super(json, jDataItem);
            m_label = parseLabel(json, jDataItem, cellFormatter, cellStyleManager);

            String cellFormat = JsonUtil.parseStringValue("valueFormat",
                json, json.getMapFieldValueToken(jDataItem, "valueFormat"));

            long jProfileField = json.getMapFieldValueToken(jDataItem, "profileField");
            if (jProfileField == 0) {
                m_valueObj = parseCallException(json, jDataItem);
                m_valueStyle = getValueStyleForCallException(cellFormatter, cellStyleManager, cellFormat);
                m_cellHyperlink = null;
            } else {
                long jObjectValue = json.getMapFieldValueToken(jProfileField, "objectValue");

                String formula = JsonUtil.parseStringValue("formula",
                    json, json.getMapFieldValueToken(jProfileField, "formula"), null);

                final DisplayValue value = parseDisplayValue(json, jObjectValue,
                    columnType, cellFormatter, formula, cellFormat);

                m_valueObj = parseValueObject(value);
                m_valueStyle = parseValueStyle(cellStyleManager, value);
                m_cellHyperlink = parseCellHyperlink(json, jProfileField, value, hyperLink);
            }
            m_valueTextLinks = parseValueTextLinks();
        }

        /**
         * Parse string to form {@link Widget.StyledText} label.
         *
         * @param json            source to use for parsing label string.
         * @param jDataItem       root of dataItem structure (used to find label and labelFormat json fields).
         * @param cellFormatter   used to format the label.
         * @param cellStyleManager to render {@link Widget.StyledText}.
         * @return new {@link Widget.StyledText} to use for overall label.
         * @throws IOException if error parsing label or labelFormat strings.
         */
        public StyledText parseLabel(
            StructuredObject json,
            long jDataItem,
            CellFormatter cellFormatter,
            CellStyleManager cellStyleManager) throws IOException {

            // A missing label becomes an empty string.
            String labelString = JsonUtil.parseStringValue(
                "label",
                json,
                json.getMapFieldValueToken(jDataItem, "label"),
                "");

            String labelFormat = JsonUtil.parseStringValue(
                "labelFormat",
                json,
                json.getMapFieldValueToken(jDataItem, "labelFormat"));

            return new StyledText(cellFormatter, labelString, labelFormat, null, cellStyleManager, false);
        }

        /**
         * Formats and returns raw value data.
         *
         * @param json        source to use for determining object type and extracting object content.
         * @param jObjectValue root of cell objectValue to use when extracting cell data.
         * @param columnType  column type of the value.
         * @param cellFormatter used to format raw data.
         * @param formulaText formula text of the cell, or null.
         * @param cellFormatString used to format raw value data.
         * @return raw data as encapsulated in CellFormatter.
         */
        public DisplayValue parseDisplayValue(
            StructuredObject json,
            long jObjectValue,
            ColumnType columnType,
            CellFormatter cellFormatter,
            CharSequence formulaText,
            String cellFormatString) throws IOException {

            cellFormatter.format(json, jObjectValue, formulaText, cellFormatString, columnType);
            return cellFormatter.getDisplayValue();
        }

        /**
         * Parses and generates the structured value object from display value.
         *
         * @param dv used to extract type and value from.
         * @return the value to be used (depends on cell type).
         */
        public Object parseValueObject(DisplayValue dv) {
            Object valueObj;

            // Every type not listed here falls through to the plain text.
            switch (dv.type) {
                case Message:
                    valueObj = dv.message;
                    break;
                case Image:
                    valueObj = new ImageReference(dv.image);
                    break;
                case Contacts:
                    valueObj = dv.contacts;
                    break;
                case Multistrings:
                    valueObj = dv.multistrings;
                    break;
                default:
                    valueObj = dv.text;
            }

            return valueObj;
        }

        /**
         * Parses {@link CellStyleManager} style from display value.
         *
         * @param cellStyleManager gets color and style from the display value.
         * @param dv               displayValue used to get the color and style.
         * @return resolved parsed style
         */
        public CellStyleManager.Style parseValueStyle(CellStyleManager cellStyleManager, DisplayValue dv) {
            return cellStyleManager.obtainStyle(dv.textStyle, dv.textColor, dv.backgroundColor);
        }

        /**
         * Parse the cell hyperlink based on the current context.
         *
         * Uses the hyperlink set on the cell if present, otherwise the one from the display value.
         *
         * @param json json to be parsed
         * @param cellHyperlink token of the cell whose hyperlink field is read
         * @param dv Display value
         * @param parentHyperlink hyperlink instance the cell hyperlink json is loaded into
         * @return resolved cell hyperlink
         */
        public CellHyperlink parseCellHyperlink(
            StructuredObject json,
            long cellHyperlink,
            DisplayValue dv,
            Hyperlink parentHyperlink) throws IOException {

            // A hyperlink on the cell takes precedence over the display value's. parentHyperlink
            // is one instance shared by all items, and setFromJson overwrites it. For that reason
            // it is loaded and wrapped in the same step.
            long jHyperlink = json.getMapFieldValueToken(cellHyperlink, "hyperlink");
            if (jHyperlink != 0) {
                parentHyperlink.setFromJson(json, jHyperlink);
                return CellHyperlinkFactory.newCellHyperlink(parentHyperlink);
            } else {
                return CellHyperlinkFactory.newCellHyperlink(dv.hyperlink);
            }
        }

        /**
         * Extracts the array of appropriate Linkify spans from the raw text of the DataItem.
         *
         * @return a list of the handled Linkify matches in the raw text.
         */
        public List<Linkifier.LinkSpec> parseValueTextLinks() {

            String string = null;
            // Only plain text without a hyperlink is scanned for links. In every other case
            // linkify receives null.
            if (m_cellHyperlink == null && m_valueObj instanceof String) {
                string = (String) m_valueObj;
            }

            return CellFormatter.linkify(string);
        }

        public Object parseCallException(StructuredObject json, long data) throws IOException {
            long jError = json.getMapFieldValueToken(data, "error");

            return ErrorParser.parseCallException(-1, json, jError);
        }

        public CellStyleManager.Style getValueStyleForCallException(CellFormatter cellFormatter,
            CellStyleManager cellStyleManager,
            String cellFormatString) {
            // This formats an empty value, so only the format string decides the style of an error
            // item.
            cellFormatter.format("", cellFormatString, null);
            DisplayValue dv = cellFormatter.getDisplayValue();

            return cellStyleManager.obtainStyle(dv.textStyle, dv.textColor, dv.backgroundColor);
        }

        public StyledText getLabel() {
            return m_label;
        }

        public Object getObject() {
            return m_valueObj;
        }

        public CellStyleManager.Style getValueStyle() {
            return m_valueStyle;
        }

        public CellHyperlink getHyperlink() {
            return m_cellHyperlink;
        }

        public List<Linkifier.LinkSpec> getTextLinks() {
            return m_valueTextLinks;
        }
    }

    /**
     * Construct data using structured object.
     *
     * @param json              object for json data
     * @param jRoot             for root element
     * @param cellFormatter     used to format cell content
     * @param cellStyleManager  used to style widget elements
     * @param appAllowsMessages whether the app is configured to allow messages in cells
     */
    public CellLinkWidget(StructuredObject json,
        long jRoot,
        CellFormatter cellFormatter,
        CellStyleManager cellStyleManager,
        boolean appAllowsMessages) throws IOException {
                super(json, jRoot, cellFormatter, cellStyleManager, appAllowsMessages);

        // A widget with an overall error skips contents entirely, leaving no items and no
        // hyperlink.
        if (getOverallError() != null) {
            m_dataItems = Collections.emptyList();
            m_hyperlink = null;
            return;
        }

        long jContents = json.getMapFieldValueToken(jRoot, "contents");

        // Everything added to multiClose is closed when this block exits, normally or by
        // exception. The Hyperlink and column types therefore live only while items are built.
        try (MultiClose multiClose = new MultiClose()) {
            Hyperlink hyperLink = multiClose.add(new Hyperlink());

            long jHyperlink = json.getMapFieldValueToken(jContents, "hyperlink");
            if (jHyperlink != 0) {
                hyperLink.setFromJson(json, jHyperlink);
                m_hyperlink = CellHyperlinkFactory.newCellHyperlink(hyperLink);
            } else {
                m_hyperlink = null;
            }

            TLongObjectMap<ColumnType> columnTypes = new TLongObjectHashMap<>();

            long jColumns = json.getMapFieldValueToken(jContents, "columns");
            if (jColumns != 0) {
                // Columns are keyed by "id". A repeated id replaces the earlier map entry, while
                // the earlier column type is still closed with the rest.
                for (int i = 0, size = json.getArraySize(jColumns); i < size; ++i) {
                    long jColumn = json.getArrayElementValueToken(jColumns, i);
                    long columnIdKey = JsonUtil.parseLongValue(
                        "id",
                        json,
                        json.getMapFieldValueToken(jColumn, "id"));
                    ColumnType columnType = multiClose.add(ColumnType.parseFromJson(json, jColumn, false));

                    columnTypes.put(columnIdKey, columnType);
                }
            }

            long jCellData = json.getMapFieldValueToken(jContents, "cellData");
            final int cellCount = json.getArraySize(jCellData);
            m_dataItems = new ArrayList<>(cellCount);

            for (int i = 0; i < cellCount; ++i) {
                long jDataItem = json.getArrayElementValueToken(jCellData, i);
                long jDataSource = json.getMapFieldValueToken(jDataItem, "dataSource");
                // Summary-field items take their column type from "profileField". If that field is
                // absent they fall back to the TextNumber type. All other items resolve the column
                // type through the columns map.
                if (jDataSource != 0 && "SUMMARY_FIELD".equals(json.getString(jDataSource))) {
                    long jProfileField = json.getMapFieldValueToken(jDataItem, "profileField");

                    ColumnType columnType = (jProfileField != 0)
                        ? multiClose.add(ColumnType.parseFromJson(json, jProfileField, false))
                        : multiClose.add(ColumnType.TextNumber.instance());

                    m_dataItems.add(new DataItem(json, jDataItem, columnType, cellFormatter, cellStyleManager, hyperLink));
                } else {
                    m_dataItems.add(new DataItem(json, jDataItem, columnTypes, cellFormatter, cellStyleManager, hyperLink));
                }
            }
        }

        // Items are ordered by Widget.OrderedDataItem's ordering, not by their position in
        // cellData. Sorting is skipped on the error path, where the list is immutable.
        Collections.sort(m_dataItems);
    }

    @Override
    public Action getWidgetTrackingAction() {
        return Action.SIGHT_OPENED_METRIC_WIDGET;
    }

    /**
     * Returns the internal list itself rather than a copy.
     */
    public List<DataItem> getDataItems() {
        return m_dataItems;
    }

    public CellHyperlink getHyperlink() {
        return m_hyperlink;
    }

}
