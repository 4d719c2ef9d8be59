/*
 * Base for test execution modes: it holds the mode's typed arguments and, when executeMode runs,
 * first makes sure an ExecutionStateProxyHandler exists, built from the base arguments' token,
 * server and proxy, then hands control to the subclass's executeRequest, which can reach the
 * handler through getExecutionProxyHandler.
 */
package io.velradex.onpremise.agents.testlistener.cli.execmode;

import io.velradex.onpremise.agents.infra.serviceproxy.executionstate.ExecutionStateProxyHandler;
import io.velradex.onpremise.agents.testlistener.cli.args.AbstractTestExecutionArguments;

/**
 * Base mode for all test execution commands.
 */
public abstract class TestExecutionMode<T extends AbstractTestExecutionArguments> extends AbstractMode{

    private T modeArguments;
    private ExecutionStateProxyHandler executionProxyHandler = null;

    public TestExecutionMode(T modeArguments){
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
        // A handler injected through setExecutionProxyHandler before executeMode is kept; one is
        // built only when none is set, and repeated runs reuse it.
        if(this.executionProxyHandler == null){
            this.executionProxyHandler = new ExecutionStateProxyHandler(getBaseArguments().getToken(),
                    getBaseArguments().getServer(), getBaseArguments().getProxy());
        }
    }

    /**
     * Called after the handler is set up; its boolean is returned as the mode's result.
     */
    protected abstract boolean executeRequest();

    @Override
    protected String getServiceTag() {
        return "TST";
    }

    public T getModeArguments() {
        return modeArguments;
    }

    public void setModeArguments(T modeArguments) {
        this.modeArguments = modeArguments;
    }

    public ExecutionStateProxyHandler getExecutionProxyHandler() {
        return executionProxyHandler;
    }

    public void setExecutionProxyHandler(ExecutionStateProxyHandler executionProxyHandler) {
        this.executionProxyHandler = executionProxyHandler;
    }
}
