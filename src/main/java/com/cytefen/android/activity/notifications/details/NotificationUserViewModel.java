/*
 * Wraps one Person for display inside a notification and works out, once at construction, the name
 * and background colour the UI shows for them. System users get a localized name: their
 * SystemUserType ordinal indexes the static table s_systemUserNames, which holds a string resource
 * id per type, and the id is resolved through Resources. Anyone else uses the person's own display
 * name. A placeholder face image is loaded lazily by getCustomProfileImage, and
 * applyBitmapToFaceView reads the image that call stored, so it should run after
 * getCustomProfileImage.
 */
package com.cytefen.android.activity.notifications.details;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.cytefen.android.R;
import com.cytefen.android.apiclientprovider.dto.SystemUserType;
import com.cytefen.android.contacts.model.Person;
import com.cytefen.android.contacts.views.FaceView;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.StringUtil;

/**
 * ViewModel of a user in a Notification.
 */
public class NotificationUserViewModel
{
    /**
     * Indexed by SystemUserType.ordinal() and sized to the enum's constant count, so every
     * constant has a slot; slots hold 0 until the static block below assigns a resource id.
     */
    public static final int[] s_systemUserNames = new int[SystemUserType.values().length];
    public final Person m_person;
    public final String m_displayName;
    public final int m_customBitmapBackgroundColor;

    public final Resources m_resources;

    public Drawable m_customProfileImage;

    static
    {
        s_systemUserNames[SystemUserType.AUTOMATION_USER.ordinal()] = R.string.notification_system_user_automation_user;
        s_systemUserNames[SystemUserType.CELL_LINK_USER.ordinal()] = R.string.notification_system_user_cell_link_user;
        s_systemUserNames[SystemUserType.DOWNLOAD_USER.ordinal()] = R.string.notification_system_user_download_user;
        s_systemUserNames[SystemUserType.FORM_USER.ordinal()] = R.string.notification_system_user_form_user;
        s_systemUserNames[SystemUserType.MIGRATION_USER.ordinal()] = R.string.notification_system_user_migration_user;
        s_systemUserNames[SystemUserType.NOTIFICATION_USER.ordinal()] = R.string.notification_system_user_notification_user;
        s_systemUserNames[SystemUserType.OPERATIONS_MONITOR.ordinal()] = R.string.notification_system_user_operations_monitor;
        s_systemUserNames[SystemUserType.ORG_PUBLISH_USER.ordinal()] = R.string.notification_system_user_org_publish_user;
        s_systemUserNames[SystemUserType.OTHER.ordinal()] = R.string.notification_system_user_other;
        s_systemUserNames[SystemUserType.VIRTUAL_WORKER.ordinal()] = R.string.notification_system_user_virtual_worker;
        s_systemUserNames[SystemUserType.CYTEFEN_COMMUNITY.ordinal()] = R.string.notification_system_user_cytefen_community;
        s_systemUserNames[SystemUserType.TEST_USER.ordinal()] = R.string.notification_system_user_test_user;
        s_systemUserNames[SystemUserType.PUBLISH_USER.ordinal()] = R.string.notification_system_user_publish_user;
        s_systemUserNames[SystemUserType.TRELLO_USER.ordinal()] = R.string.notification_system_user_trello_user;
        s_systemUserNames[SystemUserType.SKYPE_USER.ordinal()] = R.string.notification_system_user_skype_user;
        s_systemUserNames[SystemUserType.REMINDER_USER.ordinal()] = R.string.notification_system_user_reminder_user;
    }

    /**
     * Get the user friendly name for a system user.
     *
     * @param resources Notification's resources
     * @param person Person object
     */
    public static String getSystemUserName(Resources resources, Person person)
    {
        // The system user type's ordinal picks the resource id, so for example AUTOMATION_USER
        // resolves to the notification_system_user_automation_user string; the type is passed
        // through Assume.notNull before ordinal() is read.
        return resources.getString(s_systemUserNames[Assume.notNull(person.getSystemUserType()).ordinal()]);
    }

    public NotificationUserViewModel(Resources resources, Person person)
    {
        m_person = person;
        m_resources = resources;

        // The name is resolved once here and cached in m_displayName, so later getDisplayName
        // calls never touch Resources; getDisplayPersonName is final, so this constructor call
        // cannot reach a subclass override.
        m_displayName = getDisplayPersonName(resources, m_person);
        // The same collaboration-blue colour is used for every user, whatever their type.
        m_customBitmapBackgroundColor = resources.getColor(R.color.sm_collaborationblue);
    }

    public Person getPerson()
    {
        return m_person;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }

    public Drawable getCustomProfileImage()
    {
        // System users and users without an email or profile image get the placeholder image
        if ((m_person.isSystemUser() ||
                (StringUtil.isEmpty(m_person.getEmail()) && m_person.getProfileImage() == null)) && m_customProfileImage == null)
        {
            // Only the placeholder case assigns the image, and the null check means it is loaded
            // at most once per instance. For a regular user with an email or profile image, the
            // method returns whatever m_customProfileImage already holds.
            m_customProfileImage = m_resources.getDrawable(R.drawable.ic_notifications_faceholder, null);
        }
        return m_customProfileImage;
    }

    public int getCustomBitmapBackgroundColor()
    {
        return m_customBitmapBackgroundColor;
    }

    public void applyBitmapToFaceView(FaceView faceView)
    {
        // In this class only getCustomProfileImage assigns m_customProfileImage, so that call must
        // have produced the placeholder before this is used.
        faceView.setCustomProfileImage(Assume.notNull(m_customProfileImage), m_customBitmapBackgroundColor);
    }

    public final String getDisplayPersonName(Resources resources, Person person)
    {
        // System users take the localized table name instead of their own display name.
        if (person.isSystemUser())
        {
            return getSystemUserName(resources, person);
        }

        return person.getDisplayName();
    }
}
