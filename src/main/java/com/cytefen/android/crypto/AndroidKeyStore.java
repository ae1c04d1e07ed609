package com.cytefen.android.crypto;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * A thin wrapper around the Android Keystore system.
 * All the methods of this class throw an {@link EncryptionUnavailableException} with the actual
 * exception as the cause if the keystore itself could not be located or accessed.
 */
public final class AndroidKeyStore
{
    /**
     * volatile lets the unlocked null check see a fully loaded keystore published by another
     * thread.
     */
    public static volatile KeyStore s_keyStore;

    /**
     * Returns the singleton android keystore instance, ensuring it's only
     * loaded once lazily.
     *
     * @throws EncryptionUnavailableException If the keyStore could not be loaded
     */
    @SuppressWarnings("FieldAccessNotGuarded")
    public static KeyStore get() throws EncryptionUnavailableException
    {
        if (s_keyStore == null)
        {
            synchronized (AndroidKeyStore.class)
            {
                // Checked again under the lock so that racing threads load the keystore only once.
                if (s_keyStore == null)
                {
                    // If load throws, the field stays null and the next call tries again.
                    s_keyStore = load();
                }
            }
        }

        return s_keyStore;
    }

    /**
     * Loads a new android keystore instance.
     *
     * @throws EncryptionUnavailableException If the keyStore could not be loaded
     */
    public static KeyStore load() throws EncryptionUnavailableException
    {
        try
        {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore takes no stream or password, but it must be loaded before
            // entries can be read.
            keyStore.load(null);
            return keyStore;
        }
        catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e)
        {
            throw new EncryptionUnavailableException(e);
        }
    }
}
