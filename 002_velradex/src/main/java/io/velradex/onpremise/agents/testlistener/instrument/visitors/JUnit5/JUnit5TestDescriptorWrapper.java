package io.velradex.onpremise.agents.testlistener.instrument.visitors.JUnit5;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ReflectionUtils;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The JUnit5TestDescriptorWrapper is a wrapper for the JUnit 5 test descriptor.
 * The JUnit 5 test descriptor is a generic entity which can represent different types of tests.
 * For each type of test descriptor there are different rules which are enforced by the wrapper.
 */
public class JUnit5TestDescriptorWrapper
{
    /**
     * All access to the descriptor goes through reflection, so no JUnit 5 types are needed at
     * compile time.
     */
    private static Logger LOG = LogFactory.getLogger(JUnit5TestDescriptorWrapper.class);

    private Object testDescriptor;
    private Iterable<? extends Object> segments;

    private static final String ENGINE_SEGMENT_TYPE = "engine";
    private static final String CLASS_SEGMENT_TYPE = "class";
    private static final String RUNNER_SEGMENT_TYPE = "runner";
    private static final String METHOD_SEGMENT_TYPE = "method";

    public JUnit5TestDescriptorWrapper(Object testDescriptor)
    {
        this.testDescriptor = testDescriptor;
        // Segments are read once here, and every later type check scans this cached list.
        this.segments = getSegments();
    }

    public Object getTestDescriptor()
    {
        return testDescriptor;
    }

    // ------------------ support methods

    public String getDisplayName()
    {
        String defaultVal = "<Failed to retrieve display name>";

        return ReflectionUtils.invokeInstanceMethodSafe(testDescriptor, "getDisplayName", defaultVal, "Failed to get display name. Returning '" + defaultVal + "'.");
    }

    public boolean isTest()
    {
        return ReflectionUtils.invokeInstanceMethodSafe(testDescriptor, "isTest", false, "Failed to get isTest. Returning 'false'.");
    }

    /**
     * For tests this will generate concatenation of this class name and the method name.
     * For test containers it will just return the name of the class.
     * For engine descriptors it returns the display name followed by 'engine'.
     */
    public String getExecutionName()
    {
        if (isJupiterEngineDescriptor())
        {
            // For example, a display name of "JUnit Jupiter" yields "JUnit Jupiter engine".
            return getDisplayName() + " " + ENGINE_SEGMENT_TYPE;
        }
        else
        {
            // Can be null when neither a class nor a runner segment exists, which then gives
            // "null" or "null.method".
            String testClass = getTestClass();
            // For test containers we return the class name
            if (isTest())
            {
                return testClass + "." + getTestMethodName();
            }
            else
            {
                return testClass;
            }
        }
    }

    /**
     * A JUnit Vintage runner descriptor is also considered a valid test class.
     */
    public boolean isTestClassDecriptor()
    {
        // True for a container that has a class segment, or for an engine-like descriptor that has
        // a runner segment.
        return ((!isTest() && getSegment(CLASS_SEGMENT_TYPE) != null) || isJunitVintageRunnerDescriptor());
    }

    public String getTestMethodName()
    {
        // Containers and engines have no method name, so null is returned.
        if (!isTest())
        {
            return null;
        }

        String methodName = null;

        // there is a method segment set. We will use it.
        Object segment = getSegment(METHOD_SEGMENT_TYPE);
        if (segment != null)
        {
            methodName = getSegmentValue(segment);

            if (methodName != null)
            {
                int bracketPosition = methodName.indexOf('(');
                // Strips the parameter list, e.g. "shouldAdd(int, int)" becomes "shouldAdd"; a
                // value without '(' makes indexOf return -1 and substring throw.
                methodName = methodName.substring(0, bracketPosition);
            }
        }
        else
        {
            // no method segment found. We will try to use the display name.
            methodName = getDisplayName();
        }

        return methodName;
    }

    public String getTestClass()
    {
        Object segment = getSegment(CLASS_SEGMENT_TYPE);
        if (segment != null)
        {
            return getSegmentValue(segment);
        }
        else
        {
            segment = getSegment(RUNNER_SEGMENT_TYPE);
            if (segment != null)
            {
                return getSegmentValue(segment);
            }
        }

        LOG.warn("Failed to resolve executed class");
        return null;
    }

    public List<String> getContainedTestMethods()
    {
        List<String> testMethodNames = new ArrayList<>();

        // Non-class descriptors always get an empty, modifiable list.
        if (!isTestClassDecriptor())
        {
            return testMethodNames;
        }

        Iterable<? extends Object> children = getChildren();
        if (children != null)
        {
            for (Object child : children)
            {
                // Only direct children are inspected; nested containers are not descended into.
                JUnit5TestDescriptorWrapper childWrapper = new JUnit5TestDescriptorWrapper(child);
                if (childWrapper.isTest())
                {
                    // Entries are full execution names ("Class.method"), not bare method names.
                    testMethodNames.add(childWrapper.getExecutionName());
                }
            }
        }

        if (testMethodNames.isEmpty())
        {
            LOG.info("Test methods not found for class '{}'", getTestClass());
        }

        return testMethodNames;
    }

    // ------------------ private methods

    private boolean isEngineDecriptor()
    {
        // Anything that is neither a test nor carries a class segment is treated as an engine.
        return (!isTest() && getSegment(CLASS_SEGMENT_TYPE) == null);
    }

    private boolean isJupiterEngineDescriptor()
    {
        return (isEngineDecriptor() && getSegment(RUNNER_SEGMENT_TYPE) == null);
    }

    private boolean isJunitVintageRunnerDescriptor()
    {
        return (isEngineDecriptor() && getSegment(RUNNER_SEGMENT_TYPE) != null);
    }

    private Object getSegment(String segmentType)
    {
        if (segments != null)
        {
            for (Object segment : segments)
            {
                String currentType = ReflectionUtils.invokeInstanceMethodSafe(segment, "getType", null, "Failed to get type from a segment. Returning 'null'.");
                // The first segment with a matching type is returned; a segment whose type cannot
                // be read is skipped.
                if (segmentType.equals(currentType))
                {
                    return segment;
                }
            }
        }
        else
        {
            // Reached for every lookup when the unique id or its segments could not be read, so
            // every type check then reports no match.
            LOG.warn("TestDescriptor does not contains segments '{}'!!");
        }

        return null;
    }

    private String getSegmentValue(Object segment)
    {
        return ReflectionUtils.invokeInstanceMethodSafe(segment, "getValue", null, "Failed to get value from a segment. Returning 'null'.");
    }

    private Iterable<? extends Object> getChildren()
    {
        return ReflectionUtils.invokeInstanceMethodSafe(testDescriptor, "getChildren", null, "Failed to get children set for test. Returning 'null'.");
    }

    private Iterable<? extends Object> getSegments()
    {
        // Segments come from descriptor.getUniqueId().getSegments(); a null at either step leaves
        // segments null.
        Object uniqueId = ReflectionUtils.invokeInstanceMethodSafe(testDescriptor, "getUniqueId", null, "Failed to get unique id for test. Returning 'null'.");
        if (uniqueId == null)
        {
            LOG.warn("UnigueId was not found !!");
            return null;
        }

        return ReflectionUtils.invokeInstanceMethodSafe(uniqueId, "getSegments", null, "Failed to get segments from unique id. Returning 'null'.");
    }
}
