/*
 * Turns a raw agent token into TokenData. A token carrying the encoder prefix is first decrypted
 * through TokenEncoder. The text is then split into three dot-separated parts, and the Base64
 * middle part is read as JSON. Parse failures come back as TokenData holding one error. Validation
 * runs only on error-free data and adds one error per missing role, customerId or server, or for a
 * role other than the agent role.
 */
package io.velradex.onpremise.agents.infra.token;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.velradex.onpremise.agents.infra.commons.Base64Converter;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.Optional;

public class TokenParser {
    public static final String ROLE_FIELD = "role";
    public static final String CUSTOMER_ID_FIELD = "customerId";
    public static final String SERVER_FIELD = "server";

    private static final int NUMBER_OF_JWT_TOKEN_PARTS = 3;
    private static final String SPLIT_BY = "\\.";

    /**
     * The return value of validateData is ignored because it adds errors to this same object in
     * place, and parse never returns null.
     */
    public static TokenData parseAndValidate(String rawToken) {
        TokenData tokenData = parse(rawToken);
        validateData(tokenData);
        return tokenData;
    }

    public static TokenData parse(String rawToken) {
        if (StringUtils.isNullOrEmpty(rawToken)) {
            return createNullTokenData(null);
        }

        // Decode the token if it's encoded
        Optional<String> decodedToken = TokenEncoder.isEncoded(rawToken)
                ? TokenEncoder.decode(rawToken)
                : Optional.ofNullable(rawToken);

        // If decoding fails, return a TokenData with an error
        return decodedToken
                .map(TokenParser::parseRawEncryptedToken)
                .orElse(createNullTokenData("Invalid encrypted token"));
    }

    public TokenData parseAndValidateData(String rawToken) {
        return parseAndValidate(rawToken);
    }

    private static TokenData parseRawEncryptedToken(String rawEncodedToken) {
        try {
            // The dot is escaped because split takes a regex. split also drops trailing empty
            // strings, so "a.b." yields two parts and parseParts rejects it.
            String[] parts = rawEncodedToken.split(SPLIT_BY);
            parseParts(rawEncodedToken, parts);

            String tokenPayloadPart = parts[1];
            byte[] bytes = Base64Converter.decode(tokenPayloadPart);
            String tokenAsJson = new String(bytes);
            ObjectMapper mapper = new ObjectMapper();
            TokenData tokenData = mapper.readValue(tokenAsJson, TokenData.class);
            if (tokenData != null) {
                // Stores the token as it stood after decryption, without the encoder prefix.
                tokenData.setToken(rawEncodedToken);
                return tokenData;
            }
        } catch (Exception e) {
            // Turns anything thrown by parseParts, Base64 decoding or Jackson into the single
            // error message; a null message becomes "token is empty".
            return createNullTokenData(e.getMessage());
        }

        return createNullTokenData(null);
    }

    public static TokenData validateData(TokenData tokenData) {
        if (tokenData == null) {
            return createNullTokenData(null);
        }

        // Returning here keeps a token that already failed to parse from also collecting an "is
        // empty" error for each field.
        if (!tokenData.isValid()) {
            return tokenData;
        }

        String role = tokenData.getRole();
        if (StringUtils.isNullOrEmpty(role)) {
            tokenData.addError(new TokenError(ROLE_FIELD, "is empty"));
        } else if (!role.equals(TokenData.AgentRole)) {
            tokenData.addError(new TokenError(ROLE_FIELD, "Expected role: '" + TokenData.AgentRole + "'. Actual role: '" + tokenData.getRole() + "'"));
        }

        // getCustomerId may derive the id from the subject, so a token whose only id is the
        // subject "cust@host" passes this check.
        if (StringUtils.isNullOrEmpty(tokenData.getCustomerId())) {
            tokenData.addError(new TokenError(CUSTOMER_ID_FIELD, "is empty"));
        }

        if (StringUtils.isNullOrEmpty(tokenData.getServer())) {
            tokenData.addError(new TokenError(SERVER_FIELD, "is empty"));
        }

        return tokenData;
    }

    private static TokenData createNullTokenData(String error) {
        TokenData tokenData = new TokenData();
        TokenError tokenError = new TokenError(error != null ? error : "token is empty");
        tokenData.addError(tokenError);
        return tokenData;
    }

    /**
     * Only checks: it throws IllegalArgumentException for a wrong part count or a non-Base64
     * payload. Reassigning token changes the local copy only.
     */
    private static void parseParts(String token, String[] parts) {
        if (parts.length != NUMBER_OF_JWT_TOKEN_PARTS) {
            throw new IllegalArgumentException(String.format("Invalid token: contains %d parts instead of %d; token:%s", parts.length, NUMBER_OF_JWT_TOKEN_PARTS, token));
        }

        token = parts[1];
        if (!Base64Converter.isEncoded(token)) {
            throw new IllegalArgumentException("Token is not a valid base64 string; token:" + token);
        }
    }
}
