/*
 * Updates or deletes integration-build components for the current build session. Component
 * arguments are parsed and validated first; invalid input is logged and yields false. Valid
 * components are wrapped in a ComponentsRequest and sent through a ComponentsServiceProxy, with
 * update or delete chosen by the exec mode. The proxy is created lazily from the token and server
 * unless one was set beforehand through the setter.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.components;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.buildscanner.execmode.BuildModeExecutor;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.Component;
import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentsInputHandler;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ComponentModeArguments;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class ComponentsModeExecutor extends BuildModeExecutor <ComponentModeArguments> {

    private static Logger LOG = LogFactory.getLogger(ComponentsModeExecutor.class);
    private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();;
    /**
     * This prefix is joined with the validation errors in handleInputValidationErrors.
     */
    private static final String INVALID_DEPS_INPUT_CANNOT_SCAN = "Cannot update/delete component due to invalid depencdencies input, ";
    /**
     * Left null until sendRequest needs it. A value set earlier is kept and used instead of
     * building the HTTP handler.
     */
    @Getter
    @Setter
    private  ComponentsServiceProxy componentServiceProxy;

    public ComponentsModeExecutor(ComponentModeArguments arguments) {
        super(arguments);
    }

    @Override
    protected boolean doExecute() {
        ComponentsInputHandler componentInputHandler = new ComponentsInputHandler(getArguments().getComponentArguments(), true);

        // Validation runs before any network call, so invalid input never reaches the server.
        ValidationResult validationResult = componentInputHandler.processAndValidate();
        if (!validationResult.isValid()) {
            return handleInputValidationErrors(validationResult);
        }

        boolean sendResult = sendRequest(componentInputHandler.getComponents());

        return handleSendResult(sendResult);
    }

    protected boolean sendRequest(List<Component> components) {
        // Stays false for any exec mode other than COMPONENT_UPDATE or COMPONENT_DELETE, because
        // the switch has no default branch. Such a mode is then reported as failed.
        boolean result = false;
        // The proxy is initialized before the switch because both branches use it.
        initComponentsServiceProxy();
        switch (getArguments().getExecMode()) {
            case COMPONENT_UPDATE:
                result = componentServiceProxy.updateComponents(getBuildSessionData().getBuildSessionId(), createComponentsRequest(components));
                break;
            case COMPONENT_DELETE:
                result = componentServiceProxy.deleteComponents(getBuildSessionData().getBuildSessionId(), createComponentsRequest(components));
                break;
        }

        return result;
    }

    private void initComponentsServiceProxy(){
        if(componentServiceProxy == null) {
            // Authenticates with the raw token from the arguments and targets the server taken
            // from the parsed token data, so tokenData must already be set.
            componentServiceProxy = new ComponentsServiceProxyHandler(getArguments().getToken(), getTokenData().getServer(), getArguments().getProxy());
        }
    }

    private ComponentsRequest createComponentsRequest(List<Component> components) {
        return new ComponentsRequest(AgentId.getAgentId(), components);
    }

    protected boolean handleInputValidationErrors(ValidationResult invalidResult) {
        // The same message goes to both the console status output and the log.
        String error = INVALID_DEPS_INPUT_CANNOT_SCAN + invalidResult.toStringErrors();
        CONSOLE_LOG.status(error);
        LOG.error(error);
        return false;
    }

    protected boolean handleSendResult(boolean sendResult) {
        // The boolean is returned unchanged. On failure the message is the exec mode's string form
        // followed by "failed".
        if (sendResult) {
            CONSOLE_LOG.info("{} was executed successfully", getArguments().getExecMode());
        } else {
            String error = String.format("%s failed" , getArguments().getExecMode());
            CONSOLE_LOG.error(error);
            LOG.error(error);
        }

        return sendResult;

    }
}
