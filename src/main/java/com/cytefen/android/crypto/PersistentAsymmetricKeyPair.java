package com.cytefen.android.crypto;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.cytefen.android.logger.Logger;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * A pair of asymmetric keys stored in the Android Keystore. The keys are used to encrypt data for
 * storage. The public key can be used to wrap symmetric keys and the private key can be used to
 * unwrap them.
 */
public final class PersistentAsymmetricKeyPair
{
    /**
     * Holds the certificate's public key and the keystore's private key, or a newly generated
     * pair.
     */
    public final KeyPair m_keyPair;

    /**
     * Obtains an instance of this class by loading keys from the keystore or creating new ones if the
     * keystore doesn't contain the expected keys.
     *
     * @param alias         Unique string identifier for the keys
     * @param allowGenerate If true, generates new keys upon request, otherwise returns NULL if the requested key is missing.
     * @throws EncryptionUnavailableException when unable to load or generate keys
     */
    public static PersistentAsymmetricKeyPair obtain(Context context, String alias, boolean allowGenerate) throws EncryptionUnavailableException
    {
        try
        {
            // Checked keystore and cipher errors are all reported as
            // EncryptionUnavailableException.
            return doObtain(context, AndroidKeyStore.get(), alias, allowGenerate);
        }
        catch (KeyStoreException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException e)
        {
            throw new EncryptionUnavailableException(e);
        }
    }

    /**
     * Returns a {@link Cipher} in {@link Cipher#WRAP_MODE} to use when wrapping a symmetric key
     * with this key. The {@link Cipher} should be not be used more than once, but concurrent calls
     * to this method are safe.
     */
    public Cipher createWrapCipher()
    {
        try
        {
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.WRAP_MODE, m_keyPair.getPublic());
            return cipher;
        }
        catch (InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a {@link Cipher} in {@link Cipher#UNWRAP_MODE} to use when unwrapping a symmetric key
     * with this key. The {@link Cipher} should be not be used more than once, but concurrent calls
     * to this method are safe.
     */
    public Cipher createUnwrapCipher()
    {
        try
        {
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.UNWRAP_MODE, m_keyPair.getPrivate());
            return cipher;
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the stored pair for alias. A missing entry, or one deleted as corrupt, leads to
     * generation only when allowGenerate is set; otherwise the result is null.
     */
    public static PersistentAsymmetricKeyPair doObtain(Context context, KeyStore keyStore, String alias, boolean allowGenerate) throws KeyStoreException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException
    {
        KeyStore.Entry entry = null;

        try
        {
            try
            {
                // Keystore entries here have no password, so no protection parameter is passed.
                entry = keyStore.getEntry(alias, null);
            }
            catch (NullPointerException e)
            {
                // Treat a NullPointerException from the keystore as a missing entry.
                entry = null;
            }

            if (entry != null)
            {
                // A wrong entry type is thrown as InvalidKeyException so it reaches the same
                // delete path as an unreadable entry.
                if (!(entry instanceof KeyStore.PrivateKeyEntry))
                {
                    throw new InvalidKeyException("Entry with key alias " + alias + " is not a private key entry");
                }

                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
                PrivateKey privateKey = privateKeyEntry.getPrivateKey();
                Certificate certificate = privateKeyEntry.getCertificate();

                // Test the keys: create wrapping cipher to ensure we can use the public key
                // successfully
                Cipher.getInstance("RSA/NONE/PKCS1Padding").init(Cipher.WRAP_MODE, certificate.getPublicKey());

                return new PersistentAsymmetricKeyPair(new KeyPair(certificate.getPublicKey(), privateKey));
            }
        }
        catch (UnrecoverableEntryException | InvalidKeyException e)
        {
            // A corrupted entry is deleted; a new one may be generated below.
            Logger.w(e, "Keystore entry " + alias + " is corrupted");
            // A KeyStoreException from the delete propagates to the caller.
            keyStore.deleteEntry(alias);
        }

        // After a corrupt entry is deleted with allowGenerate false, this still returns null.
        return allowGenerate ? createNew(context, keyStore, alias) : null;
    }

    public static PersistentAsymmetricKeyPair createNew(Context context, KeyStore keyStore, String alias) throws KeyStoreException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException
    {
        // Using the keystore's provider generates the pair inside the keystore and stores it under
        // alias.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", keyStore.getProvider());
        // Every pair gets serial number 1 on its self-signed certificate.
        BigInteger serialNumber = BigInteger.valueOf(1);
        Calendar validStart = new GregorianCalendar();
        Calendar validEnd = new GregorianCalendar();
        // The certificate is valid from now until 100 years from now.
        validEnd.add(Calendar.YEAR, 100);

        // The purposes and paddings set here decide which cipher operations the keystore allows
        // with this key.
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY);
        builder.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1, KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
            .setCertificateSerialNumber(serialNumber)
            .setCertificateNotBefore(validStart.getTime())
            .setCertificateNotAfter(validEnd.getTime());

        generator.initialize(builder.build());

        KeyPair keyPair = generator.generateKeyPair();

        // Make sure the new public key can be used for wrapping.
        Cipher wrapCipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
        try
        {
            // A freshly generated key that can't be used for wrapping is treated as an unchecked
            // error.
            wrapCipher.init(Cipher.WRAP_MODE, keyPair.getPublic());
        }
        catch (InvalidKeyException e)
        {
            throw new RuntimeException(e);
        }

        return new PersistentAsymmetricKeyPair(keyPair);
    }

    public PersistentAsymmetricKeyPair(KeyPair keyPair)
    {
        m_keyPair = keyPair;
    }
}
