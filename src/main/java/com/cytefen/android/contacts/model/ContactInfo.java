/*
 * Immutable record of one contact candidate: name, email, group id, image references and the
 * collated search results for the name and email. The shorter constructor passes a null profile
 * image to the full one, and neither constructor checks its arguments.
 */
package com.cytefen.android.contacts.model;

import com.cytefen.android.framework.model.ProfileImage;
import com.cytefen.android.text.CollatedSearch;

public class ContactInfo {

    public final String name;
    public final String email;
    public final String imageId;
    public final CollatedSearch.Result nameSearchResult;
    public final CollatedSearch.Result emailSearchResult;
    public final long groupId;
    public final ProfileImage profileImage;

    public ContactInfo(String name, String email, long groupId, String imageId, CollatedSearch.Result nameSearchResult, CollatedSearch.Result emailSearchResult) {
        this(name, email, groupId, null, imageId, nameSearchResult, emailSearchResult);
    }

    public ContactInfo(String name, String email, long groupId, ProfileImage profileImage, String imageId, CollatedSearch.Result nameSearchResult, CollatedSearch.Result emailSearchResult) {
        this.name = name;
        this.email = email;
        this.groupId = groupId;
        this.imageId = imageId;
        this.nameSearchResult = nameSearchResult;
        this.emailSearchResult = emailSearchResult;
        this.profileImage = profileImage;
    }

    /**
     * A missing result counts as Integer.MAX_VALUE, so with no results at all this returns
     * Integer.MAX_VALUE. For example, a name match starting at 4 and an email match starting at 0
     * give 0.
     */
    public int getEarliestMatch() {
        final int emailStart = emailSearchResult != null ? emailSearchResult.getStart() : Integer.MAX_VALUE;
        final int nameStart = nameSearchResult != null ? nameSearchResult.getStart() : Integer.MAX_VALUE;
        return Math.min(emailStart, nameStart);
    }
}
