/*
 * Turns a parsed arguments object into the mode that runs it, choosing the mode by the object's
 * runtime type. The upload-reports, start, end and external-report modes each get their own tagged
 * logger, a BuildSessionIdProxy, and one HTTP client built around a fresh multipart builder.
 * Install mode gets only the message helper. Any other input falls through to NullMode.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.execute;

import io.velradex.dependencies.org.apache.http.entity.mime.MultipartEntityBuilder;
import io.velradex.onpremise.agents.commons.NullUserMessageHelper;
import io.velradex.onpremise.agents.commons.UserMessageHelper;
import io.velradex.onpremise.agents.commons.io.ArgumentFileResolver;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.commons.proxies.BuildSessionIdProxy;
import io.velradex.onpremise.agents.commons.services.ApacheHttpClient;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.EndTestsExecutionArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.ExternalReportArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.InstallArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.StartTestsExecutionArguments;
import io.velradex.onpremise.agents.java.agent.core.executions.entities.UploadReportsArguments;

public class ModeFactory {
    /**
     * Passed to every mode this factory builds except NullMode, which gets its own
     * NullUserMessageHelper instead.
     */
    private UserMessageHelper userMessageHelper;

    public ModeFactory(UserMessageHelper userMessageHelper) {
        this.userMessageHelper = userMessageHelper;
    }

    /**
     * Builds new collaborators on every call, so two modes created by one factory never share an
     * HTTP client or multipart builder. A null argument fails every instanceof test and so yields
     * NullMode.
     */
    public AbstractMode create(Object arguments) {
        ArgumentFileResolver argumentFileResolver = new ArgumentFileResolver();
        MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
        // The client is handed this builder, and each proxy below gets the same client, so a mode
        // and its proxy send their requests through one client instance.
        ApacheHttpClient client = new ApacheHttpClient(multipartEntityBuilder);
        if (arguments instanceof UploadReportsArguments) {
            ILogger log = LogFactory.INSTANCE.getLogger("[Upload Reports]");
            BuildSessionIdProxy buildSessionIdProxy = new BuildSessionIdProxy(client, userMessageHelper, log);
            return new UploadReportsMode((UploadReportsArguments) arguments, buildSessionIdProxy, userMessageHelper, argumentFileResolver, client, log);
        } else if (arguments instanceof StartTestsExecutionArguments) {
            ILogger log = LogFactory.INSTANCE.getLogger("[Start Tests Execution]");
            BuildSessionIdProxy buildSessionIdProxy = new BuildSessionIdProxy(client, userMessageHelper, log);
            return new StartTestsExecutionMode((StartTestsExecutionArguments) arguments, buildSessionIdProxy, userMessageHelper, argumentFileResolver, client, log);
        } else if (arguments instanceof EndTestsExecutionArguments) {
            ILogger log = LogFactory.INSTANCE.getLogger("[End Tests Execution]");
            BuildSessionIdProxy buildSessionIdProxy = new BuildSessionIdProxy(client, userMessageHelper, log);
            return new EndTestsExecutionMode((EndTestsExecutionArguments) arguments, buildSessionIdProxy, userMessageHelper, argumentFileResolver, client, log);
        } else if (arguments instanceof ExternalReportArguments) {
            ILogger log = LogFactory.INSTANCE.getLogger("[External Report Execution]");
            BuildSessionIdProxy buildSessionIdProxy = new BuildSessionIdProxy(client, userMessageHelper, log);
            return new ExternalReportMode((ExternalReportArguments) arguments, buildSessionIdProxy, userMessageHelper, argumentFileResolver, client, log);
        } else if (arguments instanceof InstallArguments) {
            // Install mode is built from the arguments and the message helper alone, without the
            // client, resolver or proxy.
            return new InstallMode((InstallArguments) arguments, userMessageHelper);
        } else {
            // The factory's helper is not passed on here; the fallback mode reports through a
            // NullUserMessageHelper.
            return new NullMode(new NullUserMessageHelper());
        }
    }

}
