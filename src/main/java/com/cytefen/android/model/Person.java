/*
 * Models a share participant that is either an individual identified by email or a group
 * identified by a numeric id, which is kept as text in the same field. Instances are immutable.
 * They come from the createSingleUser factories or from load, which reads a StructuredObject map
 * by field tokens, and fill writes the same shape back through a JsonGenerator. load first looks
 * for a group id token and reads email, profileImage and systemUserType only when there is none.
 */
package com.cytefen.android.model;

import com.cytefen.android.apiclientprovider.dto.PersonData;
import com.cytefen.android.apiclientprovider.dto.SystemUserType;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

public final class Person {

    private final boolean m_isGroup;
    // Email address for individuals, group id for groups.
    private final String m_id;
    private final String m_name;
    private final ProfileImage m_profileImage;
    /**
     * Null for ordinary users; isSystemUser reports whether it is set.
     */
    private final SystemUserType m_systemUserType;

    public static Person createSingleUser(String email, String name) {
        return new Person(email, false, name, null, null);
    }

    public static Person createSingleUser(String email, String name, ProfileImage image) {
        return new Person(email, false, name, image, null);
    }

    /**
     * Copies the email and name from the DTO and wraps its profile image when one is present; the
     * result never carries a system user type.
     */
    public static Person createSingleUser(PersonData person) {
        ProfileImage image = person.getProfileImage() != null ? new ProfileImage(person.getProfileImage()) : null;
        return new Person(person.getEmail(), false, person.getName(), image, null);
    }


    public static Person load(StructuredObject mapValue, long structuredValueToken) throws IOException {
        return load(mapValue, structuredValueToken, null, null);
    }

    /**
     * groupIdFieldName names the single field read as the group id. Share passes "groupId" because
     * its own "id" field holds the share id.
     */
    public static Person load(StructuredObject mapValue, long structuredValueToken, String groupIdFieldName)
            throws IOException {
        return load(mapValue, structuredValueToken, groupIdFieldName, null);
    }

    /**
     * The given type is only a fallback, used when a systemUserType field exists but holds an
     * unrecognised name; it is not applied when the field is absent.
     */
    public static Person load(
            StructuredObject mapValue,
            long structuredValueToken, SystemUserType systemUserType) throws IOException {
        return load(mapValue, structuredValueToken, null, systemUserType);
    }


    /**
     * Tries "id", then "groupId", and keeps the token only if the value is a number (DOUBLE); 0
     * means not found. So {"id": 42} yields a group, while {"id": "abc"} yields 0 and the map is
     * read as an individual.
     */
    private static long getGroupIdTokenFieldUnspecified(StructuredObject mapValue, long structuredValueToken) throws IOException {
        long groupIdToken = mapValue.getMapFieldValueToken(structuredValueToken, "id");
        if (groupIdToken == 0) {
            groupIdToken = mapValue.getMapFieldValueToken(structuredValueToken, "groupId");
        }

        if ((groupIdToken == 0) || (mapValue.getValueType(groupIdToken) != StructuredObject.ValueType.DOUBLE)) {
            groupIdToken = 0;
        }

        return groupIdToken;
    }


    private static long getGroupIdToken(StructuredObject mapValue,
                                        long structuredValueToken,
                                        String groupIdFieldName)
            throws IOException {

        long groupIdToken = 0;

        // When a field name is given, the token is used without the numeric type check done in the
        // unspecified case.
        if (!StringUtil.isEmpty(groupIdFieldName)) {
            groupIdToken = mapValue.getMapFieldValueToken(structuredValueToken, groupIdFieldName);
        } else {
            groupIdToken = getGroupIdTokenFieldUnspecified(mapValue, structuredValueToken);
        }
        return groupIdToken;
    }


    private static Person load(StructuredObject mapValue,
                               long structuredValueToken,
                               String groupIdFieldName,
                               SystemUserType systemUserType)
            throws IOException {
        long nameToken = mapValue.getMapFieldValueToken(structuredValueToken, "name");

        // The name is optional and defaults to null.
        String name = JsonUtil.parseStringValue("name", mapValue, nameToken, null);

        long groupIdToken = getGroupIdToken(mapValue, structuredValueToken, groupIdFieldName);

        if (groupIdToken != 0) {
            // A group keeps its id as decimal text, so 42 becomes "42", and it gets no profile
            // image or system user type.
            long groupId = JsonUtil.parseLongValue("id", mapValue, groupIdToken);
            return new Person(Long.toString(groupId), true, name, null, null);
        } else {
            long emailToken = mapValue.getMapFieldValueToken(structuredValueToken, "email");


            // Unlike the name, the email is parsed without a default.
            String email = JsonUtil.parseStringValue("email", mapValue, emailToken);

            long profileImageToken = mapValue.getMapFieldValueToken(structuredValueToken, "profileImage");

            ProfileImage profileImage = null;
            // A token of 0 means the field is absent, so no image is built.
            if( profileImageToken != 0 ){
                profileImage = new ProfileImage(mapValue,profileImageToken);
            }

            long systemUserTypeToken = mapValue.getMapFieldValueToken(structuredValueToken, "systemUserType");

            SystemUserType userType = null;
            if( systemUserTypeToken != 0 ) {
                userType = parseSystemUserType(systemUserTypeToken,mapValue, systemUserType);
            }

            return new Person(email, false, name, profileImage, userType );
        }
    }

    public boolean isSystemUser() {
        return m_systemUserType != null;
    }

    public SystemUserType getSystemUserType() {
        return m_systemUserType;
    }

    /**
     * Falls back to the id when the name is null or empty, so a nameless group shows its numeric
     * id and a nameless user shows the email.
     */
    public String getDisplayName() {
        String sharePersonName;
        if (m_name != null && !m_name.isEmpty()) {
            sharePersonName = m_name;
        } else {
            sharePersonName = m_id;
        }
        return sharePersonName;
    }

    public String getEmail() {
        // Groups keep their id in this same field, so null is returned for them.
        return m_isGroup ? null : m_id;
    }

    public String getName() {
        return m_name;
    }

    public boolean isGroup() {
        return m_isGroup;
    }

    public String getId() {
        return m_id;
    }

    public ProfileImage getProfileImage(){
        return m_profileImage;
    }

    /**
     * Equality uses only the group flag, id and name, matching hashCode; profile image and system
     * user type are ignored. m_id must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Person person = (Person) o;

        if (m_isGroup != person.m_isGroup)
            return false;
        if (!m_id.equals(person.m_id))
            return false;
        return (m_name != null ? m_name.equals(person.m_name) : person.m_name == null);

    }

    @Override
    public int hashCode() {
        int result = m_id.hashCode();
        result = 31 * result + (m_name != null ? m_name.hashCode() : 0);
        result = 31 * result + (m_isGroup ? 1 : 0);
        return result;
    }

    /**
     * Mirrors load: groups write a numeric "id" and individuals write an "email" string.
     * Long.parseLong needs a group id made of digits, which load ensures by building it with
     * Long.toString.
     */
    void fill(JsonGenerator jsonGenerator) throws IOException {
        if (m_isGroup) {
            jsonGenerator.writeNumberField("id", Long.parseLong(m_id));
        } else {
            jsonGenerator.writeStringField("email", m_id);
        }
        jsonGenerator.writeStringField("name", m_name);

        if (m_systemUserType != null) {
            jsonGenerator.writeStringField("systemUserType", m_systemUserType.name());
        }

        if( m_profileImage != null ){
            // Opens a nested object; writeEnd closes it after the three fields.
            jsonGenerator.writeObjectFieldStart("profileImage");
            jsonGenerator.writeStringField("imageId",m_profileImage.getImageId());
            jsonGenerator.writeNumberField("width",m_profileImage.getWidth());
            jsonGenerator.writeNumberField("height",m_profileImage.getHeight());
            jsonGenerator.writeEnd();
        }
    }


    /**
     * Matches the text exactly against enum constant names. An unknown name uses the default type
     * if one was given and otherwise throws IOException.
     */
    private static SystemUserType parseSystemUserType(
            long systemUserTypeToken,
            StructuredObject data, SystemUserType defaultCompositeType) throws IOException {
        String suri = JsonUtil.parseStringValue("systemUserType", data, systemUserTypeToken);

        SystemUserType systemUserType = null;

        for (SystemUserType type : SystemUserType.values()) {
            if (type.name().equals(suri)) {
                systemUserType = type;
                break;
            }
        }

        if (systemUserType == null) {
            if (defaultCompositeType != null) {
                systemUserType = defaultCompositeType;
            } else {
                throw new IOException("illegal value for systemUserType field:" + suri);
            }
        }

        return systemUserType;
    }

    private Person(String id, boolean isGroup, String name, ProfileImage profileImage, SystemUserType systemUserType) {
        m_isGroup = isGroup;
        m_id = id;
        m_name = name;
        m_profileImage = profileImage;
        m_systemUserType = systemUserType;
    }
}
