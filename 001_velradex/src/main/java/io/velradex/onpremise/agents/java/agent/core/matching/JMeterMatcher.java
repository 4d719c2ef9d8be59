/*
 * Chooses ASM visitors for three JMeter classes. It branches first on the dotted class name and
 * then on the method name and descriptor. A method that matches no branch, or belongs to any other
 * class, yields null, so one matcher instance can serve all three classes.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JMeter3.StandardJMeterEngineVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JMeter3.TestPlanMethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JMeter3.ThreadMethodVisitor;

public class JMeterMatcher extends AbstractMatcher {


	/**
	 * These two startThreadGroup descriptors differ only in return type, String in the first and
	 * void in the second, so the check below accepts either form.
	 */
	private final String JMETER_2_6__2_7__StandardJMeterEngine_startThreadGroup_DESCRIPTOR = "(Lorg/apache/jmeter/threads/AbstractThreadGroup;ILorg/apache/jorphan/collections/SearchByClass;Ljava/util/List;Lorg/apache/jmeter/threads/ListenerNotifier;)Ljava/lang/String;";
	private final String JMETER_2_8__3_0__StandardJMeterEngine_startThreadGroup_DESCRIPTOR = "(Lorg/apache/jmeter/threads/AbstractThreadGroup;ILorg/apache/jorphan/collections/SearchByClass;Ljava/util/List;Lorg/apache/jmeter/threads/ListenerNotifier;)V";
	private final String JMETER_ThreadGroup_notifyListeners_DESCRIPTOR = "(Ljava/util/List;Lorg/apache/jmeter/samplers/SampleResult;)V";
	/**
	 * The generic signature is compared in addition to the descriptor, so notifyListeners matches
	 * only when its list parameter is typed with SampleListener elements.
	 */
	private final String JMETER_ThreadGroup_notifyListeners_SIGNATURE = "(Ljava/util/List<Lorg/apache/jmeter/samplers/SampleListener;>;Lorg/apache/jmeter/samplers/SampleResult;)V";

	/**
	 * Both TestPlan hooks take no arguments and return void.
	 */
	private final String JMETER_JMeterContextService_startTest_endTest_DESCRIPTOR = "()V";
	private final String JMETER_JMeterTestPlan_testStarted_testEnded_DESCRIPTOR = "()V";

	@Override
	public MethodVisitor createMethodVisitor(int acc, String mname, String desc, String signature, String[] exc, MethodVisitor mv, String className) {
		if ("org.apache.jmeter.threads.JMeterThread".equals(className)) {
			if ("notifyListeners".equals(mname) && JMETER_ThreadGroup_notifyListeners_DESCRIPTOR.equals(desc) && JMETER_ThreadGroup_notifyListeners_SIGNATURE.equals(signature)) {
	    		return new ThreadMethodVisitor(acc , mname, desc, mv);
	    	}
		} else if("org.apache.jmeter.engine.StandardJMeterEngine".equals(className)) {
			// Either accepted descriptor leads to the same visitor, so that visitor sees both
			// return types.
			if ("startThreadGroup".equals(mname) && (JMETER_2_6__2_7__StandardJMeterEngine_startThreadGroup_DESCRIPTOR.equals(desc) || JMETER_2_8__3_0__StandardJMeterEngine_startThreadGroup_DESCRIPTOR.equals(desc))) {
				return new StandardJMeterEngineVisitor(acc , mname, desc, mv);
			}
        } else if("org.apache.jmeter.testelement.TestPlan".equals(className)) {
            // testStarted and testEnded share one visitor type; the method name passed in is the
            // only thing that tells them apart.
            if (("testEnded".equals(mname) || "testStarted".equals(mname)) && JMETER_JMeterTestPlan_testStarted_testEnded_DESCRIPTOR.equalsIgnoreCase(desc)) {
                return new TestPlanMethodVisitor(acc, mname, desc, mv);
            }
        }
		return null;
	}


}
