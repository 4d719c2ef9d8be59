package io.velradex.onpremise.agents.module;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Wraps the agent's transformer so that, on Java 9 and later, a class of a named module that is
 * redefined (java.net.URL, for instance) may call the agent's classes: its module is made to read
 * the agent's module before the class is woven. On Java 8 it only delegates.
 */
public class ModuleClassFileTransformer {

    private final Instrumentation instrumentation;

    public ModuleClassFileTransformer(Instrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    public ClassFileTransformer wrap(final ClassFileTransformer transformer) {
        return new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                    ProtectionDomain protectionDomain, byte[] classfileBuffer) throws IllegalClassFormatException {
                // Only a redefined class already has a Class whose module can be changed; a class
                // loaded for the first time passes straight through.
                if (classBeingRedefined != null) {
                    addReadsToAgentModule(classBeingRedefined);
                }
                // Delegates whether or not the read edge could be added.
                return transformer.transform(loader, className, classBeingRedefined, protectionDomain, classfileBuffer);
            }
        };
    }

    void addReadsToAgentModule(Class<?> clazz) {
        try {
            // Reflection keeps this class loadable on Java 8, where getModule does not exist and
            // the lookup throws NoSuchMethodException.
            Method getModule = Class.class.getMethod("getModule");
            Object module = getModule.invoke(clazz);
            Object agentModule = getModule.invoke(ModuleClassFileTransformer.class);
            Class<?> moduleClass = module.getClass();
            // Nothing to do when the module already reads the agent's module, as an unnamed module
            // reads every module.
            if ((Boolean) moduleClass.getMethod("canRead", moduleClass).invoke(module, agentModule)) {
                return;
            }
            Method redefineModule = Instrumentation.class.getMethod("redefineModule", moduleClass, Set.class, Map.class,
                    Map.class, Set.class, Map.class);
            // Adds only a read edge to the agent's module; exports, opens, uses and provides stay
            // empty.
            redefineModule.invoke(instrumentation, module, Collections.singleton(agentModule), Collections.emptyMap(),
                    Collections.emptyMap(), Collections.emptySet(), Collections.emptyMap());
        } catch (NoSuchMethodException e) {
            // Java 8: no modules
        } catch (Exception e) {
            // the class is woven anyway; its calls to the agent may then fail and are reported there
        }
    }
}
