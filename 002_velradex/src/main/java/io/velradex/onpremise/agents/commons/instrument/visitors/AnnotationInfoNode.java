/*
 * Wraps an ASM tree annotation node so that an AnnotationInfo is created from its descriptor and
 * handed the collected element values once visiting ends.
 */
package io.velradex.onpremise.agents.commons.instrument.visitors;

import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.tree.AnnotationNode;
import io.velradex.onpremise.agents.commons.instrument.types.AnnotationInfo;
import lombok.Getter;

public class AnnotationInfoNode extends AnnotationNode {

	@Getter
	private AnnotationInfo annotationInfo;
	
	public AnnotationInfoNode(String descriptor) {
		super(Opcodes.ASM7, descriptor);
		annotationInfo = new AnnotationInfo(desc);
	}

	@Override
	public void visitEnd() {
		// ASM fills values lazily, so this passes null when the annotation has no elements.
		annotationInfo.setRawValues(values);
		super.visitEnd();
	}

}
