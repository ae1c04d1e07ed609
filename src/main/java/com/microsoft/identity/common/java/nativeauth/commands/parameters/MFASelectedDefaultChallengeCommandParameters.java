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
     * toString returns toUnsanitizedString, so the two strings always match and this always
     * returns false.
     */
    @Override
    public boolean containsPii() {
        final String toString = this.toString();
        final String toUnsanitizedString = this.toUnsanitizedString();
        return !toString.equals(toUnsanitizedString);
    }

    /**
     * No sanitized form exists: this output equals toUnsanitizedString, authMethodId included.
     */
    @NonNull
    @Override
    public String toString() {
        return this.toUnsanitizedString();
    }
}
