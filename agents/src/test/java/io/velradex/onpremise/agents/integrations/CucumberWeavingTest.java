package io.velradex.onpremise.agents.integrations;

import io.velradex.onpremise.agents.integrations.cucumber.CucumberVisitorCreator;
import io.velradex.onpremise.agents.integrations.cucumber.CucumberWeavingHelper;
import io.velradex.onpremise.agents.integrations.cucumber.TestIdBuilders;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.samples.SampleCucumberSteps;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.core.CucumberMonitor;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import org.junit.After;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * Cucumber 6 runs a feature with its own command line runner, its event and filter classes woven
 * as the agent weaves them: the scenario's start and end reach the dispatcher under its name.
 */
public class CucumberWeavingTest {

    @After
    public void cucumberIsNoLongerRunning() {
        CucumberMonitor.INSTANCE.resetStateForTestsOnly();
    }

    @Test
    public void aScenarioIsReportedByItsName() throws Exception {
        RecordingDispatcher dispatcher = new RecordingDispatcher();
        CucumberWeavingHelper.getInstance().setEventsDispatcher(dispatcher);
        CucumberWeavingHelper.setTiaManagerForTestsOnly(new TIAManager(new TIAConfiguration()));

        CucumberVisitorCreator creator = new CucumberVisitorCreator();
        Map<String, MatchMethodVisitorCreator> creators = new HashMap<>();
        for (String internalName : CucumberVisitorCreator.CUCUMBER_INSTRUMENT_MAPPING.getInstrumentedClassNames()) {
            creators.put(internalName.replace('/', '.'), creator);
        }
        ClassLoader loader = new WeavingClassLoader(creators, "io.cucumber.", SampleCucumberSteps.class.getName());

        String[] args = {"--glue", SampleCucumberSteps.class.getPackage().getName(), "--plugin", "progress",
                "classpath:io/velradex/onpremise/agents/integrations/samples/cart.feature"};
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        Object exitStatus;
        try {
            exitStatus = loader.loadClass("io.cucumber.core.cli.Main")
                    .getMethod("run", String[].class, ClassLoader.class).invoke(null, args, loader);
        } finally {
            Thread.currentThread().setContextClassLoader(contextLoader);
        }

        assertEquals((byte) 0, exitStatus);
        assertEquals(Arrays.asList("end cart.Empty cart holds nothing:3 passed", "start cart.Empty cart holds nothing:3 Cucumber"),
                dispatcher.sorted());
    }

    @Test
    public void aFeatureInAFolderWhoseNameHoldsTheExtensionIsNamedByItsFile() {
        assertEquals("cart.Empty cart holds nothing:3", new TestIdBuilders.TestIdBuilder()
                .createTestId("classpath:com/shop/checkout.features/cart.feature", "Empty cart holds nothing", 3));
    }
}
