package io.velradex.onpremise.agents.buildscanner.execmode;

import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.commons.defaultfiles.DefaultFileResolver;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.token.TokenData;
import io.velradex.onpremise.agents.infra.token.TokenParser;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Holds the parsed token and the mode arguments shared by every execution mode; subclasses supply
 * execute().
 */
@Data
@NoArgsConstructor
public abstract class ModeExecutor<T extends ExecModeArguments> {

    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger(); 

    private TokenData tokenData;

    private T arguments;

    protected ModeExecutor(T arguments) {
        this.arguments = arguments;
    }

    /**
     * Search for token, if missing use defaults and extract information.
     * 1. if token or token file was given, use these. 
     * 2. else if token was given through system property use it.
     * 3. else try to use default token file name if not provided
     *
     */
    public TokenData searchAndExtractTokenData(ExecModeArguments args) {
        // 1. if missing use defaults.
        if (StringUtils.isNullOrEmpty(args.getToken()) && StringUtils.isNullOrEmpty(args.getTokenFile())) {
            // Only reached when neither a token nor a token file was given; a system-property
            // token set here takes precedence over the default file at the resolve step below.
            trySetDefaultToken(args);
        }

        // 2. get token or from file.
        String rawToken = ArgumentFileReader.resolve(args.getToken(), args.getTokenFile());

        // 3. if token was read from a file, set it in args
        if (StringUtils.isNullOrEmpty(args.getToken())) {
            // The token is written back only when args had none, so a token given directly is
            // never replaced by the resolved one.
            args.setToken(rawToken);
        }

        // 4. parse token and get relevant information from it
        tokenData = TokenParser.parseAndValidate(rawToken);

        // 5. print token errors (if any found)
        if(!tokenData.isValid()) {
            // Invalid token data is still returned after logging; callers decide whether to stop.
            printTokenErrors(tokenData);
        }

        return tokenData;
    }

    /**
     * May set both the token and the default token file; the file is filled in only when none was
     * given, so an explicit file path is kept.
     */
    public void trySetDefaultToken(ExecModeArguments args) {
        // use token from system property
        if(!StringUtils.isNullOrEmpty(System.getProperty("sl.token"))) {
            // The property is read twice; both reads must agree, and an empty value leaves the
            // token untouched.
            args.setToken(System.getProperty("sl.token"));
            CONSOLE_LOG.info("Using token from system property");
        }

        if (StringUtils.isNullOrEmpty(args.getTokenFile())) {
            String defaultTokenFile = new DefaultFileResolver().resolveToken(null);
            args.setTokenFile(defaultTokenFile);
        }
    }

    public void printTokenErrors(TokenData tokenData) {
        CONSOLE_LOG.error("Invalid token: {}", tokenData.toStringErrors());
    }

    /**
     * Some modes may not need to have a token.
     */
    public boolean isTokenRelevant() {
        // Subclasses that run without a token override this to return false.
        return true;
    }

    /**
     * Execute the required mode.
     * @return true if execution was ok, false otherwise.
     */
    public abstract boolean execute();

}
