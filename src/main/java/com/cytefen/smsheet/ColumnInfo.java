/*
 * Mutable description of a sheet column: its ID, title, description, type, flags, tag bits, width
 * and access level. set fills every field from native values and takes ownership of the
 * ColumnType, closing any type it held before. close releases the type, resets fields and then
 * runs the parent's close. getType refuses to return a type once closed or before set. The tag
 * predicates test fixed bit masks on tags.
 */
package com.cytefen.smsheet;

public final class ColumnInfo extends MustClose {
    public long columnId;
    public String title;
    public String description;
    public ColumnType m_type;
    public boolean isPrimary;
    public boolean isHidden;
    public boolean isLocked;
    public boolean isValidated;
    public boolean isFormula;
    public int tags;
    public int width;
    public AccessLevel accessLevel;

    public ColumnType getType() {
        if (m_type == null) {
            // m_type is null both before set is called and after close, so reading the type in
            // either state throws SMException with code BadState.
            throw new SMException(SMException.Code.BadState, "object is closed");
        }

        return m_type;
    }

    public void setType(ColumnType m_type) {
        this.m_type = m_type;
    }

    @Override
    public void close() {
        // The held ColumnType is closed before the reference is dropped, because this object owns
        // it.
        if(m_type != null)
            m_type.close();

        columnId = 0;
        title = null;
        description = null;
        m_type = null;
        isPrimary = false;
        isHidden = false;
        isLocked = false;
        tags = 0;
        width = 0;
        accessLevel = null;

        // The parent's close runs last, after all fields are cleared.
        super.close();
    }

    // Checks the native column tag bits that mark dependency/system columns
    public boolean isNonDeletableDependencyColumn() {
        // Any of bits 0x4, 0x8, 0x40 or 0x80 makes this true. For example, tags 0x48 is true and
        // tags 0x10 is false.
        return (tags & 8) != 0 ||
                (tags & 0x40) != 0 ||
                (tags & 4) != 0 ||
                (tags & 0x80) != 0;
    }

    // Same tag bits as above plus 0x10
    public boolean isNonModifiableDependencyColumn() {
        // With tags 0x10 this is true even though the non-deletable check is false.
        return (tags & 8) != 0 ||
                (tags & 0x40) != 0 ||
                (tags & 4) != 0 ||
                (tags & 0x80) != 0 ||
                (tags & 0x10) != 0;
    }

    // Checks the native column tag bits used by resource management
    public boolean isResourceManagementColumn() {
        // True when either bit of the mask 0x300 is set. For example, tags 0x200 is true and tags
        // 0x80 is false.
        return (tags & 0x100) != 0 ||
                (tags & 0x200) != 0;
    }

    public void set(long columnId, String title, String description, ColumnType type, boolean isPrimary, boolean isHidden, boolean isLocked, boolean isValidated, boolean isFormula, int tags, int width, int accessLevel) {
        this.columnId = columnId;
        this.title = title;
        this.description = description;
        // Closes the previously owned type before taking the new one, so each ColumnInfo holds and
        // later closes only one type at a time.
        if(m_type != null)
            m_type.close();
        m_type = type;
        this.isPrimary = isPrimary;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.isValidated = isValidated;
        this.isFormula = isFormula;
        this.tags = tags;
        this.width = width;
        // The native access level is an index into AccessLevel, so 2 becomes Editor and a value
        // outside 0 to 5 throws.
        this.accessLevel = AccessLevel.fromNativeValue(accessLevel);
    }
}
