/*
 * Holds one cell of the preview's main grid. The constructor reduces a DisplayValue to one typed
 * value (message symbol, image reference, contacts or text), a style from the style manager, and
 * an optional extension carrying either an explicit hyperlink or URL spans linkified from the
 * text. Style getters delegate to that style, while the value getters return null unless the value
 * has their type. On a touch, CellDrawMeasure reports which link index was hit, and that index is
 * mapped to the explicit hyperlink or to the linkified span at that position.
 */
package com.cytefen.android.activity.homenew.notifications.details.sheetpreview;

import com.cytefen.android.celldisplay.CellFormatter;
import com.cytefen.android.celldisplay.CellStyleManager;
import com.cytefen.android.celldisplay.ImageReference;
import com.cytefen.android.model.CellHyperlink;
import com.cytefen.android.model.CellHyperlinkFactory;
import com.cytefen.android.model.CellValue;
import com.cytefen.android.text.TextWrapper;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.DisplayValue;
import com.cytefen.smsheet.HorizontalAlign;
import com.cytefen.smsheet.Linkifier;
import com.cytefen.smsheet.TextStyle;
import com.cytefen.smsheet.VerticalAlign;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PreviewMainGridCell extends PreviewCell {

    /**
     * Generic, so the caller gets back its own concrete visitor type rather than the plain Visitor
     * the indicator cells return.
     */
    @Override
    public <V extends Visitor> V accept(V visitor) {
        visitor.visit(this);
        return visitor;
    }

    @Override
    public String getText() {
        // Only a value taken from displayValue.text is a String, so message, image and contacts
        // cells yield null here.
        return (m_value instanceof String) ? (String) m_value : null;
    }

    public HorizontalAlign getHorizontalAlignment() {
        return m_style.getHorizontalAlignment();
    }

    public VerticalAlign getVerticalAlignment() {
        return m_style.getVerticalAlignment();
    }

    public float getServerFontSize() {
        return m_style.getServerFontSize();
    }

    public TextStyle.Typeface getServerTypeface() {
        return m_style.getServerTypeface();
    }

    public int getFontStyle() {
        return m_style.getFontStyle();
    }

    public boolean isUnderlineText() {
        return m_style.isUnderlineText();
    }

    public boolean isStrikethroughText() {
        return m_style.isStrikethroughText();
    }

    public boolean isWordWrap() {
        return m_style.isWordWrap();
    }

    public int getTextColor() {
        return m_style.getTextColor();
    }

    public int getBackgroundColor() {
        return m_style.getBackgroundColor();
    }

    public DisplayValue.Message getMessage() {
        return (m_value instanceof Symbol) ? ((Symbol) m_value).message : null;
    }

    public ImageReference getImage() {
        return (m_value instanceof ImageReference) ? (ImageReference) m_value : null;
    }

    @Nullable
    public Contact[] getContacts() { return CellValue.getContacts(m_value); }

    @Nullable
    CellHyperlink getTouchedHyperlink(float touchX, float touchY, PreviewGridRow row, PreviewColumn column, float viewAreaLeft, float viewAreaTop, float viewAreaRight, float viewAreaBottom, TextWrapper textWrapper, boolean useWrappedMode, DrawScale drawScale, CellDrawMeasure cellDrawMeasure) {
        // findUrlAt returns -1 when the touch hits no link; any other result is used as an index
        // into the linkified spans.
        int clickedLinkIndex = cellDrawMeasure.findUrlAt(touchX, touchY, drawScale, row, column, this,
                textWrapper, useWrappedMode, viewAreaLeft, viewAreaTop, viewAreaRight, viewAreaBottom);
        if (clickedLinkIndex == -1) {
            return null;
        }
        // An explicit hyperlink is returned whatever index was hit. The constructor never stores
        // both kinds, so the index matters only for linkified text. For example, if linkify found
        // two URLs and the touch lands on the second, the index is 1 and a string hyperlink is
        // built from the second span's url.
        CellHyperlink hyperlink = getHyperlink();
        if (hyperlink == null) {
            List<Linkifier.LinkSpec> textLinks = getTextLinks();
            if (textLinks != null && !textLinks.isEmpty()) {
                hyperlink = CellHyperlinkFactory.newStringHyperlink(textLinks.get(clickedLinkIndex).url);
            }
        }
        return hyperlink;
    }

    public CellHyperlink getHyperlink() {
        // Walks the chain from its head and returns the first hyperlink. The constructor adds at
        // most one extension, either a hyperlink or a span list.
        for (Extension e = m_firstExtension; e != null; e = e.next) {
            if (e.value instanceof CellHyperlink) {
                return (CellHyperlink) e.value;
            }
        }
        return null;
    }

    public List<Linkifier.LinkSpec> getTextLinks() {
        for (Extension e = m_firstExtension; e != null; e = e.next) {
            // Any List counts as the span list, since the only list the constructor stores is the
            // result of CellFormatter.linkify.
            if (e.value instanceof List) {
                return (List) e.value;
            }
        }
        return null;
    }

    public boolean isDirty() {
        return m_isDirty;
    }

    public void setDirty(boolean isDirty) {
        this.m_isDirty = isDirty;
    }

    PreviewMainGridCell(CellStyleManager styleManager, DisplayValue displayValue) {
        // The type decides which single field of displayValue becomes m_value; any other type,
        // plain text included, takes the text branch.
        if (displayValue.type == DisplayValue.Type.Message) {
            m_value = new Symbol(displayValue.message);
        } else if (displayValue.type == DisplayValue.Type.Image) {
            m_value = new ImageReference(displayValue.image);
        } else if (displayValue.type == DisplayValue.Type.Contacts) {
            m_value = displayValue.contacts;
        } else {
            m_value = displayValue.text;
        }
        m_style = styleManager.obtainStyle(displayValue.textStyle, displayValue.textColor, displayValue.backgroundColor);

        CellHyperlink hyperlink = null;
        if (displayValue.hyperlink != null) {
            hyperlink = CellHyperlinkFactory.newCellHyperlink(displayValue.hyperlink);
            // newCellHyperlink can return null, in which case nothing is stored and the linkify
            // step below may still run.
            if (hyperlink != null) {
                addExtension(new Extension<>(hyperlink));
            }
        }
        // getText reads m_value, so this block must follow its assignment above. Linkifying runs
        // only when no explicit hyperlink was created.
        if (hyperlink == null && displayValue.shouldLinkify) {
            List<Linkifier.LinkSpec> urlSpans = CellFormatter.linkify(getText());
            // An empty span list is not stored, so getTextLinks then returns null rather than an
            // empty list.
            if (!urlSpans.isEmpty()) {
                addExtension(new Extension<>(urlSpans));
            }
        }
    }

    /**
     * Appends at the tail to keep insertion order; because the getters return the first match, an
     * earlier extension of a kind would shadow a later one.
     */
    private <T> void addExtension(Extension<T> newExtension) {
        if (m_firstExtension == null) {
            m_firstExtension = newExtension;
        } else {
            Extension prevExtension = m_firstExtension;
            while (prevExtension.next != null) {
                prevExtension = prevExtension.next;
            }
            prevExtension.next = newExtension;
        }
    }

    /**
     * Holds a String, a Symbol, an ImageReference or whatever displayValue.contacts held; the
     * getters choose by runtime type.
     */
    private final Object m_value;
    private final CellStyleManager.Style m_style;
    /**
     * Head of a singly linked list of extensions, null when the cell has no hyperlink and no
     * linkified spans.
     */
    private Extension<?> m_firstExtension;
    private boolean m_isDirty;

    /**
     * Wraps a message so that an instanceof check can tell message cells apart from text, images
     * and contacts.
     */
    private static final class Symbol {
        final DisplayValue.Message message;
        Symbol(DisplayValue.Message value) {
            message = value;
        }
    }

    private static final class Extension<T> {
        @NotNull final T value;
        Extension next;
        Extension(@NotNull T value) {
            this.value = value;
        }
    }
}
