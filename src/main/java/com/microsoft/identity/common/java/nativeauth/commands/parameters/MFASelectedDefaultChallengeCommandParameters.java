package com.microsoft.identity.common.java.nativeauth.commands.parameters;

import com.microsoft.identity.common.java.commands.parameters.CommandParameters;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.experimental.SuperBuilder;

/**
 * Parameters to provide to MFASelectedChallengeCommand
 */
@SuppressFBWarnings("EI_EXPOSE_REP2")
@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
public class MFASelectedDefaultChallengeCommandParameters extends MFADefaultChallengeCommandParameters {

    /**
     * The id of the user's authentication method that they wish to use to validate their request.
     * E.g. "oobAuth" or an e-mail address
     */
    @NonNull
    public final String authMethodId;

    /**
     * The label says MFASelectedChallengeCommandParameters and lists the authority, the challenge
     * type and the raw authMethodId.
     */
    @NonNull
    @Override
    public String toUnsanitizedString() {
        return "MFASelectedChallengeCommandParameters(" +
                "authority=" + this.getAuthority() +
                ", challengeType=" + this.getChallengeType() +
                ", authMethodId=" + this.getAuthMethodId() +
                ")";
    }

    /**
     * toString omits authMethodId, so the two strings differ and this returns true.
     */
    @Override
    public boolean containsPii() {
        final String toString = this.toString();
        final String toUnsanitizedString = this.toUnsanitizedString();
        return !toString.equals(toUnsanitizedString);
    }

    /**
     * Sanitized form: lists the authority and the challenge type, without authMethodId.
     */
    @NonNull
    @Override
    public String toString() {
        return "MFASelectedChallengeCommandParameters(" +
                "authority=" + this.getAuthority() +
                ", challengeType=" + this.getChallengeType() +
                ")";
    }
}
