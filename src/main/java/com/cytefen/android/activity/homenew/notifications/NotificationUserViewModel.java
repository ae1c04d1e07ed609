/*
 * Prepares one person for display. The name comes from an ordinal-indexed resource table for
 * system users and from the person's own display name otherwise. A placeholder profile drawable is
 * loaded lazily for system users and for people with neither email nor profile image, and it is
 * painted on a fixed background colour. getCustomProfileImage must have produced the drawable
 * before applyBitmapToFaceView is called.
 */
package com.cytefen.android.activity.homenew.notifications;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.cytefen.android.R;
import com.cytefen.android.apiclientprovider.dto.SystemUserType;
import com.cytefen.android.model.Person;
import com.cytefen.android.util.Assume;
import com.cytefen.android.util.StringUtil;
import com.cytefen.android.widgets.FaceView;

public class NotificationUserViewModel {
    private final Person m_person;
    private final String m_displayName;

    /**
     * Read once from resources in the constructor.
     */
    private final int m_customBitmapBackgroundColor;

    /**
     * Stays null until getCustomProfileImage decides a placeholder is needed.
     */
    private Drawable m_customProfileImage;
    private final Resources m_resources;

    public NotificationUserViewModel(Resources resources, Person person) {
        this.m_person = person;
        this.m_resources = resources;
        m_displayName = getDisplayPersonName(resources, person);
        m_customBitmapBackgroundColor = resources.getColor(R.color.sm_collaborationblue);
    }

    public Person getPerson() {
        return m_person;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    /**
     * && binds tighter than ||, so the test reads: system user, or (empty email and no profile
     * image). The drawable is loaded only once and reused. For people who have their own image or
     * an email, this returns null.
     */
    public Drawable getCustomProfileImage() {
        if ((m_person.isSystemUser()
            || StringUtil.isEmpty(m_person.getEmail()) && m_person.getProfileImage() == null)
            && m_customProfileImage == null) {
            m_customProfileImage = m_resources.getDrawable(R.drawable.ic_profile_custom, null);
        }
        return m_customProfileImage;
    }

    public int getCustomBitmapBackgroundColor() {
        return m_customBitmapBackgroundColor;
    }

    /**
     * Depends on m_customProfileImage already being set by getCustomProfileImage. Assume.notNull
     * checks that precondition.
     */
    public void applyBitmapToFaceView(FaceView faceView) {
        Assume.notNull(m_customProfileImage);
        faceView.setCustomProfileImage(
            m_customProfileImage,
            m_customBitmapBackgroundColor);
    }

    private String getDisplayPersonName(Resources resources, Person person) {
        return person.isSystemUser()
               ? getSystemUserName(resources, person)
               : person.getDisplayName();
    }

    /**
     * Static, so it can be used without building a view model. The person must have a non-null
     * system user type, whose ordinal indexes s_systemUserNames.
     */
    public static String getSystemUserName(Resources resources, Person person) {
        SystemUserType systemUserType = person.getSystemUserType();
        Assume.notNull(systemUserType);
        return resources.getString(
            s_systemUserNames[systemUserType.ordinal()]);
    }

    /**
     * String resource ids indexed by SystemUserType ordinal and sized to the enum. A constant
     * without an assignment below keeps the default 0.
     */
    private static final int[] s_systemUserNames;

    static {
        s_systemUserNames = new int[SystemUserType.values().length];
        s_systemUserNames[SystemUserType.AUTOMATION_USER.ordinal()] = 2131821734;
        s_systemUserNames[SystemUserType.CELL_LINK_USER.ordinal()] = 2131821735;
        s_systemUserNames[SystemUserType.DOWNLOAD_USER.ordinal()] = 2131821736;
        s_systemUserNames[SystemUserType.FORM_USER.ordinal()] = 2131821737;
        s_systemUserNames[SystemUserType.MIGRATION_USER.ordinal()] = 2131821738;
        s_systemUserNames[SystemUserType.NOTIFICATION_USER.ordinal()] = 2131821739;
        s_systemUserNames[SystemUserType.OPERATIONS_MONITOR.ordinal()] = 2131821740;
        s_systemUserNames[SystemUserType.ORG_PUBLISH_USER.ordinal()] = 2131821741;
        s_systemUserNames[SystemUserType.OTHER.ordinal()] = 2131821742;
        s_systemUserNames[SystemUserType.VIRTUAL_WORKER.ordinal()] = 2131821749;
        s_systemUserNames[SystemUserType.CYTEFEN_COMMUNITY.ordinal()] = 2131821746;
        s_systemUserNames[SystemUserType.TEST_USER.ordinal()] = 2131821747;
        s_systemUserNames[SystemUserType.PUBLISH_USER.ordinal()] = 2131821743;
        s_systemUserNames[SystemUserType.TRELLO_USER.ordinal()] = 2131821748;
        s_systemUserNames[SystemUserType.SKYPE_USER.ordinal()] = 2131821745;
        s_systemUserNames[SystemUserType.REMINDER_USER.ordinal()] = 2131821744;
    }
}
