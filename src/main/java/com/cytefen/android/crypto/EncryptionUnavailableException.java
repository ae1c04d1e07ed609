package com.cytefen.android.crypto;

/**
 * Exception thrown/returned by this package when encryption/decryption can't be performed for some
 * reason. The cause of this exception can be obtained by calling {@link #getCause()}.
 */
@SuppressWarnings("WeakerAccess")
public final class EncryptionUnavailableException extends Exception
{
    /**
     * Only the cause is kept; the message is derived from it.
     */
    public EncryptionUnavailableException(Throwable cause)
    {
        super(cause);
    }
}
