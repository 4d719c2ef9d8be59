/*
 * Rewrites test-framework classes as ASM passes over them. visit records the class name in dotted
 * form, visitField notes whether the marker or state field already exists, visitMethod lets the
 * matcher registered for that class wrap chosen methods, and visitEnd adds the missing fields. The
 * static marker field limits instrumentation to one pass: a class that already carries it keeps
 * its methods untouched. The instance state field is added only to the Selenium RemoteWebDriver
 * class. If instrumentation fails, the error is logged and recorded, and the method keeps its
 * plain visitor so the class is still written.
 */
package io.velradex.onpremise.agents.testlistener.instrument.matchers;

import io.velradex.dependencies.org.objectweb.asm.ClassVisitor;
import io.velradex.dependencies.org.objectweb.asm.FieldVisitor;
import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.instrument.visitors.ClassVisitorHelper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.integrations.infra.MatchMethodVisitorCreator;

public class TestingFrameworksClassVisitor extends ClassVisitor {

    private static Logger LOG = LogFactory.getLogger(TestingFrameworksClassVisitor.class);

    /**
     * A class is treated as already processed when it declares a field with this name; the field's
     * type and value are never read here.
     */
    private static final String MARKER_FIELD_NAME = "$WeavedByVelradex";
    private static final String MARKER_FIELD_TYPE = "Ljava/lang/Object;";

    /**
     * Per-instance Object field, added in visitEnd only to RemoteWebDriver.
     */
    private static final String STATE_FIELD_NAME = "$VelradexState";
    private static final String STATE_FIELD_TYPE = "Ljava/lang/Object;";


    private String visitedClassName = null;
    private TestingFrameworksClasses testingFrameworksClasses;

    /**
     * Both flags start false and are set only inside visitField. ASM reports every field before
     * any method, so the flags are settled by the time visitMethod runs.
     */
    protected boolean isClassHasBeenWeaved = false;
    protected boolean isClassHasStateField = false;

    public TestingFrameworksClassVisitor() {
        this(null, null);
    }

    public TestingFrameworksClassVisitor(ClassVisitor cv, TestingFrameworksClasses testingFrameworksClasses) {
        // Uses the ASM7 API and forwards every event to cv, which in the weaver is a ClassWriter.
        super(Opcodes.ASM7, cv);
        this.testingFrameworksClasses = testingFrameworksClasses;
    }

    @Override
    public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
        LOG.info("visitField - access: " + toLog(access) + ", name: " + toLog(name) + ", desc: " + toLog(desc) + ", value: " + toLog(value));
        if (MARKER_FIELD_NAME.equals(name)) {
            isClassHasBeenWeaved = true;
        }
        if (STATE_FIELD_NAME.equals(name)) {
            isClassHasStateField = true;
        }
        return super.visitField(access, name, desc, signature, value);
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        LOG.info("visit - version: " + toLog(version) + ", access: " + toLog(access) + ", name: " + toLog(name) + ", signature: " + toLog(signature) + ", superName: " + toLog(superName) + ", interfaces: " + toLog(interfaces));
        // The dotted name is what gets looked up in TestingFrameworksClasses and compared to the
        // dotted RemoteWebDriver name in visitEnd.
        visitedClassName = ClassVisitorHelper.slashToDot(name);
        super.visit(version, access, name, signature, superName, interfaces);
    }


    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        // The next visitor's method visitor is obtained first, so every method is still written.
        // An instrumenting visitor, when one is created, is handed this visitor.
        MethodVisitor methodVisitor = cv.visitMethod(access, name, desc, signature, exceptions);
        // Already-marked classes skip matching entirely, which keeps a repeated transformation
        // from instrumenting the same method twice.
        if (isClassHasBeenWeaved) {
            return methodVisitor;
        }
        // Create method visitor dedicated to instrumentation
        try {
            // Null when no matcher is registered for the class, for example when its feature flag
            // was off.
            MatchMethodVisitorCreator methodMatcher = this.testingFrameworksClasses.get(visitedClassName);
            if (methodMatcher != null) {
                MethodVisitor instrumentingVisitor = methodMatcher.createMethodVisitor(access, name, desc, signature, exceptions, methodVisitor, visitedClassName);
                if (instrumentingVisitor != null) {
                    LOG.info("Weaved. Created method visitor of type '{}' for class '{}'", instrumentingVisitor.getClass().getName(), visitedClassName);
                    methodVisitor = instrumentingVisitor;
                }
            }

        }
        catch (Exception e) {
            // Any matcher failure ends here: after logging and recording, the untouched visitor is
            // returned, so the class is still emitted without instrumentation for this method.
            LOG.error("Failed trying to instrument. Error:", e);
            ErrorsManager.getInstance().setLastErrorAsString(e);
        }

        return methodVisitor;
    }

    @Override
    public void visitEnd() {
        LOG.info("visitEnd invoked - isClassHasBeenWeaved: '{}', isClassHasStateField: '{}', className: '{}'", isClassHasBeenWeaved, isClassHasStateField, visitedClassName);
        if (!isClassHasBeenWeaved) {
            // Adding the marker through this visitor's own visitField also sets
            // isClassHasBeenWeaved and forwards the field to cv.
            createDataField(this, visitedClassName, MARKER_FIELD_NAME, MARKER_FIELD_TYPE, true);
        }
        // The state field is skipped when the class already declares it, so the field is not added
        // a second time.
        if (visitedClassName.equals("org.openqa.selenium.remote.RemoteWebDriver") && (!isClassHasStateField)) {
            createDataField( this, visitedClassName, STATE_FIELD_NAME, STATE_FIELD_TYPE, false);
        }
    }

    /**
     * Every field created here is public, transient and synthetic, with no initial value; isStatic
     * only decides whether ACC_STATIC is added.
     */
    private static void createDataField(ClassVisitor visitor, String visitedClassName, String dataField, String type, boolean isStatic) {
        if (isStatic) {
            visitor.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_TRANSIENT | Opcodes.ACC_SYNTHETIC, dataField, type, null, null );
            LOG.info("Generated static field '{}' at class '{}'", dataField, visitedClassName);
        }
        else {
            visitor.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_TRANSIENT | Opcodes.ACC_SYNTHETIC, dataField, type, null, null );
            LOG.info("Generated field '{}' at class '{}'", dataField, visitedClassName);
        }
    }

    /**
     * Null becomes <null>, and anything else becomes its toString in single quotes, so empty
     * strings stay visible in the log.
     */
    private String toLog(Object o) {
        if (o == null) {
            return "<null>";
        }
        return "'" + o.toString() + "'";
    }
}
