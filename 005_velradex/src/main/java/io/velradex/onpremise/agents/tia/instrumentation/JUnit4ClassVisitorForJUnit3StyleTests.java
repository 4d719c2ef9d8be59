/*
 * Renames each method that the base visitor selects for instrumentation to slExcluded_ plus its
 * name. It records the rename in the shared map and reports the test as skipped.
 * MethodNameConsistencyClassVisitor looks calls up in that same map, so an entry has to be
 * recorded before that visitor reads the calls to the method.
 */
package io.velradex.onpremise.agents.tia.instrumentation;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agentevents.events.testevents.TestFramework;
import io.velradex.onpremise.agents.commons.instrument.types.ClassSignature;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testevents.EventsDispatcherWrapper;
import io.velradex.onpremise.agents.tia.core.TIAManager;

import java.util.Map;

/**
 * JUnit 3 style tests (public void testXxx() of a TestCase) carry no annotation that could make the
 * runner skip them: an excluded one is renamed, so the runner no longer finds it, and is reported
 * as skipped. Calls to it keep working through the renamed-methods map.
 */
public class JUnit4ClassVisitorForJUnit3StyleTests extends TestClassVisitor {

    private static final Logger LOG = LogFactory.getLogger(JUnit4ClassVisitorForJUnit3StyleTests.class);
    /**
     * For example, testLogin is written as slExcluded_testLogin.
     */
    static final String EXCLUDED_METHOD_PREFIX = "slExcluded_";

    /**
     * Shared with the caller, keyed by slash-separated class name, original name and descriptor,
     * with the new name as value.
     */
    private final Map<RenamedMethodKey, String> renamedMethods;
    private final EventsDispatcherWrapper eventsDispatcherWrapper;

    public JUnit4ClassVisitorForJUnit3StyleTests(TIAManager tiaManager, ClassVisitor cv, ClassSignature classSig,
                                                Map<RenamedMethodKey, String> renamedMethods,
                                                EventsDispatcherWrapper eventsDispatcherWrapper) {
        super(tiaManager, cv, classSig, TestFramework.JUnit4WithJunit3Style);
        this.renamedMethods = renamedMethods;
        this.eventsDispatcherWrapper = eventsDispatcherWrapper;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        // Methods that are not selected pass through unchanged, under their own name.
        if (!shouldBeInstrumented(access, name, desc)) {
            return super.visitMethod(access, name, desc, signature, exceptions);
        }
        // Slashes of the internal name become dots: a/b/FooTest and testBar give
        // a.b.FooTest.testBar.
        String testName = getClassSig().getClassName().replace('/', '.') + "." + name;
        String renamed = EXCLUDED_METHOD_PREFIX + name;
        // The key keeps the slash form because call instructions name their owner that way, and
        // that is what the consistency visitor looks up.
        renamedMethods.put(new RenamedMethodKey(getClassSig().getClassName(), name, desc), renamed);
        setInstrumented();
        LOG.info("Excluded test '{}' renamed to '{}'", testName, renamed);

        // ensureInitialized comes first so the skip event goes through a ready dispatcher.
        eventsDispatcherWrapper.ensureInitialized();
        eventsDispatcherWrapper.handleTestSkip(testName, TestFramework.JUnit4WithJunit3Style);
        // The body is kept but written under the new name, so a JUnit 3 runner, which collects
        // methods named test..., no longer finds it.
        return super.visitMethod(access, renamed, desc, signature, exceptions);
    }
}
