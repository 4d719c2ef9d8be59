/*
 * Turns a raw JWT string into token data and checks it for agent use. Parsing never throws. An
 * empty token, a wrong part count, a non-Base64 claims part and unreadable JSON all end in a data
 * object holding a single 'token is empty' error. Validation then adds errors only when the parse
 * step left none.
 */
package io.velradex.onpremise.agents.infra.token;

import io.velradex.dependencies.com.fasterxml.jackson.databind.ObjectMapper;
import io.velradex.dependencies.org.apache.commons.codec.binary.Base64;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

public final class TokenParser{

	public final static String ROLE_FIELD = "role";
	public final static String CUSTOMER_ID_FIELD = "customerId";
	public final static String SERVER_FIELD = "server";
	
	private final static int NUMBER_OF_JWT_TOKEN_PARTS = 3;
	private static final String SPLIT_BY = "\\.";

	public static TokenData parseAndValidate(String rawToken)
	{
		TokenData tokenData = parse(rawToken);
		validateData(tokenData);
		return tokenData;
	}

	public static TokenData parse(String rawToken)
	{
		try {
			if(StringUtils.isNullOrEmpty(rawToken)) {
				return createNullTokenData();
			}
			// The dot is escaped because split takes a regex; the result should be header, claims
			// and signature. parseParts throws unless there are exactly three parts and the middle
			// one is Base64.
			String[] parts = rawToken.split(SPLIT_BY);
			parseParts(rawToken, parts);
			// Only the claims part is handled
			rawToken = parts[1];
			byte[] bytes = Base64.decodeBase64(rawToken);
			String tokenAsJson = new String(bytes);

			ObjectMapper mapper = new ObjectMapper();
			TokenData tokenData = mapper.readValue(tokenAsJson, TokenData.class);
			if (tokenData != null) {
				return tokenData;
			}

		} catch (Exception ex) {

		}

		return createNullTokenData();
	}

	/**
	 * Works on the given instance and returns it, skipping all checks when errors are already
	 * present. Otherwise the role must equal 'agent', and both the customer id (which may be
	 * derived from the subject) and the server must be non-empty; each failure adds its own error.
	 */
	public static TokenData validateData(TokenData tokenData) {

		if (tokenData == null) {
			return createNullTokenData();
		}

		if (!tokenData.isValid()) {
			return tokenData;
		}

		String role = tokenData.getRole();
		if(StringUtils.isNullOrEmpty(role)) {
			tokenData.addError(new TokenError(ROLE_FIELD, "is empty"));
		}
		else if (!role.equals(TokenData.AgentRole)) {
			tokenData.addError(new TokenError(ROLE_FIELD, "Expected role: '" + TokenData.AgentRole +
					"'. Actual role: '" + tokenData.getRole() + "'"));
		}

		if(StringUtils.isNullOrEmpty(tokenData.getCustomerId())){
			tokenData.addError(new TokenError(CUSTOMER_ID_FIELD, "is empty"));
		}
		
		if(StringUtils.isNullOrEmpty(tokenData.getServer())){
			tokenData.addError(new TokenError(SERVER_FIELD, "is empty"));
		}

		return tokenData;
	}

	private static TokenData createNullTokenData() {
		TokenData tokenData = new TokenData();
		tokenData.addError(new TokenError("token is empty"));
		return tokenData;
	}

	private static void parseParts(String token, String[] parts) {
		if (parts.length != NUMBER_OF_JWT_TOKEN_PARTS)
			throw new IllegalArgumentException(
					String.format("Invalid token: contains %d parts instead of %d; token:%s", parts.length, NUMBER_OF_JWT_TOKEN_PARTS, token));

		token = parts[1];
		if (!Base64.isBase64(token))
			throw new IllegalArgumentException("Token is not a valid Base64 string; token:" + token);
	}


	private TokenParser() { }
}
