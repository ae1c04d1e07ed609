package com.cytefen.android.model;

import com.cytefen.android.celldisplay.ImageReference;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.Contact;
import com.cytefen.smsheet.DateFormatter;
import com.cytefen.smsheet.DisplayValue;

import org.joda.time.LocalDate;

/**
 * Contains methods to retrieve typed values from cell objects.
 */
public final class CellValue {
    public static String SEPARATOR = ", ";

    /**
     * Creates a cell value object from the given DisplayValue.
     */
    public static Object create(final DisplayValue value) {
        // The runtime class of the returned object is the type tag. Every getter and isEmpty below
        // tells kinds apart with instanceof, so each kind must keep a distinct class. Any type not
        // listed here falls through to text.
        if (value.type == DisplayValue.Type.Message) {
            return fromMessage(value.message);
        }
        if (value.type == DisplayValue.Type.Image) {
            return fromImage(new ImageReference(value.image));
        }
        if (value.type == DisplayValue.Type.Contacts) {
            return fromContacts(value.contacts);
        }
        if (value.type == DisplayValue.Type.Multistrings) {
            // The String[] is returned as it is, so getMultiFreeList, getTextForced and isEmpty
            // treat it as a list.
            return value.multistrings;
        }
        return fromText(value.text);
    }

    /**
     * Returns the displayable string form of the value.
     * <p>
     * Returns null if there is no string value.
     */
    public static String getText(final Object value) {
        // Only plain strings count as text. Messages, images, contacts and lists all yield null.
        if (value instanceof String) {
            return (String) value;
        }
        return null;
    }

    /**
     * Returns the best textual representation of the value.
     */
    public static String getTextForced(final Object value) {
        if (value instanceof ImageReference) {
            return ((ImageReference) value).altText;
        } else if (value instanceof Contact[]) {
            return Contact.createExternalFormat(0, (Contact[]) value);
        } else if (value instanceof String[]) {
            // Joins with a single ',' character. SEPARATOR is not used here.
            return StringUtil.join((String[]) value, ',');
        } else {
            return getText(value);
        }
    }

    /**
     * Returns a boolean representation of the cell.
     * <p>
     * Returns null if the cell has no boolean value.
     */
    public static Boolean getBoolean(final Object value) {
        final DisplayValue.Message msg = getMessage(value);
        if (msg == null) {
            return null;
        }
        // Blank variants count as false. Any message not listed here returns null rather than a
        // boolean.
        switch (msg) {
            case Checked:
            case FlagOn:
            case StarOn:
                return Boolean.TRUE;

            case Unchecked:
            case UncheckedBlank:
            case FlagOff:
            case FlagOffBlank:
            case StarOff:
            case StarOffBlank:
                return Boolean.FALSE;
        }
        return null;
    }

    /**
     * Parses a date string.  Returns null if it cannot be parsed.
     */
    public static LocalDate parseDate(final String s) {
        // Returns whatever DateFormatter.parseDate yields, so it is null when the string cannot be
        // parsed.
        final LocalDate date = DateFormatter.parseDate(s);
        if (date != null) {
            return date;
        }

        return null;
    }

    /**
     * Returns the message from the cell if it has a message value.
     */
    public static DisplayValue.Message getMessage(final Object value) {
        if (value instanceof DisplayValue.Message) {
            return (DisplayValue.Message) value;
        }
        return null;
    }

    /**
     * Returns the image as an ImageReference.
     */
    public static ImageReference getImage(final Object value) {
        if (value instanceof ImageReference) {
            return (ImageReference) value;
        }
        return null;
    }

    /**
     * Returns the contact as an array of Contact.
     */
    public static Contact[] getContacts(final Object value) {
        if (value instanceof Contact[]) {
            return (Contact[]) value;
        }
        return null;
    }

    /**
     * Returns the parsed contacts from the cell.
     */
    public static ParsedContacts getParsedContacts(final Object value) {
        if (value instanceof ParsedContacts) {
            return (ParsedContacts) value;
        }
        return null;
    }

    /**
     * Returns the multi free list as an array of Strings.
     */
    public static String[] getMultiFreeList(final Object value) {
        if (value instanceof String[]) {
            return (String[]) value;
        }
        return null;
    }

    /**
     * Returns the parsed multi free list from the cell.
     */
    public static ParsedMultiFreeList getParsedMultiFreeList(final Object value) {
        if (value instanceof ParsedMultiFreeList) {
            return (ParsedMultiFreeList) value;
        }
        return null;
    }

    /**
     * Returns true if the cell has no value.
     */
    public static boolean isEmpty(final Object value) {
        // An image, contacts, a list or a message is never empty, even if its array has zero
        // length. ParsedContacts and ParsedMultiFreeList fall through to getText, which returns
        // null for them.
        if (value instanceof ImageReference) {
            return false;
        }
        if (value instanceof Contact[]) {
            return false;
        }
        if (value instanceof String[]) {
            return false;
        }
        if (value instanceof DisplayValue.Message) {
            return false;
        }
        return StringUtil.isEmpty(getText(value));
    }

    /**
     * The from* methods return their argument unchanged. Only the argument's class tells the kinds
     * apart.
     */
    public static Object fromMessage(DisplayValue.Message msg) {
        return msg;
    }

    public static Object fromText(String text) {
        return text;
    }

    public static Object fromContacts(Contact[] contacts) {
        return contacts;
    }

    public static Object fromImage(ImageReference image) {
        return image;
    }

    public static Object fromParsedContacts(ParsedContacts parsedContacts) {
        return parsedContacts;
    }

    public static Object fromParsedMultiFreeList(ParsedMultiFreeList cellList) {
        return cellList;
    }
}
