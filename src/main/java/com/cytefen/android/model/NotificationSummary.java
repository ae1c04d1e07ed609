/*
 * Parses one notification's list-level fields, either from a server JSON object addressed by
 * tokens into a StructuredObject or from separately stored values, and keeps them unchanged
 * afterwards. Raw type, subtype and tab strings are kept next to their enum forms. Each enum's
 * parse method maps strings case-insensitively and falls back to a default for unknown text,
 * except Status, which rejects it. The users who triggered the notification come from a JSON array
 * or a single object and become Person objects, and the creation time is formatted relative to now
 * for recent events and as a date otherwise.
 */
package com.cytefen.android.model;

import com.cytefen.android.apiclientprovider.dto.SystemUserType;
import com.cytefen.android.contacts.model.Person;
import com.cytefen.android.metrics.MetricsReporter;
import com.cytefen.android.util.JsonUtil;
import com.cytefen.android.util.StringUtil;
import com.cytefen.smsheet.DateFormatter;
import com.cytefen.smsheet.JsonParser;
import com.cytefen.smsheet.MultiClose;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

public class NotificationSummary {
    public final String m_rawTab;
    public final Tab m_tab;
    public final long m_id;
    public final String m_rawType;
    public final Type m_type;
    public final String m_rawSubType;
    public final SubType m_subType;
    public final long m_createdAt;
    public final String m_title;
    public final String m_subject;
    public final String m_message;
    public final Status m_status;
    public final Template m_template;
    public final List<Person> m_users;

    public NotificationSummary(StructuredObject json, long notificationToken) throws IOException {
        m_id = JsonUtil.parseLongValue("id", json, json.getMapFieldValueToken(notificationToken, "id"));
        m_rawType = JsonUtil.parseStringValue("notificationType", json, json.getMapFieldValueToken(notificationToken, "notificationType"));
        m_type = Type.parse(m_rawType);
        // Subtype is optional: a missing field gives null, which SubType.parse passes through as a
        // null subtype.
        m_rawSubType = JsonUtil.parseStringValue("notificationSubType", json, json.getMapFieldValueToken(notificationToken, "notificationSubType"), null);
        m_subType = SubType.parse(m_rawSubType);
        m_rawTab = JsonUtil.parseStringValue("tabType", json, json.getMapFieldValueToken(notificationToken, "tabType"));
        m_tab = Tab.parse(m_rawTab);
        m_createdAt = JsonUtil.parseLongValue("createdAt", json, json.getMapFieldValueToken(notificationToken, "createdAt"));
        // Title and subject fall back to an empty string, but a missing message stays null, so
        // callers of getMessage must handle null.
        m_title = JsonUtil.parseStringValue("title", json, json.getMapFieldValueToken(notificationToken, "title"), "");
        m_subject = JsonUtil.parseStringValue("subject", json, json.getMapFieldValueToken(notificationToken, "subject"), "");
        m_message = JsonUtil.parseStringValue("message", json, json.getMapFieldValueToken(notificationToken, "message"), null);
        // Status.parse and Type.parse throw IllegalArgumentException on a null string, unlike
        // SubType.parse, so construction fails when either value comes back null.
        m_status = Status.parse(JsonUtil.parseStringValue("notificationStatus", json, json.getMapFieldValueToken(notificationToken, "notificationStatus")));
        // m_users is null when there is no triggeredBy field, not an empty list.
        m_users = parseTriggeredBy(json, json.getMapFieldValueToken(notificationToken, "triggeredBy"));

        long detailsToken = json.getMapFieldValueToken(notificationToken, "details");
        // A zero token means the details field is absent; then the template is Basic, and a
        // details object without a template also parses to Basic.
        if (detailsToken != 0) {
            m_template = Template.parse(JsonUtil.parseStringValue("template", json, json.getMapFieldValueToken(detailsToken, "template"), null));
        } else {
            m_template = Template.Basic;
        }
    }

    public long getId() {
        return m_id;
    }

    public String getFormattedCreationDate(boolean yearRequired) {
        // Past events from within the last day state how long ago they happened; older ones
        // are shown as a date. Future events within five minutes are shown as happening now,
        // later ones as a date.
        DateTime localDateTime = new DateTime(m_createdAt, DateTimeZone.getDefault());
        // Dates are taken in the device's time zone, so the date shown is the device's calendar date.
        DateTime now = new DateTime(DateTimeZone.getDefault());
        // Example: a creation time 3 minutes ahead of the device clock gives 3 whole minutes,
        // under 5, so it is formatted as happening now; 10 minutes ahead gives a date.
        if (localDateTime.isAfter(now)) {
            // Future case
            Minutes fiveMinutes = Minutes.minutesBetween(now, localDateTime);
            if (fiveMinutes.getMinutes() < 5) {
                return DateFormatter.formatPastEventTime(now, now);
            }
            // Provide the longer version?
            return (yearRequired) ? DateFormatter.format(localDateTime) : DateFormatter.format(localDateTime.toLocalDate());
        } else {
            // Present/Past case
            Minutes minutes = Minutes.minutesBetween(localDateTime, now);
            // Greater than one day we return an exact date.
            if (minutes.getMinutes() > 24 * 60) {
                // Provide the longer version?
                return (yearRequired) ? DateFormatter.format(localDateTime) : DateFormatter.format(localDateTime.toLocalDate());
            } else {
                // Example: 90 minutes ago is not over 1440, so it gets relative text; exactly 1440
                // minutes ago still does, and 1441 gets a date. Minutes are counted whole, so 1440
                // minutes 59 seconds counts as 1440.
                return DateFormatter.formatPastEventTime(now, localDateTime);
            }
        }
    }

    public String getSubject() {
        return m_subject;
    }

    public String getMessage() {
        return m_message;
    }

    public synchronized Status getStatus() {
        return m_status;
    }

    public Type getType() {
        return m_type;
    }

    public SubType getSubType() {
        return m_subType;
    }

    public String getSubTypeRaw() {
        return m_rawSubType;
    }

    public List<Person> getUsers() {
        return m_users;
    }

    public Template getTemplate() {
        return m_template;
    }

    public enum Tab {
        All,
        Request;

        /**
         * Only "REQUEST", in any case, maps to Request; null and every other value fall back to
         * All.
         */
        public static Tab parse(String rawTab) {
            if (rawTab == null) {
                return All;
            }
            if (rawTab.equalsIgnoreCase(("REQUEST"))) {
                return Request;
            } else {
                return All;
            }
        }
    }

    public enum Type {
        Basic,
        SheetChange,
        Reminder,
        Share,
        UpdateRequest,
        Approvals,
        Unsupported;

        public static Type parse(String name) throws IllegalArgumentException {
            if (name == null) {
                throw new IllegalArgumentException("null type string");
            }
            // Uppercasing with Locale.ENGLISH keeps the match independent of the device locale;
            // under a Turkish default locale, "i" would become a dotted capital İ and "sharing"
            // would miss "SHARING".
            name = name.toUpperCase(Locale.ENGLISH);
            switch (name) {
                case "SHEET":
                    return SheetChange;
                case "REMINDER":
                    return Reminder;
                case "SHARING":
                    return Share;
                case "UPDATE_REQUEST":
                    return UpdateRequest;
                case "APPROVALREQUEST":
                    return Approvals;
                case "BASIC":
                    return Basic;
                // Unknown type names map to Unsupported instead of throwing, so new server types
                // still load; only null throws.
                default:
                    return Unsupported;
            }
        }
    }

    public enum Status {
        Unseen,
        Unread,
        Read,
        Archived;

        public static Status parse(String status) throws IllegalArgumentException {
            if (status == null) {
                throw new IllegalArgumentException("null status string");
            }
            String upperStatus = status.toUpperCase(Locale.ENGLISH);
            switch (upperStatus) {
                case "UNSEEN":
                    return Unseen;
                case "READ":
                    return Read;
                case "UNREAD":
                    return Unread;
                case "ARCHIVED":
                    return Archived;
            }
            // Unlike the other parsers, an unrecognised status throws rather than falling back, so
            // construction fails for such a notification.
            throw new IllegalArgumentException("invalid status string %s" + status);
        }
    }

    public enum SubType {
        LicenseRequest,
        JoinOrgRequest,
        Message,
        ConversationSubscription,
        AtMention,
        ProofRequest,
        Dynamic;

        /**
         * Returns null for both a null and an unknown name, so callers can tell a missing subtype
         * from an unrecognised one only through getSubTypeRaw.
         */
        public static SubType parse(String subTypeName) {
            if (subTypeName == null) {
                return null;
            }
            subTypeName = subTypeName.toUpperCase(Locale.ENGLISH);
            switch (subTypeName) {
                case "MESSAGE_ONLY":
                    return Message;
                case "CONVERSATIONS_SUBSCRIPTION":
                    return ConversationSubscription;
                case "AT_MENTION":
                    return AtMention;
                case "PROOF_REQUEST":
                    return ProofRequest;
                case "LICENSE_REQUEST":
                    return LicenseRequest;
                case "JOIN_ORG_REQUEST":
                    return JoinOrgRequest;
                case "DYNAMIC":
                    return Dynamic;
            }
            return null;
        }
    }

    public enum Template {
        AccessRequest,
        Basic;

        public static Template parse(String templatePath) {
            if (templatePath == null) {
                return Basic;
            }

            // Only this exact path, compared ignoring case, selects AccessRequest; any other path
            // is Basic.
            if (templatePath.equalsIgnoreCase("sharing-request-access/model.json")) {
                return AccessRequest;
            }
            return Basic;
        }
    }

    /**
     * Restores a summary from previously stored values; the triggering users are given as a JSON string.
     */
    public NotificationSummary(long id, long createdAt, String typeName, String subTypeName, String tabName, String title, String subject, String message, Status status, String persons, String templateName) {
        m_id = id;
        m_rawType = typeName;
        m_type = Type.parse(typeName);
        m_rawSubType = subTypeName;
        m_subType = SubType.parse(subTypeName);
        m_rawTab = tabName;
        m_tab = Tab.parse(tabName);
        m_createdAt = createdAt;
        m_title = title;
        m_subject = subject;
        m_message = message;
        // Status is taken as already parsed, while type, subtype and tab are reparsed from their
        // raw names, so a stored unknown type still restores as Unsupported while a null type name
        // throws.
        m_status = status;

        // The users string is parsed as JSON here, so a corrupt value yields null users rather
        // than failing the restore.
        m_users = parseUsers(persons);
        m_template = Template.parse(templateName);
    }

    public final List<Person> parseUsers(String triggeredBy) {
        // Null or empty input gives null, matching the null users of a JSON summary without
        // triggeredBy.
        if (StringUtil.isEmpty(triggeredBy)) {
            return null;
        } else {
            // Registering the parser and the parsed object with MultiClose closes both when the
            // block exits, whether it succeeds or throws.
            try (MultiClose close = new MultiClose()) {
                JsonParser parser = close.add(new JsonParser());
                parser.consume(triggeredBy);
                StructuredObject triggeredByJson = close.add(parser.finish());
                return parseTriggeredBy(triggeredByJson, triggeredByJson.getRootValueToken());
            } catch (IOException e) {
                // A parse error is reported to metrics and swallowed, so callers only see null.
                MetricsReporter.getInstance().reportException(e, "Failed to parse persons from JSON string");
                return null;
            }
        }
    }

    public final List<Person> parseTriggeredBy(StructuredObject json, long triggeredByToken) throws IOException {
        // A zero token means the field is absent. An array of, say, three entries becomes an
        // unmodifiable list of three Persons in array order, and any other value is loaded as one
        // Person in a single-element list.
        if (triggeredByToken != 0) {
            if (json.getValueType(triggeredByToken) == StructuredObject.ValueType.ARRAY) {
                int size = json.getArraySize(triggeredByToken);
                List<Person> persons = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    Person person = Person.load(json, json.getArrayElementValueToken(triggeredByToken, i), SystemUserType.NOTIFICATION_USER);
                    persons.add(person);
                }
                return Collections.unmodifiableList(persons);
            } else {
                return Collections.singletonList(Person.load(json, triggeredByToken, SystemUserType.NOTIFICATION_USER));
            }
        } else {
            return null;
        }
    }

}
