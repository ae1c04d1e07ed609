// Stand-in for Microsoft identity common (com.microsoft.identity.common), written for the
// product's own classes under com/microsoft/identity/common that extend or import it.
// The fields that identify a cached credential, read by Gson; equals and hashCode use them all.
package com.microsoft.identity.common.internal.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Credential {

    @SerializedName("home_account_id")
    private String mHomeAccountId;

    @SerializedName("environment")
    private String mEnvironment;

    @SerializedName("credential_type")
    private String mCredentialType;

    @SerializedName("client_id")
    private String mClientId;

    @SerializedName("secret")
    private String mSecret;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Credential other = (Credential) o;
        return Objects.equals(mHomeAccountId, other.mHomeAccountId)
                && Objects.equals(mEnvironment, other.mEnvironment)
                && Objects.equals(mCredentialType, other.mCredentialType)
                && Objects.equals(mClientId, other.mClientId)
                && Objects.equals(mSecret, other.mSecret);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mHomeAccountId, mEnvironment, mCredentialType, mClientId, mSecret);
    }
}
