/*
 * Checks that TokenParser splits a three-part token, decodes its Base64 payload, and accepts it
 * only when it has the agent role, a customer id and a server, reporting each failure as error
 * text. Also checks that TokenValueFormatter shortens or masks a token printed inside a
 * command-line option.
 */
package io.velradex.onpremise.agents.infra.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;

public class TokenParserTest {

    /**
     * Only the payload JSON varies between tests; header and last part stay fixed, and encoding is
     * URL-safe Base64 without padding.
     */
    private static String token(String payloadJson) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payloadJson.getBytes(StandardCharsets.UTF_8)) + ".c2lnbmF0dXJl";
    }

    @Test
    public void agentTokenWithCustomerAndServer_isValid() {
        TokenData data = TokenParser.parseAndValidate(
                token("{\"customerId\":\"acme\",\"x-sl-role\":\"agent\",\"x-sl-server\":\"http://127.0.0.1:8080\",\"other\":1}"));

        assertTrue(data.toStringErrors(), data.isValid());
        assertEquals("acme", data.getCustomerId());
        assertEquals("http://127.0.0.1:8080", data.getServer());
    }

    @Test
    public void customerIdFromSubject_isValid() {
        // Without customerId, the id comes from subject: "acme@velradex" yields "acme", the text
        // before the @.
        TokenData data = TokenParser.parseAndValidate(
                token("{\"subject\":\"acme@velradex\",\"x-sl-role\":\"agent\",\"x-sl-server\":\"http://127.0.0.1:8080\"}"));

        assertTrue(data.toStringErrors(), data.isValid());
        assertEquals("acme", data.getCustomerId());
    }

    @Test
    public void badTokens_areInvalidWithTheirError() {
        // Null and the empty string give the same error.
        assertInvalid(null, "token is empty");
        assertInvalid("", "token is empty");
        assertInvalid("only.twoparts", "2 parts instead of 3");
        // The middle part has characters outside the Base64 alphabet, so decoding it fails.
        assertInvalid("a.!!!not-base64!!!.c", "not a valid Base64");
        assertInvalid(token("{\"customerId\":\"acme\",\"x-sl-role\":\"admin\",\"x-sl-server\":\"http://s\"}"), "Expected role: 'agent'");
        // When a key is missing, the error names the field, so each case below drops one of role,
        // customerId and server.
        assertInvalid(token("{\"customerId\":\"acme\",\"x-sl-server\":\"http://s\"}"), "role");
        assertInvalid(token("{\"x-sl-role\":\"agent\",\"x-sl-server\":\"http://s\"}"), "customerId");
        assertInvalid(token("{\"customerId\":\"acme\",\"x-sl-role\":\"agent\"}"), "server");
    }

    private static void assertInvalid(String rawToken, String expectedError) {
        TokenData data = TokenParser.parseAndValidate(rawToken);
        assertFalse(rawToken, data.isValid());
        // The error is matched as a substring, tying each case to its key phrase rather than to
        // the full message.
        assertTrue(data.toStringErrors(), data.toStringErrors().contains(expectedError));
    }

    @Test
    public void printedTokenKeepsWhatFollowsIt() {
        String token = "abcdefghij0123456789";
        // Of the 20-character token only the last 10 are printed after "...", and the text after
        // the token, ",sl.labId=x" or the closing quote, stays in place.
        assertEquals("-javaagent:a.jar=sl.token=...0123456789,sl.labId=x",
                TokenValueFormatter.truncateTokenSysProperty("-javaagent:a.jar=sl.token=" + token + ",sl.labId=x", token));
        assertEquals("-Dsl.token=\"...0123456789\"", TokenValueFormatter.truncateTokenSysProperty("-Dsl.token=\"" + token + "\"", token));
    }

    @Test
    public void printedTokenIsMaskedWithMaskData() {
        // With sl.maskData set, the token is removed entirely: the quoted form keeps empty quotes,
        // and the unquoted one leaves nothing after "=".
        System.setProperty("sl.maskData", "true");
        try {
            assertEquals("-Dsl.token=\"\"", TokenValueFormatter.truncateTokenSysProperty("-Dsl.token=\"abcdefghij0123456789\"", "abcdefghij0123456789"));
            assertEquals("-Dsl.token=", TokenValueFormatter.truncateTokenSysProperty("-Dsl.token=short", "short"));
        } finally {
            // Cleared in finally so a failed assertion does not leave masking on for later tests.
            System.clearProperty("sl.maskData");
        }
    }
}
