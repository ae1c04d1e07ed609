package com.microsoft.identity.common.internal.dto;

/**
 * Interface defining the minimum contract required for a Refresh Token to always/only expose the
 * FRT flag (Family ID).
 */
public interface IRefreshToken {
    /**
     * The family id is the only member this contract requires.
     */
    String getFamilyId();
}
