/*
 * Reads the token from a direct value or a token file, validates it, and on success stores the
 * parsed data, the token and its originally resolved form in the shared execution data. An invalid
 * token sets a failure that lists the parser's validation errors.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenError;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

import java.util.List;

public class InitTokenProc extends PluginGoalProc {
	public InitTokenProc(PluginGoal goal) {
		super(goal);
	}

	@Override
	public String getName() {
		return "InitToken";
	}

	@Override
	public void execute() {
	    // Both values come from the same two inputs; the one from resolve is kept as the original,
	    // and the one from resolveToken is the token that gets validated and used.
	    String originalToken = ArgumentFileReader.resolve(getGeneralParams().getToken(), getGeneralParams().getTokenFile());
	    String tempToken = ArgumentFileReader.resolveToken(getGeneralParams().getToken(), getGeneralParams().getTokenFile());

		// A null or empty token fails early, so the proxy setting below is not copied in that
		// case.
		if (StringUtils.isNullOrEmpty(tempToken)) {
			setFailure("Token is not provided.");
			return;
		}

        TokenData tokenData = TokenParser.parseAndValidate(tempToken);
        if (tokenData.isValid()) {
			getExecData().setTokenData(tokenData);
			getExecData().setOriginalToken(originalToken);
            getExecData().setToken(tempToken);
            setSuccess();
        } else {
       		setFailure(toStringTokenErrors(tokenData));
        }
        // Runs after both the valid and the invalid branch, so the proxy is copied whenever a
        // token was given.
        getExecData().setProxyConfig(getGoal().getParams().getGeneralParams().getProxy());
    }

    /**
     * With two errors A and B this gives "Invalid token. Errors: A B " with a trailing space; with
     * an empty list it gives just "Invalid token".
     */
    private String toStringTokenErrors(TokenData tokenData) {
        List<TokenError> validationErrors = tokenData.getValidationErrors();
        StringBuilder buf = new StringBuilder();
        if (validationErrors.size() > 0) {
            buf.append("Invalid token. Errors: ");
            for (TokenError err : validationErrors) {
                buf.append(err.toString()).append(" ");
            }
        } else {
            buf.append("Invalid token");
        }
        return buf.toString();
    }

}
