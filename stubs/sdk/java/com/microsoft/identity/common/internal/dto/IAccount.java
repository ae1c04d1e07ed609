// Stand-in for Microsoft identity common (com.microsoft.identity.common), written for the
// product's own classes under com/microsoft/identity/common that extend or import it.
package com.microsoft.identity.common.internal.dto;

public interface IAccount {
}
