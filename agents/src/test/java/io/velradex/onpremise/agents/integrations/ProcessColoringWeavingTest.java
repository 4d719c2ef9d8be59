package io.velradex.onpremise.agents.integrations;

import io.velradex.dependencies.org.apache.commons.io.IOUtils;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.samples.SampleNettyRequest;
import io.velradex.onpremise.agents.java.agent.core.coloring.incoming.HttpObjectDecoderWrapper;
import io.velradex.onpremise.agents.testlistener.config.ConfigurationManager;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.testlistener.core.AgentManager;
import io.velradex.onpremise.agents.testlistener.core.AgentManagerFactory;
import io.velradex.onpremise.agents.testlistener.main.ProcessColoringWeaver;
import org.junit.Test;

import java.io.InputStream;
import java.lang.instrument.IllegalClassFormatException;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Process coloring as the agent weaves it: java.net.URL is woven, and a request that a woven Netty
 * decoder reads with the x-sl-testid header makes that id the test listener's current test.
 */
public class ProcessColoringWeavingTest {

    @Test
    public void anIncomingColorBecomesTheCurrentTest() throws Exception {
        ConfigurationManager configurationManager = new ConfigurationManager();
        TestListenerConfiguration configuration = configurationManager.getConfigurationData();
        configuration.getFeaturesData().setEnableHttpColoring(true);
        // Installed before any woven code runs, because the final assertion reads the current test
        // from this same AgentManager instance.
        AgentManager.setInstanceForTestsOnly(new AgentManagerFactory().createAgentManager(configurationManager));
        final ProcessColoringWeaver weaver = new ProcessColoringWeaver(configuration);

        try (InputStream url = Object.class.getResourceAsStream("/java/net/URL.class")) {
            // This only checks that java.net.URL was transformed. The woven bytes are never loaded
            // here.
            assertNotNull(weaver.transform(null, "java/net/URL", null, null, IOUtils.toByteArray(url)));
        }

        // Netty, the wrapper and the sample are defined child first, so the sample decodes with
        // this loader's woven Netty classes. The empty map turns off test-framework weaving.
        ClassLoader loader = new WeavingClassLoader(Collections.<String, MatchMethodVisitorCreator>emptyMap(), "io.netty.",
                HttpObjectDecoderWrapper.class.getName(), SampleNettyRequest.class.getName()) {
            @Override
            protected byte[] transform(String name, byte[] bytes) {
                try {
                    // The weaver takes slash-separated internal names, while the loader works with
                    // dotted binary names. Classes the weaver declines pass through unchanged.
                    return weaver.shouldWeave(name) ? weaver.transform(this, name.replace('.', '/'), null, null, bytes) : bytes;
                } catch (IllegalClassFormatException e) {
                    // The override cannot throw the checked exception, so it is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
        };
        // Called reflectively so the sample comes from the weaving loader; a direct call would use
        // the test's own unwoven Netty. The x-sl-testid value has the "executionId/testName" form.
        loader.loadClass(SampleNettyRequest.class.getName()).getMethod("receive", String.class)
                .invoke(null, "GET /prices HTTP/1.1\r\nHost: shop\r\nx-sl-testid: exec-1/com.shop.CartTest.sumsThePrices\r\n\r\n");

        assertEquals("exec-1/com.shop.CartTest.sumsThePrices", AgentManager.getInstance().getCurrentTestIdentifier());
    }
}
