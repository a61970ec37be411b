/*
 * Part of the backend stand-in (see BackendServer): the protocol's string encryption on the server
 * side, JDK only. The scheme is the app's (AesCrypto): AES-256/CBC/PKCS5Padding under the SHA-256
 * of the key's UTF-8 bytes, a random 16-byte IV before the cipher text, Base64 without wrapping.
 */
package lanratia.lapaapp.backend;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Crypto {
    private static final SecureRandom random = new SecureRandom();

    static String encrypt(String plain, String key) {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, 16 + data.length);
            System.arraycopy(data, 0, out, 16, data.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws IllegalArgumentException when data is not a value encrypted under key. */
    static String decrypt(String data, String key) {
        byte[] raw = Base64.getDecoder().decode(data);
        if (raw.length < 32 || raw.length % 16 != 0) throw new IllegalArgumentException("not an encrypted value");
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(raw, 16)).doFinal(raw, 16, raw.length - 16);
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(plain)).toString();
        } catch (GeneralSecurityException | CharacterCodingException e) {
            throw new IllegalArgumentException("not an encrypted value", e);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
