/*
 * Maps each link type to a string resource for its label and a drawable resource for its icon,
 * resolved through a Context on demand. The static filter turns an options collection into the
 * list of types offered to the user, which PickCloudAppDialog displays.
 */
package com.cytefen.android.activity.attachment;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cytefen.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/*
Cloud storage services that attachments can be linked from
 */
public enum RemoteLinkType {
    DROPBOX(R.string.dropbox_app, R.drawable.ic_file_type_dropbox),
    BOX_COM(R.string.box_app, R.drawable.ic_file_type_box),
    GOOGLE_DRIVE(R.string.google_drive_app, R.drawable.ic_file_overlay_google_drive);

    public final int m_name;
    public final int m_icon;

    RemoteLinkType(int name, int icon) {
        m_name = name;
        m_icon = icon;
    }

    public String name(Context context) {
        // Resolves the label in the given context's current locale.
        return context.getString(m_name);
    }

    public Drawable icon(Context context) {
        return context.getResources().getDrawable(m_icon);
    }

    /**
     * Currently we only support Dropbox.
     */
    public static List<RemoteLinkType> getSupportedLinkTypesForDevice(Collection attachmentOptions) {
        // A new list is built on every call. contains() compares by equals, so the options must
        // hold the String "DROPBOX", not the enum constant. A null collection or no match yields
        // an empty list.
        List<RemoteLinkType> supportedTypes = new ArrayList<>();

        if (attachmentOptions != null && attachmentOptions.contains("DROPBOX")) {
            supportedTypes.add(RemoteLinkType.DROPBOX);
        }

        return supportedTypes;
    }

}
