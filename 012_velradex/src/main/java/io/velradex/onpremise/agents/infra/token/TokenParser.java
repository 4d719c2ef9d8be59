package io.velradex.onpremise.agents.infra.token;

import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.org.apache.commons.codec.binary.Base64;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.Optional;

/**
 * Token parser & validator
 */
public final class TokenParser {
    public final static String ROLE_FIELD = "role";
    public final static String CUSTOMER_ID_FIELD = "customerId";
    public final static String SERVER_FIELD = "server";

    // iWJT format is "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx.yyyyyyyyyyyyyy.zzzzzzzzzzzzzzzzzzzzzzzz"
    // header.payload.signature
    private static final int NUMBER_OF_JWT_TOKEN_PARTS = 3;
    private static final String SPLIT_BY = "\\.";

    private TokenParser() {
    }

    /**
     * Parses the raw token and validates it; validation problems are added as errors to the returned TokenData
     *
     * @param rawToken
     * @return a parsed TokenData object
     */
    public static TokenData parseAndValidate(String rawToken) {
        TokenData tokenData = parse(rawToken);
        validateData(tokenData);
        return tokenData;
    }

    /**
     * parses the rawToken without validation & returns and TokenData object
     *
     * @param rawToken
     */
    public static TokenData parse(String rawToken) {
        // Null or empty input yields a TokenData carrying the single error "token is empty".
        if (StringUtils.isNullOrEmpty(rawToken)) { return createNullTokenData(null); }

        // Prefixed tokens are decrypted first; any other token is parsed as given.
        Optional<String> decodedToken = TokenEncoder.isEncoded(rawToken) ?
                TokenEncoder.decode(rawToken) :  Optional.ofNullable(rawToken);

        // A failed decryption yields a TokenData with the error "Invalid encrypted token".
        return decodedToken.map(TokenParser::parseRawEncryptedToken)
                .orElse(createNullTokenData("Invalid encrypted token"));
    }

    /**
     * Any exception, including a wrong part count or malformed JSON, becomes an error TokenData
     * that carries the exception message.
     */
    private static TokenData parseRawEncryptedToken(String rawEncodedToken){
        try {
            String[] parts = rawEncodedToken.split(SPLIT_BY);
            parseParts(rawEncodedToken, parts);

            // Only the payload (index 1) is read; the header and signature parts are not checked
            // here.
            String tokenPayloadPart = parts[1];
            byte[] bytes = Base64.decodeBase64(tokenPayloadPart);
            String tokenAsJson = new String(bytes);

            ObjectMapper mapper = new ObjectMapper();
            // Unknown JSON fields are ignored. The keys "x-sl-role" and "x-sl-server" fill role
            // and server.
            TokenData tokenData = mapper.readValue(tokenAsJson, TokenData.class);
            if (tokenData != null ){
                return tokenData;
            }
        }
        catch(Exception e){
            return createNullTokenData(e.getMessage());
        }

        return createNullTokenData(null);

    }

    /**
     * Validates the parsed data structure
     *
     * @param tokenData a parsed token data
     * @return the given tokenData
     */
    public static TokenData validateData(TokenData tokenData) {
        // A null argument returns a new error object rather than the argument itself.
        if (tokenData == null) { return createNullTokenData(null); }
        // If parsing already failed, field checks are skipped so only the parse error is reported.
        if (!tokenData.isValid()){
            return tokenData;
        }

        String role = tokenData.getRole();
        if (StringUtils.isNullOrEmpty(role)) {
            tokenData.addError(new TokenError(ROLE_FIELD, "is empty"));
        }
        else if (! role.equals(TokenData.AgentRole)) {
            tokenData.addError(new TokenError(ROLE_FIELD, "Expected role: '" + TokenData.AgentRole + "'. Actual role: '" + tokenData.getRole() + "'"));
        }

        // getCustomerId may derive the value from subject, so a token without customerId can still
        // pass.
        if (StringUtils.isNullOrEmpty(tokenData.getCustomerId())){
            tokenData.addError(new TokenError(CUSTOMER_ID_FIELD, "is empty"));
        }
        if (StringUtils.isNullOrEmpty(tokenData.getServer())){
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
     * Validates the iWJT token structure
     *
     * @param token raw token
     * @param parts token split into parts
     * @throws IllegalArgumentException if token parts are invalid
     */
    private static void parseParts(String token, String[] parts){
        // Regex split drops trailing empty strings, so "a.b." gives 2 parts and is rejected.
        if (parts.length != NUMBER_OF_JWT_TOKEN_PARTS) {
            throw new IllegalArgumentException(
                    String.format("Invalid token: contains %d parts instead of %d; token:%s", parts.length,
                            NUMBER_OF_JWT_TOKEN_PARTS, token));
        }

        // the 'Body' part is Base64 encoded therefore it needs to contain only Base64 characters
        token = parts[1];
        if (!Base64.isBase64(token)) {
            throw new IllegalArgumentException(
                    "Token is not a valid Base64 string; token:" + token);
        }
    }
}
