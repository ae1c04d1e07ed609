package com.cytefen.android.crypto;

import android.content.Context;
import android.util.Base64;

import com.cytefen.android.util.Assume;

import java.nio.charset.StandardCharsets;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;

/**
 * {@link Encryptor} implementation that encrypts strings using a symmetric key stored in the
 * Android Keystore. Data that isn't marked with the current version is decrypted with the wrapped
 * symmetric key, if one exists.
 */
public final class SymmetricEncryptor implements Encryptor
{
    /**
     * decrypt compares the first byte with the literal 1, so both places must change together.
     */
    public final byte m_version = 0x01;
    public final AbstractSymmetricKey m_key;
    public final AbstractSymmetricKey m_wrappedKey;

    /**
     * @param alias Unique string identifier for the key
     * @throws EncryptionUnavailableException when unable to load or generate keys
     */
    public SymmetricEncryptor(Context context, String alias) throws EncryptionUnavailableException
    {
        m_key = PersistentSymmetricKey.obtain(alias);
        // allowGenerate is false: the wrapped key is only read to decrypt older data, never
        // created, and may be null.
        m_wrappedKey = PersistentWrappedSymmetricKey.obtain(context, alias, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String encrypt(String plaintext)
    {
        if (plaintext == null)
        {
            return null;
        }

        AbstractSymmetricKey key = Assume.notNull(m_key);
        Cipher cipher = key.createEncryptionCipher();
        int ivSize = key.getIvSize();

        // Output layout: version byte, IV, ciphertext.
        byte[] plaintextBytes = plaintext.getBytes(StandardCharsets.UTF_8);
        // The buffer holds the version byte, the IV and the cipher's upper bound. With a 5-byte
        // plaintext and a 16-byte IV, that is 1 + 16 + 16 = 33 bytes.
        byte[] result = new byte[ivSize + 1 + cipher.getOutputSize(plaintextBytes.length)];
        result[0] = m_version;
        // The IV was chosen by the cipher during init and must be stored so that decryption can
        // use it.
        System.arraycopy(cipher.getIV(), 0, result, 1, ivSize);
        int encryptedSize;
        try
        {
            encryptedSize = cipher.update(plaintextBytes, 0, plaintextBytes.length, result, ivSize + 1);
            encryptedSize += cipher.doFinal(result, ivSize + 1 + encryptedSize);
        }
        catch (IllegalBlockSizeException | BadPaddingException | ShortBufferException e)
        {
            throw new RuntimeException(e);
        }

        // getOutputSize may overestimate, so only the bytes actually written are encoded.
        return Base64.encodeToString(result, 0, ivSize + 1 + encryptedSize, Base64.NO_WRAP);
    }

    @Override
    public synchronized String decrypt(String encrypted)
    {
        if (encrypted == null)
        {
            return null;
        }

        byte[] encryptedBytes = Base64.decode(encrypted, Base64.NO_WRAP);
        // An empty input string decodes to zero bytes and returns null.
        if (encryptedBytes.length == 0)
        {
            return null;
        }

        AbstractSymmetricKey key;

        // Any first byte other than 1 selects the wrapped key. Such data also carries its IV
        // starting at offset 1.
        if (encryptedBytes[0] == 1)
        {
            key = Assume.notNull(m_key);
        }
        else
        {
            if (m_wrappedKey == null)
            {
                return null;
            }
            key = m_wrappedKey;
        }

        int ivSize = key.getIvSize();

        // Input too short to hold an IV can't be decrypted.
        if (encryptedBytes.length - 1 < ivSize)
        {
            return null;
        }

        Cipher cipher = key.createDecryptionCipher(encryptedBytes, 1);
        if (cipher == null)
        {
            // This can occur when the IV is rejected (InvalidAlgorithmParameterException
            // caught within the method).
            return null;
        }

        // With 33 input bytes and a 16-byte IV, 16 ciphertext bytes remain after the version byte
        // and the IV.
        byte[] decryptedBytes = new byte[cipher.getOutputSize(encryptedBytes.length - ivSize - 1)];
        int decryptedSize;
        try
        {
            decryptedSize = cipher.update(encryptedBytes, ivSize + 1, encryptedBytes.length - ivSize - 1, decryptedBytes, 0);
            try
            {
                decryptedSize += cipher.doFinal(decryptedBytes, decryptedSize);
            }
            catch (IllegalBlockSizeException | BadPaddingException e)
            {
                // The data can't be decrypted with this key.
                return null;
            }
        }
        catch (ShortBufferException e)
        {
            throw new RuntimeException(e);
        }

        // Decoded as UTF-8 to match how encrypt turned the string into bytes.
        return new String(decryptedBytes, 0, decryptedSize, StandardCharsets.UTF_8);
    }
}
