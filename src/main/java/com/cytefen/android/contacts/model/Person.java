package com.cytefen.android.contacts.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytefen.android.apiclientprovider.dto.PersonData;
import com.cytefen.android.apiclientprovider.dto.ProfileImageData;
import com.cytefen.android.apiclientprovider.dto.SystemUserType;
import com.cytefen.android.framework.model.ProfileImage;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.Map;

/**
 * Immutable value for a user or a group. m_id holds the email for a user and the decimal group ID
 * for a group, so m_isGroup decides how m_id is read.
 */
@SuppressWarnings({"SameParameterValue", "WeakerAccess", "BooleanMethodIsAlwaysInverted", "unused", "UnusedReturnValue"})
public final class Person {

    // person's email or group ID if person.m_isGroup true
    public final String m_id;
    public final boolean m_isGroup;
    public final String m_name;
    public final ProfileImage m_profileImage;
    public final SystemUserType m_systemUserType;


    public static Person createSingleUser(@NonNull String id, @Nullable String name) {
        return new Person(id, false, name, null, null);
    }

    public static Person createSingleUser(@NonNull String id, @Nullable String name, @Nullable ProfileImage profileImage) {
        return new Person(id, false, name, profileImage, null);
    }

    public static Person createSingleUser(@NonNull PersonData personData) {
        ProfileImageData profileImageData = personData.getProfileImage();
        ProfileImage profileImage = (profileImageData != null) ? new ProfileImage(profileImageData.getImageId(), profileImageData.getWidth(), profileImageData.getHeight()) : null;

        // A user from PersonData is keyed by its email and never carries a system user type.
        return new Person(personData.getEmail(), false, personData.getName(), profileImage, null);
    }

    /**
     * Parses a JSON {@link Person Person} object.
     * The JSON parsed depends on {@code systemUserType}. If {@code systemUserType} is {@code null},
     * this parses both system users and external users, depending on which properties exist.
     * If {@code systemUserType} is non-{@code null}, then only the properties corresponding to
     * system users or external users (depending on the value of {@code systemUserType}) are parsed.
     *
     * @param json JSON text to parse
     * @param offset offset at which to start the JSON-document parsing
     * @return a new {@code Person} object parsed from the JSON document
     * @throws IOException if the JSON document is invalid
     * @see #load(StructuredObject, long, SystemUserType)
     */
    @Deprecated
    public static Person load(StructuredObject json, long offset) throws IOException {
        return load(json, offset, null, null);
    }

    public static Person load(Map<String, Object> json) throws IOException {
        return load(json, null, null);
    }

    /**
     * Parses a JSON {@link Person Person} object.
     * The JSON parsed depends on {@code systemUserType}. If {@code systemUserType} is {@code null},
     * this parses both system users and external users, depending on which properties exist.
     * If {@code systemUserType} is non-{@code null}, then only the properties corresponding to
     * system users or external users (depending on the value of {@code systemUserType}) are parsed.
     *
     * @param json JSON text to parse
     * @param offset offset at which to start the JSON-document parsing
     * @param groupIdTokenFieldName field name for group ID property
     * @return a new {@code Person} object parsed from the JSON document
     * @throws IOException if the JSON document is invalid
     * @see #load(StructuredObject, long, SystemUserType)
     */
    @Deprecated
    public static Person load(StructuredObject json, long offset, @Nullable String groupIdTokenFieldName) throws IOException {
        return load(json, offset, groupIdTokenFieldName, null);
    }

    /**
     * Parses a JSON {@link Person Person} object.
     * The JSON parsed depends on {@code systemUserType}. If {@code systemUserType} is {@code null},
     * this parses both system users and external users, depending on which properties exist.
     * If {@code systemUserType} is non-{@code null}, then only the properties corresponding to
     * system users or external users (depending on the value of {@code systemUserType}) are parsed.
     *
     * @param json JSON text to parse
     * @param offset offset at which to start the JSON-document parsing
     * @param systemUserType if{@code null} parses a {@code Person} with an external user name,
     * otherwise parses a {@code Person} with an system user name
     * @return a new {@code Person} object parsed from the JSON document
     * @throws IOException if the JSON document is invalid
     */
    @Deprecated
    public static Person load(StructuredObject json, long offset, @Nullable SystemUserType systemUserType) throws IOException {
        return load(json, offset, null, systemUserType);
    }

    /**
     * Parses a JSON {@link Person Person} object.
     * The JSON parsed depends on {@code systemUserType}. If {@code systemUserType} is {@code null},
     * this parses both system users and external users, depending on which properties exist.
     * If {@code systemUserType} is non-{@code null}, then only the properties corresponding to
     * system users or external users (depending on the value of {@code systemUserType}) are parsed.
     *
     * @param json JSON text to parse
     * @param offset offset at which to start the JSON-document parsing
     * @param groupIdTokenFieldName field name for group ID property
     * @param systemUserType if{@code null} parses a {@code Person} with an external user name,
     * otherwise parses a {@code Person} with an system user name
     * @return a new {@code Person} object parsed from the JSON document
     * @throws IOException if the JSON document is invalid
     */
    @Deprecated
    public static Person load(StructuredObject json, long offset, @Nullable String groupIdTokenFieldName, @Nullable SystemUserType systemUserType) throws IOException {
        // The name is optional. A missing field gives null, and getDisplayName then falls back to
        // the id.
        long nameToken = json.getMapFieldValueToken(offset, "name");
        String name = JsonUtil.parseStringValue("name", json, nameToken, null);

        // A token of 0 means no group ID was found, so the object is parsed as a user.
        long groupIdToken = getGroupIdToken(json, offset, groupIdTokenFieldName);
        if (groupIdToken != 0) {
            // it's a group
            long groupId = JsonUtil.parseLongValue("id", json, groupIdToken);
            // The numeric group ID is kept as its decimal text, e.g. 4021 becomes "4021". Groups
            // never get an image or a system user type.
            return new Person(String.valueOf(groupId), true, name, null, null);
        } else {
            // it's a user
            long emailToken = json.getMapFieldValueToken(offset, "email");
            // Unlike name, no default value is passed for email.
            String email = JsonUtil.parseStringValue("email", json, emailToken);
            long profileImageToken = json.getMapFieldValueToken(offset, "profileImage");
            ProfileImage profileImage = (profileImageToken != 0) ? new ProfileImage(json, profileImageToken) : null;

            SystemUserType userType = null;
            long systemUserTypeToken = json.getMapFieldValueToken(offset, "systemUserType");
            // systemUserType is parsed only when the field exists. An unknown value falls back to
            // the systemUserType argument, or throws IOException when that argument is null.
            if (systemUserTypeToken != 0) {
                userType = parseSystemUserType(systemUserTypeToken, json, systemUserType);
            }
            return new Person(email, false, name, profileImage, userType);
        }
    }

    public static Person load(
        Map<String, Object> json,
        @Nullable String groupIdTokenFieldName,
        @Nullable SystemUserType systemUserType
    ) throws IOException {
        // A non-string "name" value fails this cast with ClassCastException.
        String name = (String) json.getOrDefault("name", null);

        // Email is read before the group check, so it is parsed for groups too and then dropped.
        String email = JsonUtil.parseStringValue("email", json);

        // -1 marks "no group ID". Lookup order is the explicit field name, then "id", then
        // "groupId", and only the first key present is read. A parsed value of -1 is treated as a
        // user.
        long groupId = -1;
        if (!StringUtil.isEmpty(groupIdTokenFieldName) && json.containsKey(groupIdTokenFieldName)) {
            groupId = JsonUtil.parseLongValue(groupIdTokenFieldName, json);
        } else if (json.containsKey("id")) {
            // A non-numeric "id" is a user, matching the token-based load.
            if (json.get("id") instanceof Number) {
                groupId = JsonUtil.parseLongValue("id", json);
            }
        } else if (json.containsKey("groupId")) {
            groupId = JsonUtil.parseLongValue("groupId", json);
        }

        if (groupId != -1) {
            return new Person(String.valueOf(groupId), true, name, null, null);
        }

        ProfileImage profileImage = null;
        if(json.containsKey("profileImage")) {
            Map<String, Object> profileImageJson = (Map<String, Object>) json.get("profileImage");
            // A "profileImage" key that is present but mapped to null is passed through
            // Assume.notNull.
            profileImage = new ProfileImage(Assume.notNull(profileImageJson));
        }

        SystemUserType userType = null;
        String kmmSystemUserType = (String) json.getOrDefault("systemUserType", null);
        // An empty systemUserType string counts as absent and leaves the user type null.
        if (kmmSystemUserType != null && !kmmSystemUserType.isEmpty()) {
            userType = parseSystemUserTypeForKMM(kmmSystemUserType, systemUserType);
        }

        return new Person(email, false, name, profileImage, userType);
    }

    @Deprecated
    public static long getGroupIdToken(StructuredObject json, long offset, @Nullable String groupIdTokenFieldName) throws IOException {
        // A null or empty field name switches to the default lookup of "id", then "groupId".
        return StringUtil.isEmpty(groupIdTokenFieldName) ? getGroupIdTokenFieldUnspecified(json, offset) : json.getMapFieldValueToken(offset, groupIdTokenFieldName);
    }

    @Deprecated
    public static long getGroupIdTokenFieldUnspecified(StructuredObject json, long offset) throws IOException {
        // A value of 0 means the field is absent. "groupId" is tried only when "id" is missing, so
        // a non-numeric "id" returns 0 without checking "groupId".
        long groupIdToken = json.getMapFieldValueToken(offset, "id");
        if (groupIdToken == 0) {
            groupIdToken = json.getMapFieldValueToken(offset, "groupId");
        }
        if (groupIdToken == 0) {
            return 0;
        }
        // if groupId field is present then the value is long otherwise it's a string
        return json.getValueType(groupIdToken) == StructuredObject.ValueType.DOUBLE ? groupIdToken : 0;
    }

    // No validation is done: id is stored as given and must agree with isGroup.
    public Person(@NonNull String id, boolean isGroup, @Nullable String name, @Nullable ProfileImage profileImage, @Nullable SystemUserType systemUserType) {
        m_isGroup = isGroup;
        m_id = id;
        m_name = name;
        m_profileImage = profileImage;
        m_systemUserType = systemUserType;
    }

    public boolean isSystemUser() {
        return m_systemUserType != null;
    }

    public @Nullable SystemUserType getSystemUserType() {
        return m_systemUserType;
    }

    // An empty name is treated like null, so the email or group number is shown instead.
    public String getDisplayName() {
        return (m_name != null && !m_name.isEmpty()) ? m_name : m_id;
    }

    /**
     * Returns the email of the person, or {@code null} if the person is a group. If you need
     * an email address that's unique to the person (groups excluded) or you need
     * some group identifier then use {@link #getId() getId}.
     *
     * @return the email of the person, or {@code null} if the person is a group.
     */
    public @Nullable String getEmail() {
        return m_isGroup ? null : m_id;
    }

    public @Nullable String getName() {
        return m_name;
    }

    public boolean isGroup() {
        return m_isGroup;
    }

    /**
     * Returns a string identifier that uniquely identifies a person in a group. For non-groups
     * this is the email address of the person. For groups it is the string
     * representation of the integer group ID.
     *
     * @return id associated with person
     */
    public String getId() {
        return m_id;
    }

    public @Nullable
    ProfileImage getProfileImage() {
        return m_profileImage;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only isGroup, id and name. Profile image and system user type are ignored.
        if (this == obj) {
            return true;
        }
        if (obj != null && this.getClass() == obj.getClass()) {
            Person other = (Person) obj;
            return (this.m_isGroup == other.m_isGroup) && this.m_id.equals(other.m_id) &&
                    ((this.m_name != null) ? this.m_name.equals(other.m_name) : (other.m_name == null));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields equals compares, which keeps the two consistent.
        int hash = m_id.hashCode();
        hash = (31 * hash) + ((m_name != null) ? m_name.hashCode() : 0);
        return (31 * hash) + (m_isGroup ? 1 : 0);
    }

    @Deprecated
    public static SystemUserType parseSystemUserType(long systemUserTypeToken, StructuredObject json, @Nullable SystemUserType systemUserType) throws IOException {
        String systemUserTypeString = JsonUtil.parseStringValue("systemUserType", json, systemUserTypeToken);
        return parseSystemUserType(systemUserTypeString, systemUserType);
    }

    public static SystemUserType parseSystemUserTypeForKMM(String systemUserTypeString, @Nullable SystemUserType systemUserType) throws IOException {
        return parseSystemUserType(systemUserTypeString, systemUserType);
    }

    // Matching is exact and case-sensitive against the enum constant names.
    public static SystemUserType parseSystemUserType(String systemUserTypeString, @Nullable SystemUserType systemUserType) throws IOException {
        for (SystemUserType potential: SystemUserType.values()) {
            if (potential.name().equals(systemUserTypeString)) {
                return potential;
            }
        }
        if (systemUserType == null) {
            throw new IOException("illegal value for systemUserType field:" + systemUserTypeString);
        } else {
            return systemUserType;
        }
    }
}
