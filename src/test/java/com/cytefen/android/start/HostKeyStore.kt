/*
 * Registers a JCA provider named "AndroidKeyStore" whose KeyStore and AES KeyGenerator both read
 * and write one static map of secret keys by alias. A caller first generates a key through the
 * provider's KeyGenerator with a spec that names an alias, and can then read it back through the
 * KeyStore under that alias. Because the map lives in the companion, a key made by one instance is
 * seen by every other. install has to run before either service is asked for by provider name.
 */
package com.cytefen.android.start

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Device stand-in: the Android keystore ("AndroidKeyStore"), which Robolectric lacks. Secret keys
 * live in memory, by alias, for the life of the JVM; its AES key generator takes the app's
 * KeyGenParameterSpec (read by reflection, so that this class needs no android class) and stores
 * the key under the spec's alias. Installed outside Robolectric's sandbox by [AppRunner].
 */
class HostKeyStore : Provider("AndroidKeyStore", "1.0", "in-memory stand-in of the Android keystore") {
    init {
        // The JCA looks these class names up and builds each SPI through its no-argument
        // constructor, which is why both are nested classes and not inner ones.
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        /**
         * Loading and storing do nothing, since the keys exist only in the shared map and there is
         * no stream behind it.
         */
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            keys[alias]?.let { KeyStore.SecretKeyEntry(it) }
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            // Only secret keys are taken; any other Key type fails at this cast with a
            // ClassCastException.
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        /**
         * The aliases are copied into a list, so keys added or removed later don't appear in the
         * enumeration already returned.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        /**
         * No certificates are ever held, so each certificate query answers false or null.
         */
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        /**
         * Kept when the spec's key size is zero or below: a spec with getKeySize 256 sets 256,
         * while one with -1 leaves 128.
         */
        private var size = 128

        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // The alias and the size are read by getter name through reflection; a spec without
            // these methods throws NoSuchMethodException.
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
            (params.javaClass.getMethod("getKeySize").invoke(params) as Int).let { if (it > 0) size = it }
        }
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("a KeyGenParameterSpec is needed")
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("a KeyGenParameterSpec is needed")
        override fun engineGenerateKey(): SecretKey {
            // Naming SunJCE means the key bytes always come from the JDK and never from this
            // provider's own AES generator.
            val key = KeyGenerator.getInstance("AES", "SunJCE").apply { init(size) }.generateKey()
            // If engineInit never received a spec, this throws IllegalStateException; a second key
            // under the same alias replaces the first.
            keys[checkNotNull(alias)] = key
            return key
        }
    }

    companion object {
        /**
         * Static, so the keys outlive every Store and AesGenerator instance and last until the JVM
         * ends.
         */
        private val keys = ConcurrentHashMap<String, SecretKey>()

        fun install() {
            // Once a provider of this name is present, repeated calls add nothing.
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(HostKeyStore())
        }
    }
}
