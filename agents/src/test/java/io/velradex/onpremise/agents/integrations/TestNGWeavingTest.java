/*
 * Runs TestNG on a sample class loaded through a weaving class loader, so the agent's test-class
 * transformer and listener weaving apply as they would under the agent. It then checks the reports
 * a recording dispatcher collected. AgentContext holds the TIA manager, which lists one sample
 * test as excluded, together with that dispatcher. The second test builds the annotation
 * transformer in an isolated loader that cannot see any test class, and checks that it still adds
 * the listener to the sample's Listeners annotation.
 */
package io.velradex.onpremise.agents.integrations;

import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.onpremise.agents.commons.instrument.annotations.UpsertClassAnnotation;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassSignatureFactory;
import io.velradex.onpremise.agents.integrations.infra.AgentContext;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.integrations.samples.SampleTestNG;
import io.velradex.onpremise.agents.integrations.testng.TestNGMethodVisitorCreator;
import io.velradex.onpremise.agents.testng.listeners.TestNGDefaultListener;
import io.velradex.onpremise.agents.testlistener.config.ConfigSysPropertiesReader;
import io.velradex.onpremise.agents.testlistener.config.InstrumentationSettings;
import io.velradex.onpremise.agents.testlistener.config.TestListenerConfiguration;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.core.ExcludedTestsDisctionary;
import io.velradex.onpremise.agents.tia.core.TIAManager;
import io.velradex.onpremise.agents.tia.instrumentation.RenamedMethodKey;
import io.velradex.onpremise.agents.tia.instrumentation.TestClassTransformer;
import org.junit.Test;
import org.testng.TestNG;
import org.testng.annotations.Listeners;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * TestNG runs the sample class, transformed as the agent transforms test classes so that it names
 * the agent's listener, whose constructor is woven as the agent weaves it: the listener gets its connector to the agent, reports each test's start and end with
 * its result, and skips the test excluded by TIA.
 */
public class TestNGWeavingTest {

    @Test
    public void testsAreReportedAndTheExcludedOneIsSkipped() throws Exception {
        // The recorder keeps each report as a string; sorted() makes the check independent of the
        // order in which TestNG runs the tests.
        final RecordingDispatcher dispatcher = new RecordingDispatcher();
        ExcludedTestsDisctionary excluded = new ExcludedTestsDisctionary();
        // The excluded test's key is the class name, a dot and the method name, with TestNG as its
        // framework.
        excluded.addTest(SampleTestNG.class.getName() + ".excluded", "TestNG");
        final TIAManager tiaManager = new TIAManager(new TIAConfiguration());
        tiaManager.setExcludedTests(excluded);
        // Sets the shared context the woven code reaches; it holds the same manager and dispatcher
        // that the transformer below receives.
        AgentContext.initialize(tiaManager, dispatcher);

        // Only the listener class is mapped to a method-visitor creator, so
        // TestNGMethodVisitorCreator weaves only that class.
        Map<String, MatchMethodVisitorCreator> creators = Collections.<String, MatchMethodVisitorCreator>singletonMap(
                TestNGDefaultListener.class.getName(), new TestNGMethodVisitorCreator());
        ClassLoader loader = new WeavingClassLoader(creators, TestNGDefaultListener.class.getPackage().getName() + ".",
                SampleTestNG.class.getName()) {
            @Override
            protected byte[] transform(String name, byte[] bytes) {
                if (!name.equals(SampleTestNG.class.getName())) {
                    return bytes;
                }
                // The transformer needs the signature built from the same bytes it rewrites.
                ClassSignature classSig = ClassSignatureFactory.createCoverageSignature(new ByteArrayInputStream(bytes), false, false);
                TestClassTransformer transformer = new TestClassTransformer(tiaManager, name, bytes, classSig, false, dispatcher,
                        new HashMap<RenamedMethodKey, String>(), false, new InstrumentationSettings());
                transformer.transform();
                return transformer.getBytesAfterTransformation();
            }
        };

        // false turns off TestNG's default listeners.
        TestNG testNG = new TestNG(false);
        // Loaded through the weaving loader, so TestNG runs the transformed sample rather than the
        // copy on the class path.
        testNG.setTestClasses(new Class[]{loader.loadClass(SampleTestNG.class.getName())});
        testNG.run();

        String test = SampleTestNG.class.getName() + ".";
        // Each of the three tests has one start with framework TestNG and one end with its result,
        // and the excluded test ends as skipped.
        assertEquals(Arrays.asList("end " + test + "excluded skipped", "end " + test + "fails failed",
                "end " + test + "passes passed", "start " + test + "excluded TestNG",
                "start " + test + "fails TestNG", "start " + test + "passes TestNG"), dispatcher.sorted());
    }

    @Test
    public void aClassWhoseFramesMergeTheCustomersTypesGetsTheListenerInTheBootstrapClassLoader() throws Exception {
        // the bootstrapper may put the core in the bootstrap class loader, which sees none of the tests' classes
        List<URL> classPath = new ArrayList<>();
        // Drops the test-classes folder and uses a null parent below, so the loader sees main and
        // dependency classes but not SampleTestNG.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.endsWith("test-classes")) {
                classPath.add(new File(entry).toURI().toURL());
            }
        }
        // This UpsertClassAnnotation is a separate class from the test's own copy, so it is
        // reached only by reflection.
        Class<?> upsert = new URLClassLoader(classPath.toArray(new URL[0]), null).loadClass(UpsertClassAnnotation.class.getName());
        // Asks for a transformer that adds TestNGDefaultListener's descriptor to the value array
        // of the sample's @Listeners.
        Object transformer = upsert.getMethod("createTransformerForAddingObjectToArray", String.class, String.class, String.class, String.class)
                .invoke(null, SampleTestNG.class.getName(), Type.getDescriptor(Listeners.class), "value", Type.getDescriptor(TestNGDefaultListener.class));
        TestListenerConfiguration configuration = new TestListenerConfiguration();
        ConfigSysPropertiesReader.read(configuration);
        // Reader and writer flags come from the configuration read from system properties.
        transformer.getClass().getMethod("setClassWriterFlag", int.class).invoke(transformer, configuration.getFeaturesData().getTestNgClassWriterFlag());
        transformer.getClass().getMethod("setClassReaderFlag", int.class).invoke(transformer, configuration.getFeaturesData().getTestNgClassReaderFlag());
        byte[] bytes = Files.readAllBytes(Paths.get(SampleTestNG.class.getResource("SampleTestNG.class").toURI()));
        // The cast to Object makes reflection pass the array as the one argument rather than
        // spread it as varargs.
        final byte[] transformed = (byte[]) transformer.getClass().getMethod("transform", byte[].class).invoke(transformer, (Object) bytes);

        // Defined in a child of the test's loader under the same name, so the woven bytes are the
        // ones used.
        Class<?> sample = new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass(SampleTestNG.class.getName(), transformed, 0, transformed.length);
            }
        }.define();
        // Creating an instance links and initializes the class, so bytecode the verifier rejects
        // fails the test here.
        sample.newInstance();
        // The annotation must now list TestNGDefaultListener and nothing else.
        assertArrayEquals(new Class[]{TestNGDefaultListener.class}, sample.getAnnotation(Listeners.class).value());
    }
}
