/*
 * Fetches the data of the lab named by sl.labId. getLabData reads the lab id inside the Try chain,
 * builds a v1 labs URL from it, wraps it in a GET request with no body, sends it with the retrying
 * client, and unwraps the lab data. A lab id without text, or a reply with no data, stops the
 * chain with an error.
 */
package io.velradex.onpremise.agents.ftv.proxies;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.ftv.env.AgentEnvironment;
import io.velradex.onpremise.agents.ftv.model.LabData;
import io.velradex.onpremise.agents.ftv.proxies.model.LabDataResponse;
import io.velradex.onpremise.agents.ftv.util.Assert;
import io.velradex.onpremise.agents.commons.utils.Try;
import io.velradex.onpremise.agents.infra.http.api.SLHttpRequest;
import io.velradex.onpremise.agents.infra.http.api.SLHttpResult;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.urlbuilder.UrlBuilder;

public class LabsServiceProxy extends FtvServiceProxy {
    private final static Logger LOG = LogFactory.getLogger(LabsServiceProxy.class);

    public LabsServiceProxy(AgentEnvironment agentEnv) {
        super(agentEnv);
    }

    @Override
    public String getTag() {
        return getClass().getName();
    }

    public Try<LabData> getLabData() {
        // The lab id is read inside the lambda, so the property is looked up only when the chain
        // runs.
        return Try.of(() -> buildRequestUrl(agentEnv.getProperty("sl.labId")))
                .map(this::prepareRequest)
                .map(this::sendGetRequest)
                .map(this::extractResultData);
    }

    String buildRequestUrl(String labId) {
        // The message is formatted before the check, even when the id is valid.
        Assert.hasText(labId, String.format("cannot create a request url from a non meaningful lab-id: %s", labId));
        return new UrlBuilder()
                .withHost(getServer())
                .withPath("v1", "agents", "labs", labId)
                .build();
    }


    SLHttpRequest<LabDataResponse> prepareRequest(String url) {
        Assert.hasText(url, String.format("cannot prepare an http request from url : %s", url));
        // A GET with no body. The response is parsed as LabDataResponse.
        return new SLHttpRequest<>(getTag(), url, LabDataResponse.class);
    }

    SLHttpResult<LabDataResponse> sendGetRequest(SLHttpRequest<LabDataResponse> request) {
        Assert.notNull(request, "attempt to execute null request");
        LOG.debug(String.format("sending request for lab-data - %s", request));
        return getHttpClient().sendGetRetry(request);
    }

    /**
     * The result, its response object and that object's data must all be present. Otherwise
     * LabsServiceProxyException is thrown after the raw result is logged.
     */
    LabData extractResultData(SLHttpResult<LabDataResponse> response) {
        if (response == null ||
                response.getResponseObject() == null ||
                response.getResponseObject().getData() == null) {
            LOG.error(String.format("failed to fetch lab-data - %s)", response));
            throw new LabsServiceProxyException("failed to fetch lab-data");
        }
        LOG.debug(String.format("lab-data received - %s", response));
        return response.getResponseObject().getData();
    }

}
