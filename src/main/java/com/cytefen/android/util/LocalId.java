package com.cytefen.android.util;

import java.util.UUID;

/**
 * Helper for generating new local IDs.
 */
public final class LocalId
{
    /** Generate a new local ID string. */
    public static String generate()
    {
        // A "local-" prefix followed by a random 36-character UUID string.
        return "local-" + UUID.randomUUID();
    }
}
