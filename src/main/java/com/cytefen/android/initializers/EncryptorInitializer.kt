/*
 * Creates the app's Encryptor without dependencies: a SymmetricEncryptor built from the Context
 * and the "cytefen" name. If construction throws EncryptionUnavailableException or
 * IllegalStateException, the exception is reported to MetricsReporter and a DummyEncryptor is
 * returned instead. Initialization then succeeds, but later encrypt or decrypt calls throw
 * NotImplementedError.
 */
package com.cytefen.android.initializers

import android.content.Context
import com.cytefen.android.crypto.EncryptionUnavailableException
import com.cytefen.android.crypto.Encryptor
import com.cytefen.android.crypto.SymmetricEncryptor
import com.cytefen.android.framework.loader.Initializer
import com.cytefen.android.metrics.MetricsReporter

class EncryptorInitializer : Initializer<Encryptor> {
    override fun dependencies(): List<Class<out Initializer<*>>> = ArrayList()

    override fun create(context: Context): Encryptor {
        return try {
            SymmetricEncryptor(context, "cytefen")
        } catch (e: EncryptionUnavailableException) {
            MetricsReporter.getInstance().reportException(e, "Encryption is not available on this device")
            DummyEncryptor()
        } catch (e: IllegalStateException) {
            MetricsReporter.getInstance().reportException(e, "Encryption is not available on this device")
            DummyEncryptor()
        }
    }
}
