package com.microsoft.identity.common.internal.dto;

import com.google.gson.annotations.SerializedName;

/**
 * {@link com.google.gson.reflect.TypeToken}-friendly, deserialized representation
 * of an Access Token.
 */
public class AccessToken extends Credential {
    /**
     * The "realm" field of the deserialized Access Token.
     */
    @SerializedName("realm")
    private String mRealm;

    /**
     * The "target" field of the deserialized Access Token.
     */
    @SerializedName("target")
    private String mTarget;

    /**
     * The "expires_on" field of the deserialized Access Token.
     */
    @SerializedName("expires_on")
    private String mExpiresOn;

    /**
     * ACCESS_TOKENs contain a "realm" field identifying the "Issuer" portion
     * of the token which issued the ACCESS_TOKEN.
     *
     * @return The ACCESS_TOKEN's "realm" field within a "Credential" blob.
     */
    public String getRealm() {
        // This class has no setters; Gson fills the fields through the @SerializedName keys above,
        // so renaming a key changes which JSON field is read.
        return mRealm;
    }

    /**
     * ACCESS_TOKENs contain a "target" field identifying the "Audience" portion
     * of the token as defined by the set of resource_ids which are being requested.
     *
     * @return The ACCESS_TOKEN's "target" field within a "Credential" blob.
     */
    public String getTarget() {
        return mTarget;
    }

    /**
     * ACCESS_TOKENs contain a "expires_on" field indicating when the given ACCESS_TOKEN
     * will expire.
     *
     * @return The ACCESS_TOKEN's "expires_on" field within a "Credential" blob.
     */
    public String getExpiresOn() {
        // Returned as the raw string from the blob and never parsed or compared with the clock
        // here; null when the key is absent.
        return mExpiresOn;
    }
}
