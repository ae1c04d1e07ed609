package com.cytefen.android.crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.cytefen.android.logger.Logger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;

import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * Symmetric AES key stored in the Android Keystore system. Should be used to encrypt sensitive
 * data where possible.
 */
public final class PersistentSymmetricKey extends AbstractSymmetricKey
{
    /**
     * Returns a new or existing instance of this class containing a {@link SecretKey} stored in the
     * Android Keystore system.
     *
     * @param alias String identifier for the stored key. Must be unique within the app.
     * @throws EncryptionUnavailableException when unable to load or generate keys
     */
    public static PersistentSymmetricKey obtain(String alias) throws EncryptionUnavailableException
    {
        try
        {
            return doObtain(AndroidKeyStore.get(), alias);
        }
        catch (KeyStoreException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException e)
        {
            throw new EncryptionUnavailableException(e);
        }
    }

    /**
     * Unlike the key pair, this never returns null: a missing or corrupt entry is always replaced
     * by a new key.
     */
    public static PersistentSymmetricKey doObtain(KeyStore keyStore, String alias) throws KeyStoreException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException
    {
        try
        {
            // A missing alias yields null and falls through to generation.
            KeyStore.Entry entry = keyStore.getEntry(alias, null);

            if (entry != null)
            {
                // A wrong entry type is thrown as InvalidKeyException so that it is deleted like
                // an unrecoverable one.
                if (!(entry instanceof KeyStore.SecretKeyEntry))
                {
                    throw new InvalidKeyException("Entry with key alias " + alias + " is not a secret key entry");
                }

                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) entry;
                SecretKey secretKey = secretKeyEntry.getSecretKey();

                return new PersistentSymmetricKey(secretKey);
            }
        }
        catch (UnrecoverableEntryException | InvalidKeyException e)
        {
            // A corrupted entry is deleted and replaced by a newly generated key.
            Logger.w(e, "Keystore entry " + alias + " is corrupted");
            // A KeyStoreException from the delete propagates, and no new key is generated.
            keyStore.deleteEntry(alias);
        }

        return createNew(keyStore, alias);
    }

    public static PersistentSymmetricKey createNew(KeyStore keyStore, String alias) throws KeyStoreException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException
    {
        // The keystore's provider generates the key inside the keystore and stores it under alias.
        KeyGenerator generator = KeyGenerator.getInstance("AES", keyStore.getProvider());
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
        // The keystore only allows the block modes and paddings set here, so these must agree with
        // the transformation passed in the constructor.
        builder.setBlockModes(KeyProperties.BLOCK_MODE_CBC).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
        generator.init(builder.build());
        SecretKey secretKey = generator.generateKey();

        try
        {
            return new PersistentSymmetricKey(secretKey);
        }
        catch (InvalidKeyException e)
        {
            // An InvalidKeyException on a just-generated key is unexpected and rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public PersistentSymmetricKey(SecretKey key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
    {
        // Must match the CBC mode and PKCS7 padding the key was generated with.
        super(key, "AES/CBC/PKCS7Padding");
    }
}
