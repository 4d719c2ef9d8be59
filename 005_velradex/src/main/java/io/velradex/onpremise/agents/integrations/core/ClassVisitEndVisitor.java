/*
 * Callback invoked at class end with the visitor and class name.
 */
package io.velradex.onpremise.agents.integrations.core;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;

public interface ClassVisitEndVisitor {
	void visitEnd(ClassVisitor classVisitor, String visitedClassName);
}
