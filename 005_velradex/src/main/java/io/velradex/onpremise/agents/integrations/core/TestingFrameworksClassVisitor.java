/*
 * ASM class visitor that instruments the classes registered in a creator map keyed by dotted class
 * name. visit records the class name and visitField notes which marker or state fields already
 * exist. visitMethod then lets the registered creator rename a method or wrap its visitor.
 * visitEnd adds the marker field and two state fields for RemoteWebDriver, then calls the
 * creator's end-of-class callback. The flags are never reset, so one instance serves one class.
 */
package io.velradex.onpremise.agents.integrations.core;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.FieldVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

import java.util.Map;

public class TestingFrameworksClassVisitor extends ClassVisitor {
    private static Logger LOG = LogFactory.getLogger(TestingFrameworksClassVisitor.class);
    /**
     * Static marker added at class end; finding it on a later visit stops renaming, method
     * wrapping and a second marker.
     */
    private static final String MARKER_FIELD_NAME = "$WeavedByVelradex";
    private static final String MARKER_FIELD_TYPE = "Ljava/lang/Object;";
    /**
     * This field and the cookie field below are instance fields added only to
     * org.openqa.selenium.remote.RemoteWebDriver, each only when absent.
     */
    private static final String STATE_FIELD_NAME = "$VelradexState";
    private static final String STATE_FIELD_TYPE = "Ljava/lang/Object;";
    private static final String COOKIE_STATE_FIELD_NAME = "$VelradexCookieState";
    private static final String COOKIE_STATE_FIELD_TYPE = "Ljava/lang/Object;";

	private String visitedClassName = null;
	private Map<String, MatchMethodVisitorCreator> mvCreators;

    /**
     * Set by visitField. ASM's ClassReader reports all fields before any method, so these flags
     * are settled before visitMethod and visitEnd read them.
     */
    protected boolean isClassHasBeenWeaved = false;
    protected boolean isClassHasStateField = false;
    protected boolean isClassHasCookieStateField = false;
	
	public TestingFrameworksClassVisitor(ClassVisitor cv, Map<String, MatchMethodVisitorCreator> mvCreators) {
		super(Opcodes.ASM9, cv);
		this.mvCreators = mvCreators;
	}

    @Override
    public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
        if (MARKER_FIELD_NAME.equals(name)) {
            isClassHasBeenWeaved = true;
        }

        if (STATE_FIELD_NAME.equals(name)) {
            isClassHasStateField = true;
        }

        if (COOKIE_STATE_FIELD_NAME.equals(name)) {
            isClassHasCookieStateField = true;
        }

        if (isClassHasBeenWeaved || isClassHasStateField || isClassHasCookieStateField)
            LOG.debug("visitField - access: " + toLog(access) + ", name: " + toLog(name) + ", desc: " + toLog(signature) + ", value: " + toLog(value));
        return super.visitField(access, name, desc, signature, value);
    }

	@Override
	public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
		LOG.info("visit - version: " + toLog(version) + ", access: " + toLog(access) + ", name: " + toLog(name)
				+ ", signature: " + toLog(signature) + ", superName: " + toLog(superName) + ", interfaces: "
				+ toLog(interfaces));

		// Stored in dotted form to match the creator map keys. visitMethod and visitEnd rely on
		// ASM calling visit first.
		visitedClassName = ClassVisitorHelper.slashToDot(name);
		super.visit(version, access, name, signature, superName, interfaces);
	}

	@Override
	public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
		// Null when no creator is registered; methods then pass through unchanged, but visitEnd
		// still adds the marker.
		MatchMethodVisitorCreator methodVisitorCreator = mvCreators.get(visitedClassName);
		// Navigate the class only if it needs instrumentation.
		// The condition is in place in order to avoid instrumentation in case of multiple
		// putting of the sl instrumentation
		if (!isClassHasBeenWeaved && (methodVisitorCreator != null && (methodVisitorCreator.renameMethod(name, desc)))) {
			// The method is emitted as "slRenamed_" plus its name, so run becomes slRenamed_run,
			// with its body copied and no instrumenting visitor.
			return super.visitMethod(access, "slRenamed_" + name, desc, signature, exceptions);
		}
		MethodVisitor methodVisitor = cv.visitMethod(access, name, desc, signature, exceptions);
		if (isClassHasBeenWeaved) {
			return methodVisitor;
		}
		try {
			if (methodVisitorCreator != null) {
				// A null result leaves the method unwrapped. A non-null visitor wraps the
				// downstream one and the method is recorded in InstrumentationMonitor.
				MethodVisitor instrumentedVisitor = methodVisitorCreator.createMethodVisitor(access, name, desc,
						signature, exceptions, methodVisitor, visitedClassName);
				if (instrumentedVisitor != null) {
					LOG.debug("method '{}.{}' will be instrumented by '{}'", visitedClassName, name,
							instrumentedVisitor.getClass().getName());
					InstrumentationMonitor.INSTANCE.addMethod(visitedClassName, name);
					methodVisitor = instrumentedVisitor;
				}
			}
		} catch (Exception e) {
			// A failing creator is reported without aborting the class, and the method keeps its
			// original code.
			AgentLifeCycle.notifyException(TestingFrameworksClassVisitor.class,
					String.format("Failed instrument '%s'.'%s'", visitedClassName, name), e);
		}
		return methodVisitor;
	}

	@Override
	public void visitEnd() {
        LOG.debug("visitEnd invoked - isClassHasBeenWeaved: '{}', isClassHasStateField: '{}', className: '{}'", isClassHasBeenWeaved, isClassHasStateField, visitedClassName);

    	if (!isClassHasBeenWeaved) {
            // createDataField calls this.visitField, so adding the marker passes through the
            // override above and sets isClassHasBeenWeaved.
            createDataField(this, visitedClassName, MARKER_FIELD_NAME, MARKER_FIELD_TYPE, true);
        }

        // State fields are checked apart from the marker, so an already marked RemoteWebDriver
        // still gains a missing state field.
        if (visitedClassName.equals("org.openqa.selenium.remote.RemoteWebDriver")) {
            if (!isClassHasStateField) {
                createDataField(this, visitedClassName, STATE_FIELD_NAME, STATE_FIELD_TYPE, false);
            }
            if (!isClassHasCookieStateField) {
                createDataField(this, visitedClassName, COOKIE_STATE_FIELD_NAME, COOKIE_STATE_FIELD_TYPE, false);
            }
        }

        // The callback runs after the fields above are emitted, and also for already marked
        // classes.
        MatchMethodVisitorCreator matchMethodVisitorCreator = mvCreators.get(visitedClassName);
        if (matchMethodVisitorCreator != null) {
            matchMethodVisitorCreator.classVisitEndVisitor().visitEnd(this, visitedClassName);
        }
    }

    /**
     * Emits a field with no initial value, static for the marker and instance for state fields.
     * Adding the flags acts like OR because each is a distinct bit.
     */
    private static void createDataField(ClassVisitor visitor, String visitedClassName, String dataField, String type, boolean isStatic){
        if(isStatic) {
            visitor.visitField(Opcodes.ACC_PUBLIC + Opcodes.ACC_STATIC + Opcodes.ACC_TRANSIENT + Opcodes.ACC_SYNTHETIC, dataField, type, null, null);
            LOG.debug("Generated static field '{}' at class '{}'", dataField, visitedClassName);
        }
        else {
            visitor.visitField(Opcodes.ACC_PUBLIC + Opcodes.ACC_TRANSIENT + Opcodes.ACC_SYNTHETIC, dataField, type, null, null);
            LOG.debug("Generated field '{}' at class '{}'", dataField, visitedClassName);
        }
    }

    private String toLog(Object o) { return o == null ? "<null>" : "'" + o + "'"; }
}
