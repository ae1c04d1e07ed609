package com.cytefen.android.crypto;

import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Contains commonly used convenience methods related to cryptography
 */
public final class CryptoUtil
{
    /**
     * This method extracts the public key from the specified signature and returns the
     * X509EncodedKeySpec encoding of that public key.
     */
    public static byte[] getPublicKey(Signature signature) throws CertificateException
    {
        // The bytes are parsed as a DER-encoded X.509 certificate; anything else makes
        // generateCertificate throw CertificateException.
        byte[] signatureBytes = signature.toByteArray();

        ByteArrayInputStream is = new ByteArrayInputStream(signatureBytes);
        X509Certificate cert = (X509Certificate) s_x509CertificateFactory.generateCertificate(is);
        return cert.getPublicKey().getEncoded();
    }

    static
    {
        try
        {
            s_x509CertificateFactory = CertificateFactory.getInstance("X509");
        }
        catch (CertificateException e)
        {
            // Failing here makes class initialization fail, so no caller ever sees a null factory.
            throw new RuntimeException(e);
        }
    }

    static CertificateFactory s_x509CertificateFactory;
}
