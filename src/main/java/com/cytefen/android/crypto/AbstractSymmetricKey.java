package com.cytefen.android.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Superclass for classes that hold symmetric crypto keys and can decrypt ciphers that were
 * encrypted using these keys.
 */
public abstract class AbstractSymmetricKey
{
    public final SecretKey m_key;
    public final int m_ivSize;
    public final String m_transformation;

    /**
     * Instantiates a new symmetric key object wrapping an existing symmetric key.
     *
     * @param key            Secret key to wrap
     * @param transformation Expected cipher transformation and parameters (algorithm/block mode/padding)
     */
    public AbstractSymmetricKey(SecretKey key, String transformation) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
    {
        m_key = key;
        m_transformation = transformation;

        // We need this Cipher just to get the block size for IV initialization. Since we're
        // not generating the encryption key here, we don't actually need an IV.
        Cipher cipher = Cipher.getInstance(transformation);
        // Encrypt-mode init needs no IV because the cipher generates its own, so this only proves
        // the key fits the transformation; an InvalidKeyException here fails construction.
        cipher.init(Cipher.ENCRYPT_MODE, m_key);
        // The IV is one cipher block long, so for AES this is 16 bytes.
        m_ivSize = cipher.getBlockSize();
    }

    /**
     * Returns a {@link Cipher} in {@link Cipher#ENCRYPT_MODE} to use when encrypting data. The
     * {@link Cipher} should be not be used more than once, but concurrent calls to this method
     * are safe.
     */
    public final Cipher createEncryptionCipher()
    {
        try
        {
            Cipher cipher = Cipher.getInstance(m_transformation);
            cipher.init(Cipher.ENCRYPT_MODE, m_key);
            return cipher;
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e)
        {
            // The constructor already initialized a cipher with the same transformation and key,
            // so these are wrapped as unchecked rather than returned.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns a {@link Cipher} in {@link Cipher#DECRYPT_MODE} to use when decrypting the input
     * {@code data} at the given {@code offset}. The {@link Cipher} should be not be used more than
     * once, but concurrent calls to this method are safe.
     *
     * @param data     The array containing the data to be decrypted.
     * @param iv_start The offset of the initialization vector in the data array
     * @return A cipher, or NULL if the input was too short to contain an initialization vector
     *         or the initialization vector was rejected.
     */
    public final Cipher createDecryptionCipher(byte[] data, int iv_start)
    {
        // An offset equal to data.length is accepted and then returns null from the length check
        // below.
        if (iv_start < 0 || iv_start > data.length)
        {
            throw new IllegalArgumentException("bad offset " + iv_start + " for array of length " + data.length);
        }

        // With ivSize 16, a 10-byte array at offset 1 has only 9 bytes left and returns null.
        if (data.length - iv_start < m_ivSize)
        {
            return null;
        }

        try
        {
            Cipher cipher = Cipher.getInstance(m_transformation);
            try
            {
                // The IV is the m_ivSize bytes starting at iv_start; the ciphertext that follows
                // belongs to the caller's layout.
                cipher.init(Cipher.DECRYPT_MODE, m_key, new IvParameterSpec(data, iv_start, m_ivSize));
            }
            catch (InvalidAlgorithmParameterException e)
            {
                return null;
            }
            return cipher;
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the size of the initialization vector required to decrypt data using this key.
     */
    public int getIvSize()
    {
        return m_ivSize;
    }
}
