package com.cytefen.android.crypto;

import android.content.Context;
import android.util.Base64;

import com.cytefen.android.logger.Logger;
import com.cytefen.android.util.Assume;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * A symmetric key wrapped using an asymmetric key pair stored in the Android Keystore system and
 * the wrapped key stored in a private location on the device file system.
 */
public final class PersistentWrappedSymmetricKey extends AbstractSymmetricKey
{
    /**
     * Obtains an instance of {@link PersistentWrappedSymmetricKey}.
     *
     * @param context       An application context
     * @param alias         A unique identifier for this key
     * @param allowGenerate If TRUE, generates a new key if required
     * @return NULL if the requested key is missing and {@code allowGenerate} is FALSE
     * @throws EncryptionUnavailableException if the keys' could not be loaded or generated
     */
    public static PersistentWrappedSymmetricKey obtain(Context context, String alias, boolean allowGenerate) throws EncryptionUnavailableException
    {
        try
        {
            // The key pair's alias is derived from alias, for example "foo" becomes
            // "foo-asymmetric". A missing pair with allowGenerate false returns null without
            // reading the key file.
            PersistentAsymmetricKeyPair asymmetricKey = PersistentAsymmetricKeyPair.obtain(context, alias + "-asymmetric", allowGenerate);
            if (asymmetricKey == null)
            {
                return null;
            }

            return doObtain(context, asymmetricKey, alias, allowGenerate);
        }
        catch (NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            throw new EncryptionUnavailableException(e);
        }
    }

    public static PersistentWrappedSymmetricKey doObtain(Context context, PersistentAsymmetricKeyPair asymmetricKey, String alias, boolean allowGenerate) throws EncryptionUnavailableException, NoSuchAlgorithmException, NoSuchPaddingException
    {
        // The wrapped key is stored in filesDir/keys/<alias>, for example keys/foo.
        File keyFile = new File(context.getFilesDir(), "keys/" + alias);
        try (BufferedReader reader = new BufferedReader(new FileReader(keyFile)))
        {
            // Only the first line is read. It holds the wrapped key as Base64 with no line breaks.
            String line = reader.readLine();
            if (line == null)
            {
                throw new IOException("Key file is empty");
            }
            byte data[] = Base64.decode(line, Base64.NO_WRAP);
            SecretKey secretKey = (SecretKey) asymmetricKey.createUnwrapCipher().unwrap(data, "AES", Cipher.SECRET_KEY);
            return new PersistentWrappedSymmetricKey(secretKey);
        }
        catch (FileNotFoundException e)
        {
            // We were unable to open the file to read the key or the file does not exist. If the
            // parent directory can't be created we may be unable to access the stored key -- throw
            // an exception. If the parent directory exists, then the key does not exist and can be
            // generated.
            File parent = keyFile.getParentFile();
            // mkdirs returns false when the directory already exists, so isDirectory tells that
            // case apart from a real failure.
            if (!parent.mkdirs() && !parent.isDirectory())
            {
                throw new EncryptionUnavailableException(e);
            }
        }
        catch (IOException | InvalidKeyException e)
        {
            // The file existed, but could not be read as a valid key file. Delete it so a new key
            // can be stored.
            Logger.w(e, "Keystore file " + alias + " is corrupted");
            // A failed delete is ignored because FileWriter below truncates the file anyway.
            Assume.resultDoesntMatter(keyFile.delete());
        }

        // A corrupt file has already been deleted at this point, yet nothing is regenerated.
        if (!allowGenerate)
        {
            return null;
        }

        // The file is opened before the key is created. If creation fails, an empty file may
        // remain, and the next read deletes it as corrupt.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(keyFile)))
        {
            return createNew(asymmetricKey, writer);
        }
        catch (IOException e)
        {
            throw new EncryptionUnavailableException(e);
        }
    }

    public static PersistentWrappedSymmetricKey createNew(PersistentAsymmetricKeyPair asymmetricKey, Writer writer) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException
    {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // A 256-bit AES key is generated by the default provider, outside the keystore, so that it
        // can be wrapped and written to disk.
        generator.init(256);
        SecretKey secretKey = generator.generateKey();
        Cipher cipher = asymmetricKey.createWrapCipher();
        try
        {
            writer.write(Base64.encodeToString(cipher.wrap(secretKey), Base64.NO_WRAP));
            // The trailing newline ends the single line that readLine reads back.
            writer.write('\n');
            return new PersistentWrappedSymmetricKey(secretKey);
        }
        catch (IllegalBlockSizeException | InvalidKeyException e)
        {
            throw new RuntimeException(e);
        }
    }

    public PersistentWrappedSymmetricKey(SecretKey secretKey) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException
    {
        // For AES's 16-byte block, the JCE names PKCS5Padding and PKCS7Padding give the same
        // padding.
        super(secretKey, "AES/CBC/PKCS5Padding");
    }
}
