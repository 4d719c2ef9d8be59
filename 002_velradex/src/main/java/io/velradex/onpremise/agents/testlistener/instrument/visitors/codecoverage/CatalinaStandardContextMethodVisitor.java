/*
 * Weaves a call to CatalinaServletRequestWeavingHelper.getInstance().notifiyRequestDestroyed() at
 * the entry of the instrumented method, so the helper is notified each time that method starts.
 * Exceptions while emitting are logged and recorded in ErrorsManager.
 */
package io.velradex.onpremise.agents.testlistener.instrument.visitors.codecoverage;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.testlistener.instrument.integrations.CatalinaServletRequestWeavingHelper;

public class CatalinaStandardContextMethodVisitor extends AdviceAdapter {

    private static Logger LOG = LogFactory.getLogger(CatalinaStandardContextMethodVisitor.class);

    
    public CatalinaStandardContextMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
        super(Opcodes.ASM7, mv, access, name, desc);
    }

    protected void onMethodEnter() {
        // Runs AdviceAdapter's own entry handling before the helper call is added.
        super.onMethodEnter();

        try {
            // CatalinaServletRequestWeavingHelper.getInstance().notifiyRequestDestroyed()
            mv.visitMethodInsn(INVOKESTATIC, CatalinaServletRequestWeavingHelper.INTERNAL_CLASS_NAME, "getInstance", "()L" + CatalinaServletRequestWeavingHelper.INTERNAL_CLASS_NAME + ";", false);
            // Uses the instance left by getInstance, so the stack is left as it was.
            mv.visitMethodInsn(INVOKEVIRTUAL, CatalinaServletRequestWeavingHelper.INTERNAL_CLASS_NAME, "notifiyRequestDestroyed", "()V", false);
        } catch (Exception e) {
            try {
                LOG.error("Failed trying to instrument. Error:",e);
                ErrorsManager.getInstance().setLastErrorAsString(e);
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorsManager.getInstance().setLastErrorAsString(e);
            }
        }
    }

}
