package com.cytefen.android.model.contacts;

import androidx.annotation.Nullable;

import com.cytefen.android.model.ProfileImage;
import com.cytefen.android.text.CollatedSearch;

/** An object that represents the contact's information. */
public class ContactInfo {
    @Nullable public final String name;

    @Nullable public final String email;

    public final long groupId;

    @Nullable public final ProfileImage profileImage;

    @Nullable public final String imageId;

    @Nullable public final CollatedSearch.Result nameSearchResult;

    @Nullable public final CollatedSearch.Result emailSearchResult;

    /**
     * Creates an instance of {@link ContactInfo}.
     *
     * @param name The name of the user.
     * @param email The email of the user.
     * @param groupId The group id of the user.
     * @param imageId  The image id of the user.
     * @param nameSearchResult The result of the name search.
     * @param emailSearchResult The result of the email search.
     */
    public ContactInfo(
        @Nullable String name,
        @Nullable String email,
        long groupId,
        @Nullable String imageId,
        @Nullable CollatedSearch.Result nameSearchResult,
        @Nullable CollatedSearch.Result emailSearchResult) {
        this.name = name;
        this.email = email;
        this.groupId = groupId;
        this.imageId = imageId;
        this.nameSearchResult = nameSearchResult;
        this.emailSearchResult = emailSearchResult;
        // This constructor always leaves profileImage null; use the other one to carry an image.
        this.profileImage = null;
    }

    /**
     * Creates an instance of {@link ContactInfo}.
     *
     * @param name The name of the user.
     * @param email The email of the user.
     * @param groupId The group id of the user.
     * @param profileImage The {@link ProfileImage} of the user.
     * @param imageId  The image id of the user.
     * @param nameSearchResult The result of the name search.
     * @param emailSearchResult The result of the email search.
     */
    public ContactInfo(
            @Nullable String name,
            @Nullable String email,
            long groupId,
            @Nullable ProfileImage profileImage,
            @Nullable String imageId,
            @Nullable CollatedSearch.Result nameSearchResult,
            @Nullable CollatedSearch.Result emailSearchResult) {
        this.name = name;
        this.email = email;
        this.groupId = groupId;
        this.imageId = imageId;
        this.nameSearchResult = nameSearchResult;
        this.emailSearchResult = emailSearchResult;
        this.profileImage = profileImage;
    }

    /**
     * Returns the smaller start offset of the email and name matches. A missing result counts as
     * Integer.MAX_VALUE, so a contact with no match sorts after every matched one. For example,
     * email start 4 and name start 0 give 0.
     */
    public int getEarliestMatch() {
        return Math.min(emailSearchResult != null ? emailSearchResult.getStart() : Integer.MAX_VALUE, nameSearchResult != null ? nameSearchResult.getStart() : Integer.MAX_VALUE);
    }
}
