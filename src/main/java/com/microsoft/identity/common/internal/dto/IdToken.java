/*
 * Gson-mapped ID token record that adds realm and authority to the fields of Credential. Equality
 * and hashing combine the superclass result with these two fields, handling nulls on both sides.
 * Because hashCode uses the same fields as equals, tokens that are equal also hash equally.
 */
package com.microsoft.identity.common.internal.dto;

import com.google.gson.annotations.SerializedName;

/**
 * {@link com.google.gson.reflect.TypeToken}-friendly, deserialized representation
 * of an Id Token.
 */
public class IdToken extends Credential {
    /**
     * The "realm" field of the deserialized Id Token.
     */
    @SerializedName("realm")
    private String mRealm;

    /**
     * The "authority" field of the deserialized Id Token.
     */
    @SerializedName("authority")
    private String mAuthority;

    public void setAuthority(String authority) {
        this.mAuthority = authority;
    }

    public String getRealm() {
        return mRealm;
    }

    public void setRealm(String realm) {
        this.mRealm = realm;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals an IdToken.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IdToken idToken = (IdToken) o;

        // Two null realms count as equal; a null realm paired with a non-null one does not.
        if (mRealm != null ? !mRealm.equals(idToken.mRealm) : idToken.mRealm != null)
            return false;
        return mAuthority != null ? mAuthority.equals(idToken.mAuthority) : idToken.mAuthority == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each field folds in as 31 times the running value plus its hash, with null adding 0.
        result = 31 * result + (mRealm != null ? mRealm.hashCode() : 0);
        result = 31 * result + (mAuthority != null ? mAuthority.hashCode() : 0);
        return result;
    }
}
