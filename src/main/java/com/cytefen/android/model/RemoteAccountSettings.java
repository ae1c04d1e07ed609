/*
 * Reads six notification flags from one JSON object in a parsed tree and keeps them as public
 * final Boolean fields. create looks up each field by name under the given object token. The first
 * four are parsed into primitive booleans with false passed as the default. The last two are set
 * to null when their field token is 0, so callers can tell an unset value from false.
 */
package com.cytefen.android.model;

import com.cytefen.android.util.JsonUtil;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;

/**
 * The remote account settings - read from the nested data elements within the account resource's
 * attributes JSON
 */
public final class RemoteAccountSettings
{
    public final Boolean reminderPushNotificationEnabled;
    public final Boolean sharingPushNotificationEnabled;
    public final Boolean sheetPushNotificationEnabled;
    public final Boolean updateRequestPushNotificationEnabled;
    /**
     * Filled from the JSON field joinOrLicenseRequestPushNotificationEnabled, not from a field of
     * this name.
     */
    public final Boolean licenseRequestPushNotificationEnabled;
    public final Boolean notifyOfOwnChanges;

    /**
     * Create account settings from JSON
     */
    public static RemoteAccountSettings create(StructuredObject json, long token) throws IOException
    {
        // Each of these four yields a primitive boolean, so after boxing in the constructor these
        // fields are never null.
        boolean reminderPushEnabled =
                JsonUtil.parseBooleanValue("reminder push notification enabled", json,
                        json.getMapFieldValueToken(token, "reminderPushNotificationEnabled"),
                        false);

        boolean sharingPushEnabled =
                JsonUtil.parseBooleanValue("sharing push notification enabled", json,
                        json.getMapFieldValueToken(token, "sharingPushNotificationEnabled"),
                        false);

        boolean sheetPushEnabled =
                JsonUtil.parseBooleanValue("sheet push notification enabled", json,
                        json.getMapFieldValueToken(token, "sheetPushNotificationEnabled"),
                        false);

        boolean updateRequestPushEnabled =
                JsonUtil.parseBooleanValue("update request push notification enabled", json,
                        json.getMapFieldValueToken(token, "updateRequestPushNotificationEnabled"),
                        false);

        // A token of 0 is taken as the field being absent, and parsing is skipped. For example,
        // with the object {"notifyOfOwnChanges": true} this token is 0 and the license-request
        // flag stays null. The notifyOfOwnChanges token is nonzero, so that flag is parsed to
        // TRUE.
        long licenseRequestPushToken = json.getMapFieldValueToken(token, "joinOrLicenseRequestPushNotificationEnabled");
        Boolean licenseRequestPushEnabled = licenseRequestPushToken == 0 ? null
                : JsonUtil.parseBooleanValue("license request push notification enabled", json, licenseRequestPushToken);

        long notifyOfOwnChangesToken = json.getMapFieldValueToken(token, "notifyOfOwnChanges");
        Boolean notifyOfOwnChanges =
                notifyOfOwnChangesToken == 0L ? null :
                        JsonUtil.parseBooleanValue("notify of own changes", json, notifyOfOwnChangesToken);

        // The four primitive results are boxed here; the two nullable values pass through
        // unchanged.
        return new RemoteAccountSettings(reminderPushEnabled,
                                        sharingPushEnabled,
                                        sheetPushEnabled,
                                        updateRequestPushEnabled,
                                        licenseRequestPushEnabled,
                                        notifyOfOwnChanges);
    }

    /**
     * Takes nullable Booleans as given; only create applies the defaults.
     */
    public RemoteAccountSettings(Boolean reminderPushNotificationEnabled,
                                 Boolean sharingPushNotificationEnabled,
                                 Boolean sheetPushNotificationEnabled,
                                 Boolean updateRequestPushNotificationEnabled,
                                 Boolean licenseRequestPushNotificationEnabled,
                                 Boolean notifyOfOwnChanges)
    {
        this.reminderPushNotificationEnabled = reminderPushNotificationEnabled;
        this.sharingPushNotificationEnabled = sharingPushNotificationEnabled;
        this.sheetPushNotificationEnabled = sheetPushNotificationEnabled;
        this.updateRequestPushNotificationEnabled = updateRequestPushNotificationEnabled;
        this.licenseRequestPushNotificationEnabled = licenseRequestPushNotificationEnabled;
        this.notifyOfOwnChanges = notifyOfOwnChanges;
    }
}
