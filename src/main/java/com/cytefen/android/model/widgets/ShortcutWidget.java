/*
 * Base model for shortcut widgets. After the Widget constructor runs, it reads the
 * contents.shortcutData array and turns each element into a DataItem with a label, optional MIME
 * and attachment types, and an optional hyperlink. It then sorts the list using the ordering
 * DataItem inherits from OrderedDataItem. A single Hyperlink is shared by every DataItem during
 * parsing and closed afterwards. The CellStyleManager is kept so that constructPlainText can build
 * styled text later with a temporary formatter.
 */
package com.cytefen.android.model.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.metrics.Action;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.ux.celldraw.CellFormatter;
import com.cytefen.android.ux.celldraw.CellStyleManager;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.Hyperlink;
import com.cytefen.smsheet.StructuredObject;
import com.cytefen.smsheet.VerticalAlign;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ShortcutWidget extends Widget
{
    /**
     * Map keys looked up in each shortcutData element, except FIELD_SHORTCUT_DATA, which names the
     * array inside contents.
     */
    public static final String FIELD_LABEL = "label";
    public static final String FIELD_LABEL_FORMAT = "labelFormat";
    public static final String FIELD_MIME_TYPE = "mimeType";
    public static final String FIELD_ATTACHMENT_TYPE = "attachmentType";
    public static final String FIELD_SHORTCUT_DATA = "shortcutData";

    public static final class DataItem extends OrderedDataItem
    {
        @Nullable
        public final CellHyperlink m_hyperlink;

        @NonNull
        public final StyledText m_label;

        @Nullable
        public final String m_mimeType;

        @Nullable
        public final String m_attachmentType;

        /**
         * reusableHyperlink belongs to the caller, which must keep it open for the whole call. Its
         * previous contents are overwritten when this item has a hyperlink.
         */
        public DataItem(StructuredObject structuredObject, long token,
            CellFormatter cellFormatter, CellStyleManager cellStyleManager, Hyperlink reusableHyperlink)
            throws IOException
        {
            super(structuredObject, token);

            String labelFormat = JsonUtil.parseStringValue(FIELD_LABEL_FORMAT,
                structuredObject, structuredObject.getMapFieldValueToken(token, FIELD_LABEL_FORMAT));

            // The MIME and attachment types pass null as their fallback, while labelFormat passes
            // none.
            m_mimeType = JsonUtil.parseStringValue(FIELD_MIME_TYPE,
                structuredObject, structuredObject.getMapFieldValueToken(token, FIELD_MIME_TYPE), null);

            m_attachmentType = JsonUtil.parseStringValue(FIELD_ATTACHMENT_TYPE,
                structuredObject, structuredObject.getMapFieldValueToken(token, FIELD_ATTACHMENT_TYPE), null);

            final long hyperlinkToken = structuredObject.getMapFieldValueToken(token, "hyperlink");
            if (hyperlinkToken != 0)
            {
                // The CellHyperlink is created right after setFromJson, before the next item
                // reuses the same Hyperlink.
                reusableHyperlink.setFromJson(structuredObject, hyperlinkToken);
                m_hyperlink = CellHyperlinkFactory.newCellHyperlink(reusableHyperlink);
            }
            else
            {
                m_hyperlink = null;
            }

            final long textToken = structuredObject.getMapFieldValueToken(token, FIELD_LABEL);
            final String labelText;
            // Without a label field, the text falls back to the hyperlink URI: an item with only a
            // hyperlink gets that URI string as its label, and an item with neither gets the empty
            // string.
            if (textToken != 0)
            {
                labelText = JsonUtil.parseStringValue(FIELD_LABEL, structuredObject, textToken);
            }
            else
            {
                labelText = (m_hyperlink != null && m_hyperlink.getUri() != null)
                    ? m_hyperlink.getUri().toString() : "";
            }

            m_label = new StyledText(cellFormatter, labelText, labelFormat, null, cellStyleManager, false);
        }

        @NonNull
        public StyledText getLabel()
        {
            return m_label;
        }

        @Nullable
        public String getMimeType()
        {
            return m_mimeType;
        }

        @Nullable
        public String getAttachmentType()
        {
            return m_attachmentType;
        }

        @Nullable
        public CellHyperlink getHyperlink()
        {
            return m_hyperlink;
        }

        /**
         * True when the label text is blank and there is no hyperlink, as for an element with
         * neither a label nor a hyperlink field.
         */
        public boolean isSourceMissing()
        {
            return StringUtil.isBlank(m_label.text) && m_hyperlink == null;
        }
    }

    @NonNull
    public final List<DataItem> m_dataItems;

    @NonNull
    public final CellStyleManager m_cellStyleManager;

    public ShortcutWidget(StructuredObject structuredObject, long token, CellFormatter formatter,
        CellStyleManager cellStyleManager, boolean eliminateTrailingWhitespaces) throws IOException
    {
        super(structuredObject, token, formatter, cellStyleManager, eliminateTrailingWhitespaces);

        final long contents = structuredObject.getMapFieldValueToken(token, "contents");
        final long shortCutData = structuredObject.getMapFieldValueToken(contents, FIELD_SHORTCUT_DATA);

        try (Hyperlink hyperlink = new Hyperlink())
        {
            // The list is sized to the array up front and filled in array order, one DataItem per
            // element.
            int arraySize = structuredObject.getArraySize(shortCutData);
            m_dataItems = new ArrayList<>(arraySize);
            for (int i = 0; i < arraySize; i++)
            {
                final long arrayItem = structuredObject.getArrayElementValueToken(shortCutData, i);
                m_dataItems.add(new DataItem(structuredObject, arrayItem, formatter, cellStyleManager, hyperlink));
            }
        }

        // Sorting needs every item built first. Afterwards getDataItems returns this sorted list
        // itself.
        Collections.sort(m_dataItems);

        m_cellStyleManager = cellStyleManager;
    }

    @NonNull
    public List<DataItem> getDataItems()
    {
        return m_dataItems;
    }

    public Action getWidgetTrackingAction()
    {
        return Action.SIGHT_OPENED_SHORTCUT_WIDGET;
    }

    /**
     * Ignores the widget's own format: the style is the default style with only the given
     * alignments applied. The CellFormatter is created here and closed once the StyledText is
     * built.
     */
    @NonNull
    public StyledText constructPlainText(@Nullable String text,
        @Nullable HorizontalAlign horizontalAlign, @Nullable VerticalAlign verticalAlign)
    {
        final CellStyleManager.Style style = m_cellStyleManager
            .obtainStyle(CellStyleManager.getDefaultStyle(), horizontalAlign, verticalAlign);
        try (CellFormatter formatter = new CellFormatter())
        {
            return new StyledText(formatter, text, style, false);
        }
    }
}
