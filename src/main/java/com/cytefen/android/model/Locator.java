package com.cytefen.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cytefen.android.framework.model.CytefenItemId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represents the ability to locate a specific type of content, whether local or
 * remote, via a key-based path. Currently, the key must be a {@link CytefenItemId}
 * instance. However, the validation will be performed based on the specified
 * type.
 * 
 * @param <T> The type for which the locator can check for validity
 */
public final class Locator<T extends Locatable> implements Parcelable {

    public final List<CytefenItemId> m_path;
    public final Class<T> m_cls;

    public static final Parcelable.Creator<Locator> CREATOR = new Parcelable.Creator<Locator>() {
        @Override
        public Locator createFromParcel(Parcel in) {
            return new Locator(in);
        }

        @Override
        public Locator[] newArray(int size) {
            return new Locator[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: path first, then class name.
        dest.writeTypedList(m_path);
        dest.writeString(m_cls.getName());
    }

    @SuppressWarnings("unchecked")
    public Locator(Parcel src) {
        m_path = new ArrayList<>();
        src.readTypedList(m_path, CytefenItemId.CREATOR);
        try {
            // The class is restored by name; a name that doesn't resolve throws a RuntimeException
            // wrapping ClassNotFoundException.
            m_cls = (Class<T>) Class.forName(src.readString());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public Locator(List<CytefenItemId> path, Class<T> cls) {
        // Copied so that later changes to the caller's list don't alter this locator.
        m_path = new ArrayList<CytefenItemId>(path);
        m_cls = cls;
    }

    /**
     * @return the key path that can be used to locate the type of content in the
     * key-addressable content hierarchy. Note that this path does not
     * correspond exactly to the location of the item.
     */
    public List<CytefenItemId> getPath() {
        return Collections.unmodifiableList(m_path);
    }

    public CytefenItemId getLast() {
        // Throws IndexOutOfBoundsException on an empty path.
        return m_path.get(m_path.size() - 1);
    }

    /**
     * Perform a class-hierarchy validation on the target type to ensure that
     * it is compatible with the type associated with the locator.
     * 
     * @param target        the target object for which the type will be validated
     * @return              the target object, cast to the type associated with the locator
     * @throws ClassCastException if the target cannot be successfully cast
     */
    public T validate(final Locatable target) {
        // Class.cast lets null through, so a null target returns null instead of throwing.
        return m_cls.cast(target);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0, size = m_path.size(); i < size; i++) {
            // Two ids give "/first/second"; an empty path gives an empty string.
            text.append('/').append(m_path.get(i));
        }
        return text.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison keeps equals symmetric; the class is final anyway.
        if (obj == null || Locator.class != obj.getClass()) {
            return false;
        }
        final Locator<?> other = (Locator<?>) obj;
        return m_path.equals(other.m_path) && m_cls.equals(other.m_cls);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_path, m_cls);
    }
}
