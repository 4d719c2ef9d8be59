package io.velradex.onpremise.agents.integrations.core;

import lombok.Generated;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassNameConverter;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.InstrumentMapping;

public abstract class TestFrameworkMultiMethodVisior<T extends Enum<T>> extends AdviceAdapter {

	private static Logger LOG = LogFactory.getLogger(TestFrameworkMultiMethodVisior.class);

	protected static final String ON_METHOD_ENTER_SCOPE = "onMethodEnter";
	protected static final String ON_METHOD_EXIT_SCOPE = "onMethodExit";

	private final String internalClassName;
	private final String methodName;
	private final InstrumentMapping<T> instrumentMapping;

	protected TestFrameworkMultiMethodVisior(int access, String name, String desc,
											 MethodVisitor mv, String internalClassName, InstrumentMapping<T> instrumentMapping) {
		super(Opcodes.ASM9, mv, access, name, desc);
		this.methodName = name;
		this.internalClassName = internalClassName;
		this.instrumentMapping = instrumentMapping;

	}

	/**
	 * Returns class name in 'dot' notation
	 */
	protected String getVisitedClassName(){
		return ClassNameConverter.binaryToClassName(internalClassName);
	}

	/*
	 *******************************************************************************************************
	 * Methods modification
	 *******************************************************************************************************
	 */

	protected void tryModifyMethod(T instrumentationCase, InstrumentProcedure instrumentation,
	                               String scope) {
		LOG.info("Visiting '{}': class '{}', method '{}', desc'{}'",
				scope, getInternalClassName(), getMethodName(), methodDesc);
		try {
			InstrumentMapping.MethodMapping<T> methodMapping = getInstrumentMapping().getMethodMapping(getInternalClassName(), getMethodName(), methodDesc, instrumentationCase);
			if (methodMapping != null) {
				instrumentation.execute(methodMapping.getWeavingMethodKey());
				LOG.info("Instrumented '{}.{}'", getInternalClassName(), getMethodName());
			}
		} catch (Exception e) {
			reportException(e);
		}
	}

	/*
	 *******************************************************************************************************
	 * ADVICE Methods
	 *******************************************************************************************************
	 */

	protected void generateCallToWeaverStatic(InstrumentMapping.MethodKey weavingMethodKey) {
		mv.visitMethodInsn(Opcodes.INVOKESTATIC, getInstrumentMapping().getWeavingInternalClassName(), weavingMethodKey.getMethodName(),
				weavingMethodKey.getMethodDescriptor(), false);
	}

	protected void loadLocalVarAndCallWeaverStatic(int varIndex, InstrumentMapping.MethodKey weavingMethodKey) {
		mv.visitVarInsn(Opcodes.ALOAD, varIndex);
		generateCallToWeaverStatic(weavingMethodKey);
	}

	/**
	 * Instrumentation step applied with the mapped weaving method
	 */
	public interface InstrumentProcedure{
		void execute(InstrumentMapping.MethodKey weavingMethodKey);
	}

	/**
	 * Reports exceptions due to failed instrumentation
	 */
	protected void reportException(Exception e){
		String errorMsg = String.format("Failed to instrument '%s.%s'", getVisitedClassName(), methodName);
		LOG.error(errorMsg, e);
		AgentLifeCycle.notifyException(getClass(), errorMsg, e);
	}

	@Generated
	public String getInternalClassName() {
		return internalClassName;
	}

	@Generated
	public String getMethodName() {
		return methodName;
	}

	@Generated
	public InstrumentMapping<T> getInstrumentMapping() {
		return instrumentMapping;
	}
}
