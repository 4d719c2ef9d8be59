package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.onpremise.agents.commons.StringUtils;
import io.velradex.onpremise.agents.commons.TokenValidator;
import io.velradex.onpremise.agents.commons.entities.TokenData;
import io.velradex.onpremise.agents.commons.entities.ValidationError;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the older core's jobs rest on: the token check, configuration validation, URL building.
 */
public class RulesTest {

    static String token(String claims) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"RS512\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2lnbmF0dXJl";
    }

    @Test
    public void tokenCheck() {
        TokenValidator validator = new TokenValidator(new StringUtils());
        TokenData good = TokenData.parse(token("{\"subject\":\"acme@example\",\"x-sl-role\":\"agent\",\"x-sl-server\":\"http://127.0.0.1:1/api\"}"));
        assertTrue(validator.validate(good).isEmpty());
        assertEquals("acme", good.getCustomerId());

        List<ValidationError> errors = validator.validate(TokenData.parse(token("{\"customerId\":\"acme\",\"x-sl-role\":\"admin\"}")));
        assertEquals(2, errors.size());
        assertEquals("role", errors.get(0).getName());
        assertEquals("server", errors.get(1).getName());
    }

    @Test(expected = IllegalArgumentException.class)
    public void tokenOfTwoPartsIsRefused() {
        TokenData.parse("abc.def");
    }
}
