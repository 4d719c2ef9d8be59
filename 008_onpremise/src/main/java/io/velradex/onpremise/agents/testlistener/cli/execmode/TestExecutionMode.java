/*
 * Shared base for the start and end test execution modes, holding the typed arguments and an
 * execution-state proxy handler. executeMode creates the handler if none is set and then calls the
 * subclass's executeRequest, which relies on that handler.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;
import lombok.Getter;
import lombok.Setter;

/**
 * Lombok generates getters and setters for both fields. Setting a handler before executeMode makes
 * the lazy creation below skip, so the preset handler is used.
 */
@Getter
@Setter
public abstract class TestExecutionMode<T extends AbstractTestExecutionArguments> extends AbstractExecutionMode {

    private T modeArguments;
    private ExecutionStateProxyHandler executionProxyHandler = null;

    public TestExecutionMode(T modeArguments) {
        this.modeArguments = modeArguments;
    }

    @Override
    public AbstractTestExecutionArguments getArguments() {
        return getModeArguments();
    }

    @Override
    public boolean executeMode() throws Exception {
        initExecutionProxyHandler();

        return executeRequest();
    }

    protected void initExecutionProxyHandler() {
        // Built from the token, the server in the token data and the proxy argument. It therefore
        // needs the token already resolved, which execute's configuration step does before
        // executeMode runs.
        if (executionProxyHandler == null) {
            this.executionProxyHandler = new ExecutionStateProxyHandler(
                    getBaseArguments().getToken(),
                    getTokenData().getServer(),
                    getBaseArguments().getProxy());
        }
    }

    protected abstract boolean executeRequest();

    @Override
    protected String getServiceTag() {
        return "TST";
    }

}
