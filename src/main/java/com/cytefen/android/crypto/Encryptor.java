package com.cytefen.android.crypto;

/**
 * Interface for classes that can encrypt and decrypt data.
 */
public interface Encryptor
{
    /**
     * Decrypt some ciphertext back to a String.
     *
     * @param ciphertext Data previously encrypted by this class. If {@code ciphertext == null} then the method returns
     *                   NULL.
     * @return The original cleartext or NULL
     */
    String decrypt(String ciphertext);

    /**
     * Encrypt the given string. If {@code plaintext == null} then the method returns NULL. All
     * other results are non-null.
     *
     * @param plaintext String to encrypt
     */
    String encrypt(String plaintext);
}
