package com.cytefen.android.framework.model;

import com.cytefen.android.util.StringUtil;
import com.cytefen.android.ux.celldraw.ImageReference;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.DateFormatter;
import com.cytefen.smsheet.DisplayValue;

import org.joda.time.LocalDate;

/**
 * Represents cell content for display. Content may be in various formats depending on column type and context.
 *
 * Helper class for extracting contents from cell values. For example:
 *
 * <pre><code>
 *     ImageReference image = CellValue.getImage(cellValue);
 *     if (image == null) {
 *         return;
 *     }
 * </code></pre>
 */
public final class CellValue {
    /**
     * Returns a {@code displayValue} representation of the cell value.
     *
     * @param displayValue the display value provided from the server
     * @return a representation of the cell value
     */
    public static Object create(DisplayValue displayValue) {
        // Types not matched by the four checks below fall through to the text field, so a new
        // DisplayValue type must be added here or it is read as text.
        if (displayValue.type == DisplayValue.Type.Message) {
            return fromMessage(displayValue.message);
        }
        if (displayValue.type == DisplayValue.Type.Image) {
            return fromImage(new ImageReference(displayValue.image));
        }
        if (displayValue.type == DisplayValue.Type.Contacts) {
            return fromContacts(displayValue.contacts);
        }
        if (displayValue.type == DisplayValue.Type.Multistrings) {
            // Returned unwrapped; getMultiFreeList and getTextForced recognize it by the String[]
            // type.
            return displayValue.multistrings;
        }

        return fromText(displayValue.text);
    }

    /**
     * Returns the <code>String</code> being represented as an <code>Object</code>.
     *
     * @param o A <code>String</code> object representation
     * @return a <code>String</code> being represented as an <code>Object</code>
     */
    public static Object fromText(String o) {
        // Identity conversion. Cell values are plain Objects, and the from* methods only fix the
        // static type at the call site.
        return o;
    }

    /**
     * Returns {@code o} cast to an Object.
     *
     * @param o Object (ImageReference)
     * @return {@code o} cast to an Object
     */
    public static Object fromImage(ImageReference o) {
        return o;
    }

    /**
     * Returns {@code o} cast to an Object.
     *
     * @param o Object
     * @return returns {@code o} cast to an Object
     */
    public static Object fromMessage(DisplayValue.Message o) {
        return o;
    }

    /**
     * Returns {@code o} cast to an Object
     *
     * @param o Object (Contact[])
     * @return {@code o} cast to an Object
     */
    public static Object fromContacts(Contact[] o) {
        return o;
    }

    /**
     * Returns {@code o} cast to an Object.
     * @param o parsed contacts
     * @return {@code o} cast to an Object
     */
    public static Object fromParsedContacts(ParsedContacts o){
        return o;
    }

    /**
     * Returns {@code o} cast to an Object.
     * @param o parsed multi free list
     * @return {@code o} cast to an Object
     */
    public static Object fromParsedMultiFreeList(ParsedMultiFreeList o){
        return o;
    }

    /**
     * Returns the value for this cell as a String, or null if it is not text.
     *
     * @param o cell value
     * @return the value for this cell as a String, or null if it is not text
     */
    public static String getText(Object o) {
        // Gives null, not an empty string, for null and for any non-String value.
        return o instanceof String ? (String)o : null;
    }

    /**
     * Returns the value for this cell as a String. If the underlying representation is non-text
     * (image, contacts or multiple strings), a text representation of it is returned.
     *
     * @param cellValue cell value
     * @return the value for this cell as a String. If the underlying representation is non-text,
     * a text representation of it
     */
    public static String getTextForced(Object cellValue) {
        if (cellValue instanceof ImageReference) {
            ImageReference imageReference = (ImageReference)cellValue;
            // The alt text stands in for the image.
            return imageReference.altText;
        }
        if (cellValue instanceof Contact[]) {
            return Contact.createExternalFormat(0, (Contact[])cellValue);
        }
        if (cellValue instanceof String[]) {
            // Joined with ',' and no space, e.g. {"a", "b"} gives "a,b"; SEPARATOR is not used
            // here.
            return StringUtil.join((String[])cellValue, ',');
        }
        // Messages, ParsedContacts and ParsedMultiFreeList are not converted; getText returns null
        // for them.
        return getText(cellValue);
    }

    /**
     * Returns the checked/flag/star state of cellValue as a Boolean, or null if it has none.
     *
     * @param cellValue cell value
     * @return true for checked/on messages, false for unchecked/off messages, null otherwise
     */
    public static Boolean getBoolean(Object cellValue) {
        // Non-message values, including null, give null rather than false. The null check also
        // keeps the switch below from throwing.
        DisplayValue.Message message = getMessage(cellValue);
        if (message == null) {
            return null;
        }
        switch (message) {
        case Checked:
        case FlagOn:
        case StarOn:
            return true;
        case Unchecked:
        case UncheckedBlank:
        case FlagOff:
        case FlagOffBlank:
        case StarOff:
        case StarOffBlank:
            return false;
        }
        // Any message constant not listed above has no on/off state and yields null.
        return null;
    }

    public static String SEPARATOR = ", ";

    /**
     * Returns {@code text} parsed into a {@code LocalDate} object.
     *
     * @param text date in String format
     * @return parsed String, {@code text} into a {@code LocalDate}
     */
    public static LocalDate parseDate(String text) {
        return DateFormatter.parseDate(text);
    }

    /**
     * Returns {@code cellValue} as a {@code DisplayValue.Message}, or null if it is not one.
     *
     * @param cellValue cell value
     * @return {@code cellValue} as a {@code DisplayValue.Message}, or null
     */
    public static DisplayValue.Message getMessage(Object cellValue) {
        // instanceof is false for null, so a null cellValue returns null here and in the other
        // getters.
        return cellValue instanceof DisplayValue.Message ? (DisplayValue.Message)cellValue : null;
    }

    /**
     * Returns {@code cellValue} as an image reference, or null if it is not one.
     *
     * @param cellValue cell value
     * @return Image reference for {@code cellValue}, or null
     */
    public static ImageReference getImage(Object cellValue) {
        return cellValue instanceof ImageReference ? (ImageReference) cellValue : null;
    }

    /**
     * Returns {@code cellValue} as contacts, or null if it is not.
     *
     * @param cellValue takes in any data type
     * @return the cell contents as contacts, or null
     */
    public static Contact[] getContacts(Object cellValue) {
        return cellValue instanceof Contact[]? (Contact[]) cellValue : null;
    }

    /**
     * Returns {@code cellValue} as parsed contacts, or null if it is not.
     *
     * @param cellValue takes in any data type
     * @return the cell contents as parsed contacts, or null
     */
    public static ParsedContacts getParsedContacts(Object cellValue) {
        return cellValue instanceof ParsedContacts? (ParsedContacts) cellValue : null;
    }

    /**
     * Returns {@code cellValue} as a String array, or null if it is not one.
     *
     * @param cellValue cell value
     * @return {@code cellValue} as a String array, or null
     */
    public static String[] getMultiFreeList(Object cellValue) {
        return cellValue instanceof String[] ? (String[])cellValue : null;
    }

    public static ParsedMultiFreeList getParsedMultiFreeList(Object cellValue) {
        return cellValue instanceof ParsedMultiFreeList ? (ParsedMultiFreeList) cellValue : null;
    }

    /**
     * Returns true when {@code cellValue} is not an image, contacts, multiple strings or a message
     * and its text is empty or null.
     *
     * @param cellValue text of cell being sorted/ filtered through.
     * @return true if empty, else false.
     */
    public static boolean isEmpty(Object cellValue) {
        // Image, contacts, multistring and message values count as non-empty even if their content
        // is empty, such as a zero-length Contact[]. ParsedContacts and ParsedMultiFreeList are
        // not excluded: getText returns null for them, so they count as empty.
        return !(cellValue instanceof ImageReference) && !(cellValue instanceof Contact[])
                && !(cellValue instanceof String[])
                && !(cellValue instanceof DisplayValue.Message)
                && StringUtil.isEmpty(getText(cellValue));
    }
}
