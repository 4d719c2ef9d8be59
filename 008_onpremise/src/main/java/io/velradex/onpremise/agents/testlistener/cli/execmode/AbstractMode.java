package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenError;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.testlistener.cli.args.BaseArguments;

/**
 * Base of one CLI command: each mode runs itself in execute(). The token is checked here, and the
 * server the modes talk to is the one the token carries.
 */
public abstract class AbstractMode {
    protected static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    private TokenData tokenData;

    public abstract BaseArguments getBaseArguments();

    protected abstract String getCommandName();

    public abstract void execute();

    /**
     * Prints each error of an invalid or missing token and throws, so the mode stops before any
     * request is made.
     */
    protected void validateToken() {
        tokenData = TokenParser.parseAndValidate(getBaseArguments().getToken());
        if (!tokenData.isValid()) {
            CONSOLE_LOG.error("Invalid token. The token contains the following errors:");
            // Every error is printed before the throw, so callers need not print them again.
            for (TokenError err : tokenData.getValidationErrors()) {
                CONSOLE_LOG.error(err.toString());
            }
            throw new InvalidTokenException("Failed to use the specified token.");
        }
    }

    /**
     * Null until validateToken runs; after a failed validation it still returns the invalid
     * result, because the field is set before the throw.
     */
    public TokenData getTokenData() {
        return tokenData;
    }
}
