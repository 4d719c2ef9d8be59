/*
 * Tests ExcludedTestsDisctionary, TestNGTia, TestNGDisabledTestsDetector and TIAManager's handling
 * of the recommendations answer, each with objects built inside the test. The last test replaces
 * the tests-management proxy, so initExcludedTests reads a prepared result and sets the selection
 * status without a network call.
 */
package io.velradex.onpremise.agents.tia.core;

import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.commons.instrument.types.MethodSignature;
import io.velradex.onpremise.agents.integrations.testng.TestNGTia;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetExcludedTestsRequest;
import io.velradex.onpremise.agents.testsmngservice.proxy.GetTestsRecommendationsResult;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsMngmtServiceHandler;
import io.velradex.onpremise.agents.testsmngservice.proxy.TestsRecommendationsResponse;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Which tests are excluded, from the server's answer to the framework's question. */
public class TestExclusionRulesTest {

    @Test
    public void excludedTestsAreKeptByClassAndMethod() {
        ExcludedTestsDisctionary excluded = new ExcludedTestsDisctionary();
        assertFalse("nothing is excluded before the dictionary is filled", excluded.isExcluded("a.B", "c"));

        // The full name is split into class and method, and the "[1]" of a data-driven name is
        // dropped, so adds is stored under com.shop.CartTest.
        excluded.addTest("com.shop.CartTest.adds[1]", "JUnit4");
        // A part that is not a method name is not stored; getClassMethods below holds adds alone.
        excluded.addTest("com.shop.CartTest.not-a-method", "JUnit4");
        // With a null framework the entry is not stored either, so removes is not excluded.
        excluded.addTest("com.shop.CartTest.removes", null);
        // A name with no dot has no class and is stored under NO_CLASS_TEST.
        excluded.addTest("standalone", "TestNG");

        assertTrue("a data driven JUnit test is excluded by its method", excluded.isExcluded("com.shop.CartTest", "adds"));
        assertFalse(excluded.isExcluded("com.shop.CartTest", "removes"));
        assertEquals(Collections.singleton("adds"), excluded.getClassMethods("com.shop.CartTest"));
        assertTrue("a test without a class is kept as such", excluded.isExcluded(ExcludedTestsDisctionary.NO_CLASS_TEST, "standalone"));
        // For Cucumber the part before the dot is the feature, and the rest, spaces and ":7"
        // included, is the scenario id.
        excluded.addTest("cart.Added item is counted:7", "Cucumber");
        assertTrue("a Cucumber scenario is kept by feature and scenario id", excluded.isExcluded("cart", "Added item is counted:7"));
    }

    @Test
    public void excludedTestsAreKeptInTheBootstrapClassLoader() throws Exception {
        // the bootstrapper may put the core in the bootstrap class loader, which sees java.base's classes alone
        List<URL> classPath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.add(new File(entry).toURI().toURL());
        }
        // A null parent makes the new loader delegate only to the bootstrap loader, so the class
        // is loaded again from the class path as a separate Class. Reflection drives it because
        // the test's own compiled type does not match it.
        Class<?> dictionary = new URLClassLoader(classPath.toArray(new URL[0]), null).loadClass(ExcludedTestsDisctionary.class.getName());
        Object excluded = dictionary.newInstance();
        dictionary.getMethod("addTest", String.class, String.class).invoke(excluded, "com.shop.CartTest.adds", "JUnit4");
        // invoke boxes the boolean result, so it is compared with true as an object.
        assertEquals(true, dictionary.getMethod("isExcluded", String.class, String.class).invoke(excluded, "com.shop.CartTest", "adds"));
    }

    @Test
    public void aTestNGTestIsSkippedOnlyWithEveryTestThatDependsOnIt() {
        ExcludedTestsDisctionary excluded = new ExcludedTestsDisctionary();
        excluded.addTest("a.B.first", "TestNG");
        excluded.addTest("a.B.second", "TestNG");
        TIAManager tiaManager = new TIAManager(new TIAConfiguration());
        tiaManager.setExcludedTests(excluded);
        TestNGTia tia = new TestNGTia(tiaManager);

        // shouldExclude is true only when the test and every listed dependent are excluded. With
        // second as the dependent both are; adding third, which is not excluded, keeps first
        // running.
        assertTrue(tia.shouldExclude("a.B", "first", Arrays.asList("a.B.second")));
        assertFalse(tia.shouldExclude("a.B", "first", Arrays.asList("a.B.second", "a.B.third")));
        // third is not excluded itself, so even with no dependents it still runs.
        assertFalse(tia.shouldExclude("a.B", "third", Collections.<String>emptyList()));
        // isTestExcluded takes the full dotted name, not a class and method pair.
        assertTrue(tia.isTestExcluded("a.B.second"));
    }

    @Test
    public void aTestNGSubclassKeepsItsDisabledTestsAfterItsPlainRootWasDropped() {
        TestNGDisabledTestsDetector detector = new TestNGDisabledTestsDetector(true);
        // The base class is discovered first and has no test methods. The subclass discovered next
        // must still yield its disabled test.
        detector.discoverLoadedClass(new ClassSignature(Opcodes.ACC_PUBLIC, "com/shop/BaseTest", "java/lang/Object", new String[0]));

        ClassSignature cartTest = new ClassSignature(Opcodes.ACC_PUBLIC, "com/shop/CartTest", "com/shop/BaseTest", new String[0]);
        MethodSignature adds = new MethodSignature("com/shop/CartTest", "adds", "()V", Opcodes.ACC_PUBLIC, "adds", "adds", 0);
        AnnotationInfo disabled = new AnnotationInfo("Lorg/testng/annotations/Test;");
        // Raw annotation values form a flat list of name and value pairs; enabled set to false
        // marks the test as disabled.
        disabled.setRawValues(Arrays.<Object>asList("enabled", false));
        adds.getAnnotations().add(disabled);
        cartTest.addMethod(adds);
        detector.discoverLoadedClass(cartTest);

        // The result is keyed by the dotted class name, built from the slash form
        // com/shop/CartTest.
        assertEquals(Collections.singletonMap("com.shop.CartTest", Collections.singleton("adds")), detector.getDisabledTests());
    }

    @Test
    public void theServersAnswerSetsTheSelectionStatus() {
        assertEquals(TestSelectionStatus.recommendedTests, statusFor(200, true, TestsRecommendationsResponse.RecommendationSetStatus.ready));
        assertEquals(TestSelectionStatus.recommendationsTimeout, statusFor(200, true, TestsRecommendationsResponse.RecommendationSetStatus.noHistory));
        assertEquals(TestSelectionStatus.disabled, statusFor(200, false, TestsRecommendationsResponse.RecommendationSetStatus.ready));
        assertEquals(TestSelectionStatus.error, statusFor(500, true, TestsRecommendationsResponse.RecommendationSetStatus.ready));
    }

    /**
     * Builds a TIAManager whose proxy returns a response with the given status code, selection
     * flag and set status and no excluded tests. It then returns the status that initExcludedTests
     * sets.
     */
    private static TestSelectionStatus statusFor(int statusCode, boolean selectionEnabled,
                                                 TestsRecommendationsResponse.RecommendationSetStatus status) {
        TestsRecommendationsResponse response = new TestsRecommendationsResponse();
        response.setTestSelectionEnabled(selectionEnabled);
        response.setRecommendationSetStatus(status);
        response.setExcludedTests(Collections.<TestsRecommendationsResponse.BaseTestInfo>emptyList());
        final GetTestsRecommendationsResult result = new GetTestsRecommendationsResult(statusCode, response);

        TIAConfiguration configuration = new TIAConfiguration();
        // A polling timeout of 0 allows no waiting for recommendations; in the cases above, a
        // noHistory answer then ends as recommendationsTimeout.
        configuration.getTiaSettings().setPollingTimeoutSec(0);
        TIAManager tiaManager = new TIAManager(configuration);
        // getExcludedTests is overridden, so the token and the port-1 URL are never used for a
        // request.
        tiaManager.setTestsMngServiceProxy(new TestsMngmtServiceHandler("token", "http://127.0.0.1:1/api", null) {
            @Override
            public GetTestsRecommendationsResult getExcludedTests(GetExcludedTestsRequest request) {
                return result;
            }
        });
        tiaManager.initExcludedTests();
        return tiaManager.getTestSelectionStatus();
    }
}
