// Stand-in for the SSL toolkit's PKCS#8 encrypted private key (that toolkit can't be had):
// the JDK's JCE parses and decrypts it (password-based schemes it names by algorithm, PBES2
// by its parameters).
package iaik.pkcs.pkcs8;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class EncryptedPrivateKeyInfo
{
    private final javax.crypto.EncryptedPrivateKeyInfo info_;

    public EncryptedPrivateKeyInfo(byte[] der) throws InvalidKeyException
    {
        try
        {
            info_ = new javax.crypto.EncryptedPrivateKeyInfo(der);
        }
        catch (IOException ex)
        {
            throw new InvalidKeyException("not an encrypted private key: " + ex.getMessage());
        }
    }

    // A wrong password fails in the decryption or in the decoding of its result.
    public PrivateKey decrypt(char[] password) throws GeneralSecurityException
    {
        String alg = info_.getAlgName();
        if (alg.equals("PBES2"))
            alg = info_.getAlgParameters().toString();
        Cipher cipher = Cipher.getInstance(alg);
        cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance(alg).generateSecret(new PBEKeySpec(password)),
                    info_.getAlgParameters());
        PKCS8EncodedKeySpec spec = info_.getKeySpec(cipher);
        return KeyFactory.getInstance(spec.getAlgorithm()).generatePrivate(spec);
    }
}
