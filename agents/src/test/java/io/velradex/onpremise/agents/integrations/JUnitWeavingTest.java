package io.velradex.onpremise.agents.integrations;

import io.velradex.onpremise.agents.integrations.core.JUnitVersionMonitor;
import io.velradex.onpremise.agents.integrations.infra.ClassProvider;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.infra.TestFrameworkIntegrationHelper;
import io.velradex.onpremise.agents.integrations.junit3.JUnit3MethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit3.JUnit3WeavingHelper;
import io.velradex.onpremise.agents.integrations.junit4.JUnit4MethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit4.JUnit4WeavingHelper;
import io.velradex.onpremise.agents.integrations.junit5.JUnit5MethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.junit5.JUnit5WeavingHelper;
import io.velradex.onpremise.agents.integrations.samples.SampleDisabledJUnit5;
import io.velradex.onpremise.agents.integrations.samples.SampleJUnit3;
import io.velradex.onpremise.agents.integrations.samples.SampleJUnit4;
import io.velradex.onpremise.agents.integrations.samples.SampleJUnit4Assumption;
import io.velradex.onpremise.agents.integrations.samples.SampleJUnit5;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.testlistener.config.InstrumentationSettings;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.core.ExcludedTestsDisctionary;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.instrumentation.RenamedMethodKey;
import io.velradex.onpremise.agents.tia.instrumentation.TestClassTransformer;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * JUnit 3, JUnit 4 and JUnit 5 run their own runner on the sample classes, with the framework classes woven
 * as the agent weaves them: each test's start and end, with its result, reach the dispatcher; a
 * JUnit 4 test excluded by TIA, its class transformed as the agent transforms test classes, is
 * reported skipped.
 */
public class JUnitWeavingTest {

    private final RecordingDispatcher dispatcher = new RecordingDispatcher();

    @Before
    public void resetVersion() {
        JUnitVersionMonitor.INSTANCE.resetStateForTestsOnly();
    }

    @Test
    public void junit3TestsAreReportedThroughTheWovenTestResult() throws Exception {
        Map<String, MatchMethodVisitorCreator> creators =
                Collections.<String, MatchMethodVisitorCreator>singletonMap("junit.framework.TestResult", new JUnit3MethodVisitorCreator());
        final ClassLoader loader = new WeavingClassLoader(creators, "junit.",
                JUnit3WeavingHelper.class.getPackage().getName() + ".", SampleJUnit3.class.getName());
        Class<?> helperClass = loader.loadClass(JUnit3WeavingHelper.class.getName());
        Object helper = helperClass.getMethod("getInstance").invoke(null);
        ((TestFrameworkIntegrationHelper) helper).setEventsDispatcher(dispatcher);
        helperClass.getMethod("setInstrumentedClassProvider", ClassProvider.class).invoke(helper, new ClassProvider() {
            @Override
            public Class<?> getClass(String className) {
                try {
                    return loader.loadClass(className);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        });

        Object suite = loader.loadClass("junit.framework.TestSuite").getConstructor(Class.class)
                .newInstance(loader.loadClass(SampleJUnit3.class.getName()));
        loader.loadClass("junit.textui.TestRunner").getMethod("run", loader.loadClass("junit.framework.Test")).invoke(null, suite);

        String test = SampleJUnit3.class.getName() + ".";
        assertEquals(Arrays.asList("end " + test + "testFails failed", "end " + test + "testPasses passed",
                "start " + test + "testFails Junit3", "start " + test + "testPasses Junit3"), dispatcher.sorted());
    }

    @Test
    public void junit4TestsAreReportedThroughTheWovenRunNotifier() throws Exception {
        runWithJUnit4(SampleJUnit4.class);

        String test = SampleJUnit4.class.getName() + ".";
        assertEquals(Arrays.asList("end " + test + "fails failed", "end " + test + "passes passed",
                "start " + test + "fails JUnit4", "start " + test + "passes JUnit4"), dispatcher.sorted());
    }

    @Test
    public void aJUnit4TestStoppedByAnAssumptionIsReportedSkippedOnce() throws Exception {
        runWithJUnit4(SampleJUnit4Assumption.class);

        String test = SampleJUnit4Assumption.class.getName() + ".";
        assertEquals(Arrays.asList("end " + test + "assumes skipped", "start " + test + "assumes JUnit4"), dispatcher.sorted());
    }

    private void runWithJUnit4(Class<?> sample) throws Exception {
        Map<String, MatchMethodVisitorCreator> creators =
                Collections.<String, MatchMethodVisitorCreator>singletonMap("org.junit.runner.notification.RunNotifier", new JUnit4MethodVisitorCreator());
        ClassLoader loader = new WeavingClassLoader(creators, "org.junit.", "junit.", "org.hamcrest.",
                JUnit4WeavingHelper.class.getPackage().getName() + ".", sample.getName());
        Object helper = loader.loadClass(JUnit4WeavingHelper.class.getName()).getMethod("getInstance").invoke(null);
        ((TestFrameworkIntegrationHelper) helper).setEventsDispatcher(dispatcher);

        loader.loadClass("org.junit.runner.JUnitCore").getMethod("runClasses", Class[].class)
                .invoke(null, (Object) new Class[]{loader.loadClass(sample.getName())});
    }

    @Test
    public void aJUnit4TestExcludedByTiaIsReportedSkipped() throws Exception {
        ExcludedTestsDisctionary excluded = new ExcludedTestsDisctionary();
        excluded.addTest(SampleJUnit4.class.getName() + ".fails", "JUnit4");
        final TIAManager tiaManager = new TIAManager(new TIAConfiguration());
        tiaManager.setExcludedTests(excluded);

        Map<String, MatchMethodVisitorCreator> creators =
                Collections.<String, MatchMethodVisitorCreator>singletonMap("org.junit.runner.notification.RunNotifier", new JUnit4MethodVisitorCreator());
        ClassLoader loader = new WeavingClassLoader(creators, "org.junit.", "junit.", "org.hamcrest.",
                JUnit4WeavingHelper.class.getPackage().getName() + ".", SampleJUnit4.class.getName()) {
            @Override
            protected byte[] transform(String name, byte[] bytes) {
                if (!name.equals(SampleJUnit4.class.getName())) {
                    return bytes;
                }
                ClassSignature classSig = ClassSignatureFactory.createCoverageSignature(new ByteArrayInputStream(bytes), false, false);
                TestClassTransformer transformer = new TestClassTransformer(tiaManager, name, bytes, classSig, false, dispatcher,
                        new HashMap<RenamedMethodKey, String>(), false, new InstrumentationSettings());
                transformer.transform();
                return transformer.getBytesAfterTransformation() != null ? transformer.getBytesAfterTransformation() : bytes;
            }
        };
        Object helper = loader.loadClass(JUnit4WeavingHelper.class.getName()).getMethod("getInstance").invoke(null);
        ((TestFrameworkIntegrationHelper) helper).setEventsDispatcher(dispatcher);

        loader.loadClass("org.junit.runner.JUnitCore").getMethod("runClasses", Class[].class)
                .invoke(null, (Object) new Class[]{loader.loadClass(SampleJUnit4.class.getName())});

        String test = SampleJUnit4.class.getName() + ".";
        assertEquals(Arrays.asList("end " + test + "fails skipped", "end " + test + "passes passed",
                "start " + test + "fails JUnit4", "start " + test + "passes JUnit4"), dispatcher.sorted());
    }

    @Test
    public void junit5TestsAreReportedThroughTheWovenExecutionListenerAdapter() throws Exception {
        runWithJUnit5(SampleJUnit5.class);

        String test = SampleJUnit5.class.getName() + ".";
        assertEquals(Arrays.asList("end " + test + "fails failed", "end " + test + "passes passed",
                "start " + test + "fails JUnit5", "start " + test + "passes JUnit5"), dispatcher.sorted());
    }

    @Test
    public void aDisabledJUnit5ClassReportsEachOfItsTestsSkipped() throws Exception {
        runWithJUnit5(SampleDisabledJUnit5.class);

        String test = SampleDisabledJUnit5.class.getName() + ".";
        assertEquals(Arrays.asList("end " + test + "first skipped", "end " + test + "second skipped",
                "start " + test + "first JUnit5", "start " + test + "second JUnit5"), dispatcher.sorted());
    }

    private void runWithJUnit5(Class<?> sample) throws Exception {
        Map<String, MatchMethodVisitorCreator> creators = Collections.<String, MatchMethodVisitorCreator>singletonMap(
                "org.junit.platform.launcher.core.ExecutionListenerAdapter", new JUnit5MethodVisitorCreator());
        ClassLoader loader = new WeavingClassLoader(creators, "org.junit.platform.", "org.junit.jupiter.", "org.opentest4j.",
                sample.getName());
        JUnit5WeavingHelper.getInstance().setEventsDispatcher(dispatcher);

        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class<?> selectorType = loader.loadClass("org.junit.platform.engine.DiscoverySelector");
            Object selectors = Array.newInstance(selectorType, 1);
            Array.set(selectors, 0, loader.loadClass("org.junit.platform.engine.discovery.DiscoverySelectors")
                    .getMethod("selectClass", Class.class).invoke(null, loader.loadClass(sample.getName())));
            Class<?> builderType = loader.loadClass("org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder");
            Object builder = builderType.getMethod("request").invoke(null);
            builderType.getMethod("selectors", selectors.getClass()).invoke(builder, selectors);
            Object request = builderType.getMethod("build").invoke(builder);

            Object launcher = loader.loadClass("org.junit.platform.launcher.core.LauncherFactory").getMethod("create").invoke(null);
            Class<?> listenerType = loader.loadClass("org.junit.platform.launcher.TestExecutionListener");
            loader.loadClass("org.junit.platform.launcher.Launcher")
                    .getMethod("execute", loader.loadClass("org.junit.platform.launcher.LauncherDiscoveryRequest"),
                            Array.newInstance(listenerType, 0).getClass())
                    .invoke(launcher, request, Array.newInstance(listenerType, 0));
        } finally {
            Thread.currentThread().setContextClassLoader(contextLoader);
        }
    }
}
