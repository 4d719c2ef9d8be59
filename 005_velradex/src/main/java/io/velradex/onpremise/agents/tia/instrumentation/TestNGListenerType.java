/*
 * Maps the configured TestNG test level to one of three listener classes and formats that
 * listener's internal class name or type descriptor, optionally under the shaded TestNG package
 * prefix. getValue falls back to the default method-level listener for any level without a
 * constant, including null, so formatting always receives a listener name.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.tia.config.TiaSettings;

public enum TestNGListenerType {
    TestNGDefaultListener(TiaSettings.TestNGTestLevel.method)
    , TestNGTestClassListener(TiaSettings.TestNGTestLevel.testClass)
    , TestNGSuiteTestListener(TiaSettings.TestNGTestLevel.suiteTest);

    private static final Logger LOG = LogFactory.getLogger(TestNGListenerType.class);
    private static final String DEFAULT_TESTNG_LISTENER_CLASS_NAME_FMT = "io/velradex/onpremise/agents/testng/listeners/%s";
    /**
     * Prefixing the default format gives the shaded form, for example
     * io/velradex/dependencies/org/testng/io/velradex/onpremise/agents/testng/listeners/TestNGDefaultListener.
     */
    private static final String SHADED_TESTNG_LISTENER_CLASS_NAME_FMT = "io/velradex/dependencies/org/testng/"+DEFAULT_TESTNG_LISTENER_CLASS_NAME_FMT;

    private TiaSettings.TestNGTestLevel testLevel;

    TestNGListenerType(TiaSettings.TestNGTestLevel testLevel) {
        this.testLevel = testLevel;
    }

    /**
     * Identity comparison is enough for enum constants; a null level matches no constant and takes
     * the warned fallback.
     */
    public static TestNGListenerType getValue(TiaSettings.TestNGTestLevel level){
        for (TestNGListenerType v : values()){
            if (v.testLevel == level){
                return v;
            }
        }

        LOG.warn("Received unknown value '{}' of TestNGTestLevel - fallback to the default listener '{}'", level, TestNGDefaultListener);

        return TestNGDefaultListener;
    }

    public static String toListenerClassName(TiaSettings.TestNGTestLevel level, boolean testNgShadeForPowermock){
        // String.format inserts the constant's name, so for example level method without shading
        // gives io/velradex/onpremise/agents/testng/listeners/TestNGDefaultListener.
        return String.format(getTestNgListenerClassNameFmt(testNgShadeForPowermock), TestNGListenerType.getValue(level));
    }

    public static String toListenerDescriptor(TiaSettings.TestNGTestLevel level, boolean testNgShadeForPowermock){
        return String.format(getTestNgTestListenerDescriptorFmt(testNgShadeForPowermock), TestNGListenerType.getValue(level));
    }

    /**
     * @param testNgShadeForPowermock - in case of testNgShadeForPowermock we use the shaded listener (in package io.velradex.dependencies...)
     */
    public static String getTestNgListenerClassNameFmt(boolean testNgShadeForPowermock) {
        if (testNgShadeForPowermock){
            return SHADED_TESTNG_LISTENER_CLASS_NAME_FMT;
        }

        return DEFAULT_TESTNG_LISTENER_CLASS_NAME_FMT;
    }

    /**
     * Wraps the slash-separated name in L and ; to form a JVM object type descriptor that still
     * holds the %s placeholder for the listener name.
     */
    public static String getTestNgTestListenerDescriptorFmt(boolean flag){
        return "L"+getTestNgListenerClassNameFmt(flag)+";";
    }
}
