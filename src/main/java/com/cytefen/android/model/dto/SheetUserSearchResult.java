/*
 * Holds one user search hit and converts it to a ContactInfo.
 */
package com.cytefen.android.model.dto;

import com.cytefen.android.model.contacts.ContactInfo;

public class SheetUserSearchResult {
    private String name;
    private String email;
    private String id;
    private SheetUserSearchProfileImageData profileImageData;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public ContactInfo asContactInfo() {
        // A missing profileImageData gives a null image id rather than an exception; only the
        // image id is carried over, width and height are dropped.
        String imageId = profileImageData != null ? profileImageData.imageId : null;
        return new ContactInfo(name, email, 0, imageId, null, null);
    }
}
