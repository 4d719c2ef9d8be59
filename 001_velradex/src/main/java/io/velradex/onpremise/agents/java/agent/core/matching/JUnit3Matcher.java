/*
 * Chooses ASM visitors for four JUnit 3 listener methods by exact name and descriptor, ignoring
 * className, so any class given to this matcher that declares these methods is instrumented.
 * startTest and endTest have the same descriptor and are told apart only by name. Anything else
 * returns null.
 */
package io.velradex.onpremise.agents.java.agent.core.matching;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit3.AddErrorMethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit3.AddFailureMethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit3.EndTestMethodVisitor;
import io.velradex.onpremise.agents.java.agent.core.visitors.JUnit3.StartTestMethodVisitor;

public class JUnit3Matcher extends AbstractMatcher {

	@Override
	public MethodVisitor createMethodVisitor(int acc, String mname, String desc, String sig, String[] exc, MethodVisitor mv, String className) {
		if ("startTest".equals(mname) && "(Ljunit/framework/Test;)V".equals(desc)) {
    		return new StartTestMethodVisitor(acc , mname, desc, mv);
    	} else if ("endTest".equals(mname) && "(Ljunit/framework/Test;)V".equals(desc)) {
    		return new EndTestMethodVisitor(acc , mname, desc, mv);
    	} else if ("addFailure".equals(mname) && "(Ljunit/framework/Test;Ljunit/framework/AssertionFailedError;)V".equals(desc)) {
    		return new AddFailureMethodVisitor(acc , mname, desc, mv);
    	} else if ("addError".equals(mname) && "(Ljunit/framework/Test;Ljava/lang/Throwable;)V".equals(desc)) {
    		return new AddErrorMethodVisitor(acc , mname, desc, mv);
    	}
		// Null leaves the method without an added visitor.
		return null;
	}


}
