/*
 * Injects, at the entry of each visited method, a static call to SeleniumWeavingHelper.execute
 * with the receiver and the first two arguments, so the helper sees each command before the method
 * body runs. Errors raised while emitting the call are logged and recorded rather than thrown.
 */
package io.velradex.onpremise.agents.java.agent.core.visitors.Selenium;

import io.velradex.dependencies.org.objectweb.asm.MethodVisitor;
import io.velradex.dependencies.org.objectweb.asm.Opcodes;
import io.velradex.dependencies.org.objectweb.asm.Type;
import io.velradex.dependencies.org.objectweb.asm.commons.AdviceAdapter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.ILogger;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.java.agent.core.integrations.SeleniumWeavingHelper;

public class ExecuteMethodVisitor extends AdviceAdapter {

  public ExecuteMethodVisitor(int access, String name, String desc, MethodVisitor mv) {
    // ASM5 sets the ASM API level this adapter is written against.
    super(Opcodes.ASM5, mv, access, name, desc);
  }

  @Override
  protected void onMethodEnter() {
    try {
      // Slots 0, 1 and 2 assume an instance method whose first two parameters are single-slot
      // references matching the descriptor below, a String and then a Map.
      mv.visitVarInsn(ALOAD, 0); // 'this'
      mv.visitVarInsn(ALOAD, 1); // first parameter - command name
      mv.visitVarInsn(ALOAD, 2); // second parameter - parameters map
      // The helper returns void, so nothing is left on the operand stack and the original body
      // runs as before.
      mv.visitMethodInsn(INVOKESTATIC, Type.getInternalName(SeleniumWeavingHelper.class), "execute", "(Ljava/lang/Object;Ljava/lang/String;Ljava/util/Map;)V", false);
    } catch (Exception e) {
      try {
        ILogger log = LogFactory.INSTANCE.getLogger("TestNGMethodVisitor");
        log.error("Failed trying to instrument. Error:", e);
        ErrorsManager.getInstance().setLastErrorAsString(e);
      }
      catch (Exception e1) {
        // If logging fails as well, the trace goes to standard error and the original exception is
        // still recorded.
        e1.printStackTrace();
        ErrorsManager.getInstance().setLastErrorAsString(e);
      }
    }
  }

}
