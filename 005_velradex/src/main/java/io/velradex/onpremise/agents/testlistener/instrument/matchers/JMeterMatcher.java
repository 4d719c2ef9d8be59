/*
 * Matches three JMeter methods, each in its own class, and wraps each in a dedicated visitor:
 * listener notification in the thread class, thread group start in the engine, and test start and
 * end in the test plan. Unlike the single-class matchers, the class name is part of every test, so
 * one instance can be offered methods from several classes and only the intended one is picked.
 * Anything else returns null.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JMeter.StandardJMeterEngineVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JMeter.TestPlanMethodVisitor;
import io.velradex.onpremise.agents.testlistener.instrument.visitors.JMeter.ThreadMethodVisitor;

public class JMeterMatcher extends MatchMethodVisitorCreator
{
    /**
     * Class and method name constants; the class names come from ClassNameConverter, so they equal
     * the className passed to createMethodVisitor only when that uses the same form.
     */
    public static class InstrumentKeys
    {
        //JMeter
        public static final String JMETER_THREAD_CLASS = ClassNameConverter.hashtagToClassName("org#apache#jmeter#threads#JMeterThread");

        public static final String JMETER_STANDARD_JMETER_ENGINE_CLASS = ClassNameConverter.hashtagToClassName("org#apache#jmeter#engine#StandardJMeterEngine");
        public static final String JMETER_TEST_PLAN_CLASS = ClassNameConverter.hashtagToClassName("org#apache#jmeter#testelement#TestPlan");

        public static final String NOTIFY_LISTENERS = "notifyListeners";
        public static final String START_THREAD_GROUP = "startThreadGroup";
        public static final String TEST_ENDED = "testEnded";
        public static final String TEST_STARTED = "testStarted";
    }

    /**
     * The two startThreadGroup descriptors share every parameter and differ only in the return
     * type, String in the first and void in the second; either one matches.
     */
    private final String JMETER_2_6__2_7__StandardJMeterEngine_startThreadGroup_DESCRIPTOR = "(Lorg/apache/jmeter/threads/AbstractThreadGroup;ILorg/apache/jorphan/collections/SearchByClass;Ljava/util/List;Lorg/apache/jmeter/threads/ListenerNotifier;)Ljava/lang/String;";
    private final String JMETER_2_8__3_0_4_0_StandardJMeterEngine_startThreadGroup_DESCRIPTOR = "(Lorg/apache/jmeter/threads/AbstractThreadGroup;ILorg/apache/jorphan/collections/SearchByClass;Ljava/util/List;Lorg/apache/jmeter/threads/ListenerNotifier;)V";

    private final String JMETER_ThreadGroup_notifyListeners_DESCRIPTOR = "(Ljava/util/List;Lorg/apache/jmeter/samplers/SampleResult;)V";
    /**
     * Generic signature of notifyListeners; a method compiled without generic signature
     * information has a null signature and is not matched.
     */
    private final String JMETER_ThreadGroup_notifyListeners_SIGNATURE = "(Ljava/util/List<Lorg/apache/jmeter/samplers/SampleListener;>;Lorg/apache/jmeter/samplers/SampleResult;)V";

    /**
     * testStarted and testEnded are matched only in their no-argument void form, so overloads that
     * take arguments are skipped.
     */
    private final String JMETER_JMeterTestPlan_testStarted_testEnded_DESCRIPTOR = "()V";

    @Override
    public MethodVisitor createMethodVisitor(int access, String methodName, String descriptor, String signature, String[] exceptions,
            MethodVisitor mv, String className) {
        // notifyListeners must match all four: class, name, erased descriptor and generic
        // signature.
        if (InstrumentKeys.JMETER_THREAD_CLASS.equals(className) &&
            InstrumentKeys.NOTIFY_LISTENERS.equals(methodName) &&
            JMETER_ThreadGroup_notifyListeners_DESCRIPTOR.equals(descriptor) &&
            JMETER_ThreadGroup_notifyListeners_SIGNATURE.equals(signature)){
            return new ThreadMethodVisitor(access, methodName, descriptor, mv);
        }

        else if (InstrumentKeys.JMETER_STANDARD_JMETER_ENGINE_CLASS.equals(className) &&
                InstrumentKeys.START_THREAD_GROUP.equals(methodName) &&
                (JMETER_2_6__2_7__StandardJMeterEngine_startThreadGroup_DESCRIPTOR.equals(descriptor) ||
                 JMETER_2_8__3_0_4_0_StandardJMeterEngine_startThreadGroup_DESCRIPTOR.equals(descriptor))
                 ){
            return new StandardJMeterEngineVisitor(access, methodName, descriptor, mv);
        }

        else if (InstrumentKeys.JMETER_TEST_PLAN_CLASS.equals(className) &&
                (InstrumentKeys.TEST_ENDED.equals(methodName) || InstrumentKeys.TEST_STARTED.equals(methodName)) &&
                JMETER_JMeterTestPlan_testStarted_testEnded_DESCRIPTOR.equals(descriptor)){
            return new TestPlanMethodVisitor(access, methodName, descriptor, mv);
        }

        return null;
    }
}
