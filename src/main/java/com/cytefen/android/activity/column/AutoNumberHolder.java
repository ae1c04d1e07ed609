package com.cytefen.android.activity.column;

import android.annotation.SuppressLint;

import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.AutoNumber;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple holder for AutoNumber options.
 */
public class AutoNumberHolder implements Serializable {
    // matches {YY}, {YYYY}, {DD}, {MM}
    public static final Pattern DATE_PATTERN = Pattern.compile(Pattern.quote("{") + "(YY|YYYY|DD|MM)" + Pattern.quote("}"), 0);
    // Calendar month in the default time zone, e.g. 01 for january, 02 for feb, etc
    @SuppressLint("SimpleDateFormat")
    public static final DateFormat MONTH_FORMAT = new SimpleDateFormat("MM");
    @SuppressLint("SimpleDateFormat")
    public static final DateFormat DAY_OF_MONTH_FORMAT = new SimpleDateFormat("dd");

    @SuppressLint("SimpleDateFormat")
    public static final DateFormat TWO_DIGIT_YEAR_FORMAT = new SimpleDateFormat("yy");
    @SuppressLint("SimpleDateFormat")
    public static final DateFormat FULL_YEAR_FORMAT = new SimpleDateFormat("yyyy");

    public String prefix;

    public String suffix;

    // startsWithStr may be "", in which case the starting number is left unchanged.
    public String startsWithStr;

    public int fillLength;

    public final String m_monthOfYear;
    public final String m_dayOfMonth;
    public final String m_twoDigitYear;
    public final String m_fullYear;

    /**
     * If passed in AutoNumber is null, default values for prefix, suffix and
     * fillLength are instead used.
     */
    public AutoNumberHolder(final AutoNumber autoNumber) {
        if (autoNumber != null) {
            prefix = autoNumber.prefix;
            suffix = autoNumber.suffix;
            fillLength = autoNumber.fillLength;
        } else {
            // No auto number, so use defaults.
            prefix = "";
            suffix = "";
            fillLength = 1;
        }

        // Set a default for startsWithStr.
        startsWithStr = "";

        // The date is captured once, at construction. Previews reuse these strings, and they
        // travel with the serialized holder, instead of being recomputed.
        Date date = new Date();
        m_monthOfYear = MONTH_FORMAT.format(date);
        m_dayOfMonth = DAY_OF_MONTH_FORMAT.format(date);
        m_twoDigitYear = TWO_DIGIT_YEAR_FORMAT.format(date);
        m_fullYear = FULL_YEAR_FORMAT.format(date);
    }

    @Override
    public String toString() {
        // An empty startsWithStr still produces zero fill. With fillLength 3, the result is "00".
        String number = startsWithStr;

        final StringBuilder sb = new StringBuilder(number);

        // Now zero fill as necessary.
        // (fillLength - 1) since the actual number counts as 1.
        for (int i = 0; i < fillLength - 1; ++i) {
            sb.insert(0, '0');
        }

        String prefixText = "";
        if (prefix != null) {
            prefixText = (replaceDatesAndBackslashes(prefix));
        }

        String suffixText = "";
        if (suffix != null) {
            suffixText = (replaceDatesAndBackslashes(suffix));
        }

        number = prefixText + sb + suffixText;

        return number;
    }

    public AutoNumber makeAutoNumber() {
        return new AutoNumber(prefix, suffix, fillLength, 1);
    }

    /**
     * Returns null when the field is untouched (empty) or cannot be parsed, so the saved column
     * keeps its starting number.
     */
    public Integer getStartingNumber() {
        // If the user hasn't changed the starting number, don't alter it in any way when saving the column.
        // This is for the case when you have an existing column that has starting num of 9876 for example.
        // The user may want to change a prefix or suffix value and not mess with starting numbers.
        if (isStartNumberHasBeenChanged()) {
            try {
                return StringUtil.parseNumber(startsWithStr).intValue();
            } catch (final ParseException ignored) {
            }
        }
        return null;
    }

    public final String replaceDatesAndBackslashes(final String entry) {
        // A token preceded by a backslash is left as is, because the lookbehind rejects a
        // backslash before it. The ^ variants also cover a token at index 0. The last step drops
        // one backslash before any character, so "\{YY}" becomes
        // "{YY}".
        return entry.replaceAll("(?<!\\\\)\\{YYYY\\}", m_fullYear)
                .replaceAll("^\\{YYYY\\}", m_fullYear)
                .replaceAll("(?<!\\\\)\\{YY\\}", m_twoDigitYear)
                .replaceAll("^\\{YY\\}", m_twoDigitYear)
                .replaceAll("(?<!\\\\)\\{DD\\}", m_dayOfMonth)
                .replaceAll("^\\{DD\\}", m_dayOfMonth)
                .replaceAll("(?<!\\\\)\\{MM\\}", m_monthOfYear)
                .replaceAll("^\\{MM\\}", m_monthOfYear) // Now replace escaped {'s and \'s.
                .replaceAll("\\\\(.?)", "$1");
    }

    /**
     * Returns a bitmask, 0 when valid: 1 = too long, 2 = bad prefix token, 4 = bad suffix token, 8
     * = bad starting number.
     */
    public int validate() {
        int errors = 0;

        if (startsWithStr != null) {
            if (isStartNumberHasBeenChanged()) {
                // If the user entered anything we must check that it's kosher.
                try {
                    final Number num = StringUtil.parseNumber(startsWithStr);
                    if (num == null) {
                        errors |= 8;
                    } else {
                        final int number = num.intValue();
                        // Whole numbers only, within a tiny tolerance. "3" passes and "1.5" sets
                        // bit 8.
                        if (Math.abs(number - num.doubleValue()) > 0.000000001)
                        // The backend requires a StartsWith value that is a whole number.
                        // Validate here to ensure the user picks a number that is in fact, whole.
                        {
                            errors |= 8;
                        }
                    }
                } catch (ParseException ignored) {
                    errors |= 8;
                }
            }
        } else {
            errors |= 8;
        }

        // Now we ensure the prefix + suffix + fillLength is within range.
        if ((prefix == null ? 0 : prefix.length()) + (suffix == null ? 0 : suffix.length()) + fillLength > 37) {
            errors |= 1;
        }

        // Now check that tokens correspond to actual tokens. Prefix first.
        if (prefix != null) {
            // Flagged only when both braces are present and no valid token occurs anywhere. One
            // good token passes the check, so "{YY}{Q}" is accepted.
            if (prefix.contains("{") && prefix.contains("}")) {
                if (!getMatcher(prefix).find()) {
                    errors |= 2;
                }
            }
        }

        // Now suffix.
        if (suffix != null) {
            if (suffix.contains("{") && suffix.contains("}")) {
                if (!getMatcher(suffix).find()) {
                    errors |= 4;
                }
            }
        }

        return errors;
    }

    public final boolean isStartNumberHasBeenChanged() {
        // An empty string means the starting number is unchanged. Null counts as changed.
        return startsWithStr == null || !startsWithStr.isEmpty();
    }

    public final Matcher getMatcher(CharSequence userEntry) {
        return DATE_PATTERN.matcher(userEntry);
    }
}
