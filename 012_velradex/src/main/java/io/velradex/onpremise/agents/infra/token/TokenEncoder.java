/*
 * Encrypts and decrypts token strings with AES in CBC mode under a built-in key, and marks
 * encrypted output with a text prefix so isEncoded can recognise it. encode returns the prefix
 * plus Base64 of a fresh random 16-byte IV followed by the ciphertext. decode reverses this: it
 * strips the prefix, takes the first 16 bytes as the IV and decrypts the rest. Crypto and format
 * failures are logged rather than thrown: encode then yields the prefix with no payload, and
 * decode yields an empty Optional.
 */
package io.velradex.onpremise.agents.infra.token;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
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

    static private final String ENCODED_TOKEN_PREFIX = "VELRADEX.!";

    private static final String ALGORITHM_AES = "AES";
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE_BYTES = 16;

    private static final byte[] keyBytes = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    private static final SecretKey  builtInKey = new SecretKeySpec(keyBytes, ALGORITHM_AES);

    public static boolean isEncoded(String token){
        // A null token throws NullPointerException, since startsWith is called on it.
        return token.startsWith(ENCODED_TOKEN_PREFIX);
    }

    public static String encode(String tokenToEncode) {
        String encryptedToken = encodeToken(tokenToEncode, builtInKey);
        return ENCODED_TOKEN_PREFIX + encryptedToken;
    }

    private static String encodeToken(String tokenToEncode, SecretKey tokenKey) {
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);

            //Create Initialization Vector(IV) to make sure every time encrypted with the same key, the result will be different.
            byte[] ivBytes = new byte[IV_SIZE_BYTES];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(ivBytes);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

            // The random IV means encoding the same token twice gives different outputs, and
            // decode depends on finding that IV in front of the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, tokenKey, ivParameterSpec);

            byte[] plainTextBytes = tokenToEncode.getBytes(StandardCharsets.UTF_8);
            // PKCS5 padding rounds up to whole 16-byte blocks: a 20-byte token gives 32 ciphertext
            // bytes, 48 bytes with the IV, and 64 Base64 characters.
            byte[] encryptedBytes = cipher.doFinal(plainTextBytes);

            // Combine IV and ciphertext. This way the IV is transport alongside the encrypted token.
            byte[] combinedIvAndCiphertext = new byte[ivBytes.length + encryptedBytes.length];
            System.arraycopy(ivBytes, 0, combinedIvAndCiphertext, 0, ivBytes.length);
            System.arraycopy(encryptedBytes, 0, combinedIvAndCiphertext, ivBytes.length, encryptedBytes.length);

            return Base64.getEncoder().encodeToString(combinedIvAndCiphertext);
        } catch (NoSuchPaddingException | IllegalBlockSizeException | NoSuchAlgorithmException |
                 InvalidAlgorithmParameterException | BadPaddingException | InvalidKeyException e) {
            CONSOLE_LOG.error("Could not encode provided token", e);
        }

        return "";
    }

    public static Optional<String> decode(String encryptedToken){
        CONSOLE_LOG.info("Token is encoded, decoding");

        // Assumes the input starts with the prefix and blindly cuts its length; the caller is
        // expected to have checked isEncoded first.
        String strippedEncoded = encryptedToken.substring(((ENCODED_TOKEN_PREFIX.length())));

        try{
            // Malformed Base64 throws IllegalArgumentException, which the catch below turns into
            // an empty result.
            byte[] combinedIvAndCiphertext = Base64.getDecoder().decode(strippedEncoded);

            // Extract IV from the beginning of the byte array
            byte[] ivBytes = new byte[IV_SIZE_BYTES];
            // Decoded input shorter than 16 bytes makes this copy throw an
            // IndexOutOfBoundsException subtype, also caught below.
            System.arraycopy(combinedIvAndCiphertext, 0, ivBytes, 0, ivBytes.length);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);

            // Extract the rest as the ciphertext
            byte[] encryptedBytes = new byte[combinedIvAndCiphertext.length - IV_SIZE_BYTES];
            System.arraycopy(combinedIvAndCiphertext, IV_SIZE_BYTES, encryptedBytes, 0, encryptedBytes.length);

            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, builtInKey, ivParameterSpec);

            // Ciphertext whose length is not a multiple of 16 raises IllegalBlockSizeException,
            // and a corrupted payload usually fails the padding check with BadPaddingException;
            // both end in Optional.empty.
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            return Optional.of(new String(decryptedBytes, StandardCharsets.UTF_8));
        } catch (NoSuchPaddingException | IllegalBlockSizeException |
                 NoSuchAlgorithmException | InvalidAlgorithmParameterException |
                 BadPaddingException | InvalidKeyException  | IllegalArgumentException |
                 IndexOutOfBoundsException exception){
            CONSOLE_LOG.error("Could not decode encrypted token", exception);
        }

        return Optional.empty();
    }
}
