/*
 * Encrypts a token string with AES in CBC mode under one built-in key and marks the result with
 * ENCODED_TOKEN_PREFIX, so isEncoded can tell it from a plain token. The stored form is the prefix
 * followed by the Base64 text of a 16-byte IV and then the ciphertext. decode strips the prefix,
 * splits those bytes apart again and decrypts with the same key. Crypto failures are logged, not
 * thrown: encoding then yields an empty body and decoding an empty Optional.
 */
package io.velradex.onpremise.agents.infra.token;

import io.velradex.onpremise.agents.infra.commons.Base64Converter;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TokenEncoder {

    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
    private static final String ENCODED_TOKEN_PREFIX = "VELRADEX.!";
    private static final String ALGORITHM_AES = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE_BYTES = 16; // AES requires IV byte length = 16

    // Built-in 256-bit AES key (placeholder)
    private static final byte[] keyBytes = new byte[32];
    /**
     * Encode and decode share this one key, so only text that encode produced with it decrypts
     * here.
     */
    private static final SecretKey builtInKey = new SecretKeySpec(keyBytes, ALGORITHM_AES);

    /**
     * Throws NullPointerException for null; TokenParser calls it only after ruling out null and
     * empty input.
     */
    public static boolean isEncoded(String token) {
        return token.startsWith(ENCODED_TOKEN_PREFIX);
    }

    /**
     * Because encodeToken returns an empty string on failure, a failed encode still comes back as
     * the prefix alone.
     */
    public static String encode(String tokenToEncode) {
        // Encrypt the provided token using the built-in key
        String encryptedToken = encodeToken(tokenToEncode, builtInKey);

        // Add the "VELRADEX.!" prefix to the encrypted token
        return ENCODED_TOKEN_PREFIX + encryptedToken;
    }

    private static String encodeToken(String tokenToEncode, SecretKey secretKey) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);

            // Generate a random IV
            byte[] ivBytes = new byte[IV_SIZE_BYTES];
            // A fresh random IV per call makes two encodings of the same token differ. The IV
            // travels in front of the ciphertext, so decode can recover it.
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(ivBytes);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

            // Initialize the cipher for encryption
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);

            // Encrypt the token
            byte[] plainTextBytes = tokenToEncode.getBytes(StandardCharsets.UTF_8);
            // PKCS5 padding always adds at least one byte, up to the next 16-byte block. A 20-byte
            // token becomes 32 bytes and a 32-byte token becomes 48, so the combined array is then
            // 48 or 64 bytes.
            byte[] encryptedBytes = cipher.doFinal(plainTextBytes);

            // Combine the IV and encrypted bytes into a single array
            byte[] combinedIvAndCiphertext = new byte[ivBytes.length + encryptedBytes.length];
            System.arraycopy(ivBytes, 0, combinedIvAndCiphertext, 0, ivBytes.length);
            System.arraycopy(encryptedBytes, 0, combinedIvAndCiphertext, ivBytes.length, encryptedBytes.length);

            // Encode the combined array to Base64
            return Base64Converter.encode(combinedIvAndCiphertext);
        } catch (NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException | BadPaddingException | InvalidKeyException e) {
            CONSOLE_LOG.error("Could not encode provided token", e);
        }

        // Return empty string in case of error
        return "";
    }

    /**
     * Expects input that passed isEncoded; the prefix is cut by length alone, outside the try.
     */
    public static Optional<String> decode(String encryptedToken) {
        CONSOLE_LOG.info("Token is encoded, decoding");

        // Strip the "VELRADEX.!" prefix
        String strippedEncoded = encryptedToken.substring(ENCODED_TOKEN_PREFIX.length());

        try {
            // Decode the Base64 string
            byte[] combinedIvAndCiphertext = Base64Converter.decode(strippedEncoded);

            // Extract the IV
            byte[] ivBytes = new byte[IV_SIZE_BYTES];
            System.arraycopy(combinedIvAndCiphertext, 0, ivBytes, 0, ivBytes.length);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

            // Extract the encrypted bytes
            int ciphertextLength = combinedIvAndCiphertext.length - IV_SIZE_BYTES;
            byte[] encryptedBytes = new byte[ciphertextLength];
            System.arraycopy(combinedIvAndCiphertext, IV_SIZE_BYTES, encryptedBytes, 0, ciphertextLength);

            // Initialize the cipher for decryption
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, builtInKey, ivParameterSpec);

            // Decrypt the bytes
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            return Optional.of(new String(decryptedBytes, StandardCharsets.UTF_8));
        } catch (NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException | BadPaddingException | InvalidKeyException
                | IllegalArgumentException exception) {
            // A wrong key or corrupted bytes usually arrive here as BadPaddingException, as does
            // an IllegalArgumentException raised while decoding the Base64 body.
            CONSOLE_LOG.error("Could not decode encrypted token", exception);
        }

        // Return empty Optional if something goes wrong
        return Optional.empty();
    }

}
