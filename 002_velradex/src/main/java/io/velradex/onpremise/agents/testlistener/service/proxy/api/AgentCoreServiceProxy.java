/*
 * Base for agent service proxies: it passes the token, server and proxy from the configuration to
 * the HTTP proxy base, and keeps the configuration and errors manager for subclasses, which read
 * them through the Lombok-generated getters.
 */
package io.velradex.onpremise.agents.testlistener.service.proxy.api;

import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.http.api.SLServiceProxy;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationData;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class AgentCoreServiceProxy extends SLServiceProxy {


    private ConfigurationData configurationData;

    private ErrorsManager errorsManager;


    /**
     * Request compression follows the features setting in the configuration, so both the
     * configuration and its features data must be non-null.
     */
    public AgentCoreServiceProxy(ConfigurationData configurationData, ErrorsManager errorsManager) {
        super(configurationData.getToken(), configurationData.getServer(), configurationData.getProxy()
                , configurationData.getFeaturesData().getCompressRequests());
        this.configurationData = configurationData;
        this.errorsManager = errorsManager;
    }


    /**
     * Works like the other constructor, but the caller chooses compression; the configuration
     * proxy passes false.
     */
    public AgentCoreServiceProxy(ConfigurationData configurationData, ErrorsManager errorsManager, boolean compressRequests) {
        super(configurationData.getToken(), configurationData.getServer(), configurationData.getProxy(), compressRequests);
        this.configurationData = configurationData;
        this.errorsManager = errorsManager;
    }


}
