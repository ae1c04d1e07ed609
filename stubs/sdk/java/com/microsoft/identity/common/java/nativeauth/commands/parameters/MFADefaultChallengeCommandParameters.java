// Stand-in for Microsoft identity common (com.microsoft.identity.common), written for the
// product's own classes under com/microsoft/identity/common that extend or import it.
// Lombok builds its builder and accessors, as it does for the subclass.
package com.microsoft.identity.common.java.nativeauth.commands.parameters;

import com.microsoft.identity.common.java.commands.parameters.CommandParameters;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.SuperBuilder;

@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder(toBuilder = true)
public class MFADefaultChallengeCommandParameters extends CommandParameters {

    /** The authority the challenge is sent to. */
    public final String authority;

    /** The challenge types the client supports. */
    public final List<String> challengeType;
}
