// Stand-in for Microsoft identity common (com.microsoft.identity.common), written for the
// product's own classes under com/microsoft/identity/common that extend or import it.
// Lombok builds its builder, as it does for the subclasses.
package com.microsoft.identity.common.java.commands.parameters;

import lombok.Data;
import lombok.experimental.SuperBuilder;

@Data
@SuperBuilder(toBuilder = true)
public class CommandParameters {

    /** The label of these parameters, with every value as it is. */
    public String toUnsanitizedString() {
        return toString();
    }

    /** Whether toString hides anything that toUnsanitizedString shows. */
    public boolean containsPii() {
        return !toString().equals(toUnsanitizedString());
    }
}
