package io.velradex.onpremise.agents.infra.utils.jvm;

/** Runs a piece of start-up code whose failure must not stop the host JVM or the agent. */
public final class CodeRunner {

    private CodeRunner() {
    }

    public interface CodeWithException {
        void run() throws Throwable;
    }

    /** Runs the code; anything it throws is dropped. */
    public static void executeWithSilentException(CodeWithException code) {
        // Catching Throwable also drops errors such as NoClassDefFoundError, not only exceptions.
        try {
            code.run();
        } catch (Throwable ignored) {
            // silent by contract: the caller goes on without what the code would have set up
        }
    }
}
