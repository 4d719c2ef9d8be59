package io.velradex.onpremise.agents.integrations;

import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.integrations.infra.AgentContext;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.samples.SampleTestNG;
import io.velradex.onpremise.agents.integrations.testng.TestNGMethodVisitorCreator;
import io.velradex.onpremise.agents.testng.listeners.TestNGDefaultListener;
import io.velradex.onpremise.agents.testlistener.config.InstrumentationSettings;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.core.ExcludedTestsDisctionary;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.instrumentation.RenamedMethodKey;
import io.velradex.onpremise.agents.tia.instrumentation.TestClassTransformer;
import org.junit.Test;
import org.testng.TestNG;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * TestNG runs the sample class, transformed as the agent transforms test classes so that it names
 * the agent's listener, whose constructor is woven as the agent weaves it: the listener gets its connector to the agent, reports each test's start and end with
 * its result, and skips the test excluded by TIA.
 */
public class TestNGWeavingTest {

    @Test
    public void testsAreReportedAndTheExcludedOneIsSkipped() throws Exception {
        final RecordingDispatcher dispatcher = new RecordingDispatcher();
        ExcludedTestsDisctionary excluded = new ExcludedTestsDisctionary();
        // The key is the class name, ".", then the method name, so it matches the sample's
        // excluded() method under the TestNG framework.
        excluded.addTest(SampleTestNG.class.getName() + ".excluded", "TestNG");
        final TIAManager tiaManager = new TIAManager(new TIAConfiguration());
        tiaManager.setExcludedTests(excluded);
        // Must be in place before TestNG runs, because the recorded events and the skip come from
        // this TIA manager and dispatcher.
        AgentContext.initialize(tiaManager, dispatcher);

        // Only the listener class is woven with method visitors. The key is its dotted binary
        // name, as WeavingClassLoader.define looks it up.
        Map<String, MatchMethodVisitorCreator> creators = Collections.<String, MatchMethodVisitorCreator>singletonMap(
                TestNGDefaultListener.class.getName(), new TestNGMethodVisitorCreator());
        // The listener package and the sample are defined by this loader, so both are transformed
        // here rather than taken from the parent.
        ClassLoader loader = new WeavingClassLoader(creators, TestNGDefaultListener.class.getPackage().getName() + ".",
                SampleTestNG.class.getName()) {
            @Override
            protected byte[] transform(String name, byte[] bytes) {
                // Only the sample goes through TestClassTransformer. Listener classes are woven
                // afterwards in define from the creators map.
                if (!name.equals(SampleTestNG.class.getName())) {
                    return bytes;
                }
                ClassSignature classSig = ClassSignatureFactory.createCoverageSignature(new ByteArrayInputStream(bytes), false, false);
                TestClassTransformer transformer = new TestClassTransformer(tiaManager, name, bytes, classSig, false, dispatcher,
                        new HashMap<RenamedMethodKey, String>(), false, new InstrumentationSettings());
                transformer.transform();
                return transformer.getBytesAfterTransformation();
            }
        };

        TestNG testNG = new TestNG(false);
        // The class object comes from the loader, not SampleTestNG.class, so TestNG runs the
        // transformed bytes.
        testNG.setTestClasses(new Class[]{loader.loadClass(SampleTestNG.class.getName())});
        testNG.run();

        String test = SampleTestNG.class.getName() + ".";
        // The excluded test still gets a start line and ends as skipped. Every start line names
        // TestNG as the framework.
        assertEquals(Arrays.asList("end " + test + "excluded skipped", "end " + test + "fails failed",
                "end " + test + "passes passed", "start " + test + "excluded TestNG",
                "start " + test + "fails TestNG", "start " + test + "passes TestNG"), dispatcher.sorted());
    }
}
