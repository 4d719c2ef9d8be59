/*
 * Maps each TestNG test level to one of three listener classes, and formats the listener's
 * internal class name or type descriptor from the constant's name.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.tia.config.TiaSettings.TestNGTestLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum TestNGListenerType
{
    TestNGDefaultListener(TestNGTestLevel.method),
    TestNGTestClassListener(TestNGTestLevel.testClass),
    TestNGSuiteTestListener(TestNGTestLevel.suiteTest);

    private static final Logger LOG = LogFactory.getLogger(TestNGListenerType.class);

    private static final String TESTNG_LISTENER_CLASS_NAME_FMT = "io/velradex/onpremise/agents/testng/listeners/%s";
    private static final String TESTNG_LISTENER_DESCRIPTOR_FMT = "Lio/velradex/onpremise/agents/testng/listeners/%s;";


    private TestNGTestLevel testLevel;

    public static TestNGListenerType getValue(TestNGTestLevel level)
    {
        for(TestNGListenerType v : values())
        {
            if(v.testLevel == level)
                return v;
        }
        // Null or unmatched levels fall back to the default listener, with a warning.
        LOG.warn("Recieved uknown value '{}' of TestNGTestLevel - fallback to the defualt listener '{}'", level, TestNGDefaultListener);
        return TestNGDefaultListener; // fallback to the default handling.
    }

    public static String toListenerClassName(TestNGTestLevel level)
    {
        // Example: testClass gives ".../testng/listeners/TestNGTestClassListener", since `%s`
        // takes the enum constant's name.
        return String.format(TESTNG_LISTENER_CLASS_NAME_FMT, getValue(level));
    }

    public static String toListenerDescriptor(TestNGTestLevel level)
    {
        // Same name wrapped as a descriptor, `L...;`.
        return String.format(TESTNG_LISTENER_DESCRIPTOR_FMT, getValue(level));
    }
}
