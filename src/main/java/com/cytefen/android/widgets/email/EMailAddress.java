package com.cytefen.android.widgets.email;

import com.cytefen.android.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;

/**
 * A simple class that represents an email address.
 */
public final class EMailAddress
{
    public static final Pattern REMOVE_OPTIONAL_BRACKET = Pattern.compile("^<?([^>]+)>?$");
    /**
     * Strips one surrounding pair of double quotes. A value with a quote inside does not match and
     * is kept unchanged.
     */
    public static final Pattern REMOVE_OPTIONAL_DQUOTE = Pattern.compile("^\"?([^\"]*)\"?$");
    /**
     * Replaces a backslash followed by a backslash or double quote with that second character.
     */
    public static final Pattern UNQUOTE = Pattern.compile("\\\\([\\\\\"])");

    public static final EMailAddress[] EMPTY_ADDRESS_ARRAY = new EMailAddress[0];

    /**
     * Simple regexp for determining validity of email addresses.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile("^[a-z0-9!#\\$%&'\\*\\+\\/=\\?\\^_\\{\\|}~-]+(\\.[a-z0-9!#\\$%&'\\*\\+\\/=\\?\\^_\\{\\|}~-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*\\.([a-z]{2,})$");

    /**
     * Simple regexp for determining validity of at mention.
     * This is basically just the @ generalization of the EMAIL_PATTERN above.
     */
    public static final Pattern AT_MENTION_PATTERN = Pattern.compile("^@" + EMAIL_PATTERN.pattern().substring(1));

    /** The address */
    public String mAddress;

    /** An optional name associated with the address. */
    public String mPersonal;

    public EMailAddress(final CharSequence address, final String personal)
    {
        setAddress(address);
        setPersonal(personal);
    }

    /** @return An address composed of a username and domain name. */
    public String getAddress()
    {
        return mAddress;
    }

    /** Set the address */
    public void setAddress(final CharSequence address)
    {
        final Matcher matcher = REMOVE_OPTIONAL_BRACKET.matcher(address);
        mAddress = matcher.replaceAll("$1");
    }

    /** Set the name */
    public void setPersonal(final String personal)
    {
        // For example, the quoted value "Lee, Ann" becomes Lee, Ann. A name that ends up empty is
        // stored as null.
        String tmpPersonal = null;
        if (personal != null)
        {
            tmpPersonal = REMOVE_OPTIONAL_DQUOTE.matcher(personal).replaceAll("$1");
            tmpPersonal = UNQUOTE.matcher(tmpPersonal).replaceAll("$1");
            // Decodes RFC 2047 encoded words. With DecodeMonitor.SILENT, malformed words are not
            // reported.
            tmpPersonal = DecoderUtil.decodeEncodedWords(tmpPersonal, DecodeMonitor.SILENT);
            if (tmpPersonal.isEmpty())
            {
                tmpPersonal = null;
            }
        }
        mPersonal = tmpPersonal;
    }

    /**
     * Check the email address for format validity.
     *
     * @param addressString An address to check.
     * @return true if the address is a valid email address, false otherwise
     */
    public static boolean isValidAddress(final String addressString)
    {
        // Lowercased first because the pattern lists only lowercase letters. The top-level domain
        // must have at least two letters. A null argument throws.
        return EMAIL_PATTERN.matcher(addressString.toLowerCase()).matches();
    }

    /**
     * Check the at mention for format validity.
     *
     * @param atMentionString An at mention string to check.
     * @return true if the address is a valid at mention string, false otherwise
     */
    public static boolean isValidAtMention(final String atMentionString)
    {
        return AT_MENTION_PATTERN.matcher(atMentionString.toLowerCase()).matches();
    }


    /**
     * True if string contains special characters (not including space). Based on RFC 2822 grammar specification
     * @param candidate string to check
     */
    public static boolean containsSpecials(final String candidate)
    {
        return candidate.matches(".*[\\(\\)<>@,;:\\\\\".\\[\\]].*");
    }

    @Override
    public boolean equals(final Object another)
    {
        // Equality and hashCode use only the address, compared case-sensitively. The personal name
        // is ignored.
        if (another instanceof EMailAddress)
        {
            return getAddress().equals(((EMailAddress)another).getAddress());
        }
        return super.equals(another);
    }

    @Override
    public int hashCode()
    {
        return getAddress().hashCode();
    }

    @Override
    public String toString() {
        if (mPersonal != null)
        {
            // RFC 2822 specifies the grammar for email addresses. Some data types specified in this grammar
            // may contain special characters, from the set '( ) < > @ , ; : \ " . [ ]'. As such, we must wrap these
            // data types in double quotes to comply with the grammar.

            if(containsSpecials(mPersonal))
            {
                return StringUtil.wrapInQuotesIfNeeded(mPersonal) + " <" + mAddress + ">";
            }
            return mPersonal + " <" + mAddress + ">";
        }
        else
        {
            return mAddress;
        }
    }

    public String toFriendly()
    {
        return ((mPersonal != null) && (!mPersonal.isEmpty())) ? mPersonal : mAddress;
    }
}
