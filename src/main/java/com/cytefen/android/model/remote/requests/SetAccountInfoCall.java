/*
 * Updates the user's account settings with a PUT to internal/me/settings. fillInput writes a JSON
 * body holding only the fields that are not null; the constructor's trimmed names and the given
 * settings are then passed back to the processor once the server answers. For example, a null
 * password, firstName " Ann ", locale en_US and no settings produce
 * {"acceptLicense":true,"firstName":"Ann","locale":"en_US"}.
 */
package com.cytefen.android.model.remote.requests;

import android.net.Uri;

import com.cytefen.android.model.RemoteAccountSettings;
import com.cytefen.android.model.util.LocaleParser;
import com.cytefen.smsheet.JsonGenerator;
import com.cytefen.smsheet.StructuredObject;

import java.io.IOException;
import java.util.Locale;

/**
 * Call used to update the account settings for a user.
 *
 */
public final class SetAccountInfoCall<T> extends SimplePutCall<T> {
    private final String m_password;

    private final String m_firstName;

    private final String m_lastName;

    private final Locale m_locale;

    private final RemoteAccountSettings m_remoteAccountSettings;

    private final ResponseProcessor<T> m_responseProcessor;
    
    public SetAccountInfoCall(SessionCallContext context, String password, String firstName, String lastName, Locale locale, RemoteAccountSettings remoteAccountSettings, ResponseProcessor<T> responseProcessor) {
        super(context);
        m_password = password;
        // Trims surrounding whitespace, so " Ann " becomes "Ann"; null stays null and means the
        // field is left out.
        m_firstName = firstName == null ? null : firstName.trim();
        m_lastName = lastName == null ? null : lastName.trim();
        m_locale = locale;
        m_remoteAccountSettings = remoteAccountSettings;
        m_responseProcessor = responseProcessor;
    }

    protected ResponseProcessor<T> getResponseProcessor_3() {
        return m_responseProcessor;
    }

    @Override
    protected Uri getUri(Uri base) {
        return base
                .buildUpon()
                .appendPath("internal")
                .appendPath("me")
                .appendPath("settings")
                .build();
    }

    public interface ResponseProcessor<T> extends SimplePutCall.ResponseProcessor<T> {
        void onInfoUpdated(String firstName, String lastName, RemoteAccountSettings remoteAccountSettings);
    }

    /**
     * Ignores the server's reply and reports the values this call sent.
     */
    @Override
    protected void processResult(StructuredObject input, long multiplexId) {
        m_responseProcessor.onInfoUpdated(m_firstName, m_lastName, m_remoteAccountSettings);
    }

    @Override
    protected void fillInput(JsonGenerator input) throws IOException {
        input.writeStartObject();

        if (m_password != null) {
            input.writeStringField("newPassword", m_password);
        }

        // Written on every update, whatever the other fields are.
        input.writeBooleanField("acceptLicense", true);

        if (m_firstName != null) {
            input.writeStringField("firstName", m_firstName);
        }

        if (m_lastName != null) {
            input.writeStringField("lastName", m_lastName);
        }

        if (m_locale != null) {
            input.writeStringField("locale", LocaleParser.formatServerLocale(m_locale));
        }

        // Adds the nested userConfigs object only when settings were given; inside it, each null
        // Boolean is skipped.
        if (m_remoteAccountSettings != null) {
            input.writeObjectFieldStart("userConfigs");
            Boolean reminderPushNotificationEnabled = m_remoteAccountSettings.reminderPushNotificationEnabled;
            if (reminderPushNotificationEnabled != null) {
                input.writeBooleanField("reminderPushNotificationEnabled", reminderPushNotificationEnabled);
            }

            Boolean sharingPushNotificationEnabled = m_remoteAccountSettings.sharingPushNotificationEnabled;
            if (sharingPushNotificationEnabled != null) {
                input.writeBooleanField("sharingPushNotificationEnabled", sharingPushNotificationEnabled);
            }

            Boolean sheetPushNotificationEnabled = m_remoteAccountSettings.sheetPushNotificationEnabled;
            if (sheetPushNotificationEnabled != null) {
                input.writeBooleanField("sheetPushNotificationEnabled", sheetPushNotificationEnabled);
            }

            Boolean updateRequestPushNotificationEnabled = m_remoteAccountSettings.updateRequestPushNotificationEnabled;
            if (updateRequestPushNotificationEnabled != null) {
                input.writeBooleanField("updateRequestPushNotificationEnabled", updateRequestPushNotificationEnabled);
            }

            Boolean licenseRequestPushNotificationEnabled = m_remoteAccountSettings.licenseRequestPushNotificationEnabled;
            if (licenseRequestPushNotificationEnabled != null) {
                // The JSON key is not the same as the field name.
                input.writeBooleanField("joinOrLicenseRequestPushNotificationEnabled", licenseRequestPushNotificationEnabled);
            }

            Boolean notifyOfOwnChanges = m_remoteAccountSettings.notifyOfOwnChanges;
            if (notifyOfOwnChanges != null) {
                input.writeBooleanField("notifyOfOwnChanges", notifyOfOwnChanges);
            }
            // Closes userConfigs; the next writeEnd closes the outer object before the generator
            // is closed.
            input.writeEnd();
        }

        input.writeEnd();
        input.close();
    }

    /**
     * Returns the same processor as getResponseProcessor_3, but as the raw SimplePutCall type.
     */
    @Override
    protected SimplePutCall.ResponseProcessor getResponseProcessor() {
        return getResponseProcessor_3();
    }
}
