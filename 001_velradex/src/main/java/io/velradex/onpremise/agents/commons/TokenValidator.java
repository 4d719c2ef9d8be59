package io.velradex.onpremise.agents.commons;

import io.velradex.onpremise.agents.commons.entities.TokenData;
import io.velradex.onpremise.agents.commons.entities.ValidationError;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks an agent token's claims: the role must be 'agent', and the customer id and server must be
 * set.
 */
public class TokenValidator {
    public static final String AGENT_ROLE = "agent";

    private final StringUtils stringUtils;

    public TokenValidator(StringUtils stringUtils) {
        this.stringUtils = stringUtils;
    }

    public List<ValidationError> validate(TokenData tokenData) {
        List<ValidationError> errors = new ArrayList<>();
        if (stringUtils.isNullOrEmpty(tokenData.getRole())) {
            errors.add(new ValidationError("role", "is empty"));
        } else if (!AGENT_ROLE.equals(tokenData.getRole())) {
            errors.add(new ValidationError("role", "Expected role: '" + AGENT_ROLE + "'. Actual role: '" + tokenData.getRole() + "'"));
        }
        if (stringUtils.isNullOrEmpty(tokenData.getCustomerId())) {
            errors.add(new ValidationError("customerId", "is empty"));
        }
        if (stringUtils.isNullOrEmpty(tokenData.getServer())) {
            errors.add(new ValidationError("server", "is empty"));
        }
        return errors;
    }
}
