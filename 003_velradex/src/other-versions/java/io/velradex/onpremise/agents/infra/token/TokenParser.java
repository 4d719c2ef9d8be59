/*
 * Turns a dot-separated three-part token into TokenData by Base64-decoding its middle part and
 * reading the resulting JSON with Jackson, then can check the role, customer id and server fields.
 * parse catches every Exception and does not return null: a blank token, a wrong part count, a
 * non-Base64 middle part or a JSON failure each come back as a TokenData carrying one TokenError.
 * validateData only appends field errors to the object it is given, so parseAndValidate returns
 * the same instance parse produced.
 */
package io.velradex.onpremise.agents.infra.token;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

import org.apache.commons.codec.binary.Base64;

public final class TokenParser {

    /**
     * Field names attached to the TokenErrors that validateData adds.
     */
    public static final String ROLE_FIELD = "role";
    public static final String CUSTOMER_ID_FIELD = "customerId";
    public static final String SERVER_FIELD = "server";

    private static final int NUMBER_OF_JWT_TOKEN_PARTS = 3;

    /**
     * Regex for a literal dot; String.split drops trailing empty strings, so "a.b." yields two
     * parts and is rejected.
     */
    private static final String SPLIT_BY = "\\.";

    public static TokenData parseAndValidate(String rawToken){
        TokenData result = parse(rawToken);

        validateData(result);

        return result;
    }

    public static TokenData parse(String rawToken){
        try
        {
            if (StringUtils.isNullOrEmpty(rawToken))
                return createNullTokenData(null);

            String[] parts = rawToken.split(SPLIT_BY);

            // Throws on a bad shape; the catch below turns that exception's message into the token
            // error.
            parseParts(rawToken, parts);

            rawToken = parts[1];

            byte [] bytes = Base64.decodeBase64(rawToken);

            // Decodes with the platform default charset.
            String tokenAsJson = new String(bytes);

            ObjectMapper mapper = new ObjectMapper();

            TokenData tokenData = mapper.readValue(tokenAsJson, TokenData.class);

            if (tokenData != null)
                return tokenData;
        }
        catch (Exception e)
        {
            return createNullTokenData(e.getMessage());
        }

        return createNullTokenData(null);
    }


    public static TokenData validateData(TokenData tokenData)
    {
        if (tokenData == null)
            return createNullTokenData(null);

        // Tokens that already carry errors, such as parse failures, skip the field checks.
        if (! tokenData.isValid())
            return tokenData;

        // Validate role
        final String role = tokenData.getRole();
        // The three checks run independently and each adds its own error; the role must be exactly
        // "agent", case-sensitive.
        if (StringUtils.isNullOrEmpty(role))
        {
            tokenData.addError(new TokenError(TokenParser.ROLE_FIELD, "is empty"));
        }
        else if (! role.equals("agent"))
        {
            tokenData.addError(new TokenError(TokenParser.ROLE_FIELD, "Expected role: 'agent'. Actual role: '" + tokenData.getRole() + "'"));
        }

        // validate customer Id
        if (StringUtils.isNullOrEmpty(tokenData.getCustomerId()))
        {
            tokenData.addError(new TokenError(TokenParser.CUSTOMER_ID_FIELD, "is empty"));
        }

        // validate server
        if (StringUtils.isNullOrEmpty(tokenData.getServer()))
        {
            tokenData.addError(new TokenError(TokenParser.SERVER_FIELD, "is empty"));
        }


        return tokenData;
    }

    private static TokenData createNullTokenData(String error)
    {
        TokenData tokenData = new TokenData();
        TokenError tokenError = new TokenError((error != null) ? error : "token is empty");
        tokenData.addError(tokenError);

        return tokenData;
    }

    private static void parseParts(String token, String[] parts)
    {
        // Example: "h.p" splits into 2 parts, giving the message "contains 2 parts instead of 3".
        if (parts.length != NUMBER_OF_JWT_TOKEN_PARTS)
            throw new IllegalArgumentException(String.format("Invalid token: contains %d parts instead of %d; token:%s", parts.length, NUMBER_OF_JWT_TOKEN_PARTS, token));

        token = parts[1];

        if (! Base64.isBase64(token))
            throw new IllegalArgumentException("Token is not a valid Base64 string; token:" + token);
    }

    /**
     * Only the static methods are used; the class cannot be instantiated.
     */
    private TokenParser()
    {
    }
}
