/*
 * Encryptor whose encrypt and decrypt both throw NotImplementedError for any input, transforming
 * nothing.
 */
package com.cytefen.android.initializers

import com.cytefen.android.crypto.Encryptor

class DummyEncryptor : Encryptor {
    override fun encrypt(plaintext: String): String {
        throw NotImplementedError()
    }

    override fun decrypt(ciphertext: String): String {
        throw NotImplementedError()
    }
}
