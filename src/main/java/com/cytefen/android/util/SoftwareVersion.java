/*
 * Four-part version number major.minor.release.build, built from ints, a dotted string, a Parcel
 * or a packed 32-bit int. Instances compare field by field in that order, and can be written back
 * as a dotted string, to a Parcel or to the packed int.
 */
package com.cytefen.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Immutable product version. */
final public class SoftwareVersion implements Comparable<SoftwareVersion>, Parcelable
{
    /**
     * The pattern matches one to four dot-separated digit groups, and any group that is left out
     * is null.
     */
    final private static Pattern s_versionPattern = Pattern.compile("(\\d+)(?:\\.(\\d+)(?:\\.(\\d+)(?:\\.(\\d+))?)?)?");

    final private int m_major;
    final private int m_minor;
    final private int m_release;
    final private int m_build;

    /**
     * Check if version within range (including bounds).
     */
    public static boolean isBetween(final SoftwareVersion low, final SoftwareVersion high, final SoftwareVersion value)
    {
        return value.compareTo(low) >= 0 && high.compareTo(value) >= 0;
    }

    public SoftwareVersion(final int major, final int minor, final int release, final int build)
    {
        m_major = major;
        m_minor = minor;
        m_release = release;
        m_build = build;
    }

    public SoftwareVersion(final int major, final int minor)
    {
        this(major, minor, 0, 0);
    }

    public SoftwareVersion(final int major)
    {
        this(major, 0, 0, 0);
    }

    /**
     * The layout puts major in 7 bits from bit 24, minor in 6 bits from bit 18, release in 6 bits
     * from bit 12, and build in the low 12 bits. Example: 17313796 unpacks to 1.2.3.4.
     */
    public static SoftwareVersion fromPackedInt(final int packed)
    {
        return new SoftwareVersion(
                (packed >>> 24) & 0x7F,
                (packed >>> 18) & 0x3F,
                (packed >>> 12) & 0x3F,
                packed & 0xFFF);
    }

    /**
     * Parse string into version or throw exception if invalid.
     */
    public SoftwareVersion(final String version)
    {
        final Matcher match = s_versionPattern.matcher(version);
        if (!match.matches())
        {
            throw new IllegalArgumentException("invalid software version " + version);
        }

        m_build = match.group(4) != null ? Integer.parseInt(match.group(4), 10) : 0;
        m_release = match.group(3) != null ? Integer.parseInt(match.group(3), 10) : 0;
        m_minor = match.group(2) != null ? Integer.parseInt(match.group(2), 10) : 0;
        m_major = Integer.parseInt(match.group(1), 10);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        SoftwareVersion other = (SoftwareVersion) o;
        return m_build == other.m_build &&
               m_major == other.m_major &&
               m_minor == other.m_minor &&
               m_release == other.m_release;
    }

    @Override
    public int hashCode()
    {
        int result = m_major;
        result = 31 * result + m_minor;
        result = 31 * result + m_release;
        result = 31 * result + m_build;
        return result;
    }

    @Override
    public int compareTo(final SoftwareVersion other)
    {
        // Fields are checked from major to build, and the first one that differs decides. The >=
        // test runs only on unequal values, so it acts as >, and the result is always -1, 0 or 1.
        if (m_major != other.m_major)
        {
            return m_major >= other.m_major ? 1 : -1;
        }
        else if (m_minor != other.m_minor)
        {
            return m_minor >= other.m_minor? 1 : -1;
        }
        else if (m_release != other.m_release)
        {
            return m_release >= other.m_release ? 1 : -1;
        }
        else if (m_build != other.m_build)
        {
            return m_build >= other.m_build ? 1 : -1;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public String toString()
    {
        // Locale.US keeps the output digits the same whatever the default locale.
        return toString(Locale.US);
    }

    public String toString(final Locale locale)
    {
        return String.format(locale, "%d.%d.%d.%d", m_major, m_minor, m_release, m_build);
    }

    public static final Creator<SoftwareVersion> CREATOR = new Creator<SoftwareVersion>()
    {
        @Override
        public SoftwareVersion createFromParcel(final Parcel data)
        {
            return new SoftwareVersion(data);
        }

        @Override
        public SoftwareVersion[] newArray(final int size)
        {
            return new SoftwareVersion[size];
        }
    };

    /**
     * The fields are read in the same order that writeToParcel writes them.
     */
    private SoftwareVersion(final Parcel data)
    {
        m_major = data.readInt();
        m_minor = data.readInt();
        m_release = data.readInt();
        m_build = data.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeInt(m_major);
        dest.writeInt(m_minor);
        dest.writeInt(m_release);
        dest.writeInt(m_build);
    }

    public int asPackedInt()
    {
        if (m_major < 0 || m_major > 0x7F) throw new IllegalStateException("major version is too big to be packed");
        if (m_minor < 0 || m_minor > 63) throw new IllegalStateException("minor version is too big to be packed");
        if (m_release < 0 || m_release > 63) throw new IllegalStateException("release version is too big to be packed");
        if (m_build < 0 || m_build > 4095) throw new IllegalStateException("build version is too big to be packed");

        return (m_major << 24) | (m_minor << 18) | (m_release << 12) | m_build;
    }

    /**
     * A new instance is returned because the fields are final, and the receiver stays unchanged.
     */
    public SoftwareVersion replaceBuild(final int newBuild)
    {
        return new SoftwareVersion(m_major, m_minor, m_release, newBuild);
    }
}
