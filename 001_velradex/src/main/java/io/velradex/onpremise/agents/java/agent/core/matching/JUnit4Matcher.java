/*
 * Chooses an ASM visitor for each of eight JUnit 4 notifier methods by exact name and descriptor,
 * without checking className. Several methods share a descriptor: two take a Failure and four take
 * a Description. For these the name alone selects the visitor. Any other method yields null.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4.TestAssumptionFailureVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4.TestFailureVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4.TestFailuresVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4.TestFinishedVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4.TestIgnoredVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4.TestRunFinishedVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4.TestRunStartedVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit4.TestStartedVisitor;

public class JUnit4Matcher extends AbstractMatcher {


	@Override
	public MethodVisitor createMethodVisitor(int acc, String mname, String desc, String sig, String[] exc, MethodVisitor mv, String className) {
		if ("fireTestAssumptionFailed".equals(mname) && "(Lorg/junit/runner/notification/Failure;)V".equals(desc)) {
    		return new TestAssumptionFailureVisitor(acc , mname, desc, mv);
    	} else if ("fireTestFailure".equals(mname) && "(Lorg/junit/runner/notification/Failure;)V".equals(desc)) {
    		return new TestFailureVisitor(acc , mname, desc, mv);
    	} else if ("fireTestFailures".equals(mname) && "(Ljava/util/List;Ljava/util/List;)V".equals(desc)) {
    		return new TestFailuresVisitor(acc , mname, desc, mv);
    	} else if("fireTestFinished".equals(mname) && "(Lorg/junit/runner/Description;)V".equals(desc)) {
    		return new TestFinishedVisitor(acc , mname, desc, mv);
    	} else if("fireTestRunFinished".equals(mname) && "(Lorg/junit/runner/Result;)V".equals(desc)) {
    		return new TestRunFinishedVisitor(acc , mname, desc, mv);
    	} else if("fireTestRunStarted".equals(mname) && "(Lorg/junit/runner/Description;)V".equals(desc)) {
    		return new TestRunStartedVisitor(acc , mname, desc, mv);
    	} else if("fireTestStarted".equals(mname) && "(Lorg/junit/runner/Description;)V".equals(desc)) {
    		return new TestStartedVisitor(acc , mname, desc, mv);
    	} else if ("fireTestIgnored".equals(mname) && "(Lorg/junit/runner/Description;)V".equals(desc)) {
            return new TestIgnoredVisitor(acc, mname, desc, mv);
        }
		// Null means no added visitor for this method.
		return null;
	}


}
