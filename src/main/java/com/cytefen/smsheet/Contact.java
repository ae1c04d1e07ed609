/*
 * Holds an email and optional name pair that moves between Android components through Parcelable
 * and compares equal only when both fields match. The Parcel constructor reads the fields in the
 * same order writeToParcel writes them, email then name, and the two must stay in step. Avatar
 * carries display data produced by the native helpers declared at the end.
 */
package com.cytefen.smsheet;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class Contact implements Parcelable {
    public final String m_email;
    public final String m_name;

    public Contact(String email, String name) {
        m_email = email;
        m_name = name;
    }

    /**
     * Leaves the name null, so getDisplayName falls back to the email.
     */
    public Contact(String email) {
        this(email, null);
    }

    /**
     * Reading order must mirror writeToParcel, or the email and name swap.
     */
    public Contact(Parcel in) {
        m_email = in.readString();
        m_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_email);
        dest.writeString(m_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    public final String getEmail() {
        return m_email;
    }

    public final String getName() {
        return m_name;
    }

    public final String getDisplayName() {
        return m_name != null && m_name.length() > 0 ? m_name : m_email;
    }

    @Override
    public String toString() {
        // Returns only the email; the name is left out.
        return m_email;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Contact contact = (Contact)o;
        return
            Objects.equals(m_email, contact.m_email) &&
            Objects.equals(m_name, contact.m_name);
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier combination, with a null name adding 0.
        int result = m_email.hashCode();
        result = 31 * result + (m_name != null ? m_name.hashCode() : 0);
        return result;
    }

    /**
     * Mutable holder; the no-argument form leaves color 0 and imageId null, with empty initials.
     */
    public static final class Avatar {
        public int color;
        public String initials;
        public String imageId;

        public Avatar() {
            this.initials = "";
        }

        public Avatar(int rgb, String initials, String imageId) {
            // Keeps only the low 24 bits and makes the colour fully opaque, so 0x12345678 becomes
            // 0xFF345678.
            this.color = android.graphics.Color.rgb((rgb>>>16)&0xff, (rgb>>>8)&0xff, rgb&0xff);
            this.initials = initials;
            this.imageId = imageId;
        }
    }

    public static native String createExternalFormat(int type, Contact[] contacts);

    public static native Avatar createAvatarForText(String text, int color);

    public static native void registerImage(String imageId, String link);

    public final native Avatar createAvatar(int size);

    public native String createExternalFormat(int type);
}
