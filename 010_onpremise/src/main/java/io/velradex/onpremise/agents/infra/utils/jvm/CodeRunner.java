package io.velradex.onpremise.agents.infra.utils.jvm;

/**
 * Runs a piece of code whose failure must not stop the caller, such as logging set-up in an agent's
 * static initializer: any Throwable it throws is swallowed.
 */
public final class CodeRunner {

    public interface CodeWithException {
        void run() throws Throwable;
    }

    public static void executeWithSilentException(CodeWithException code) {
        try {
            code.run();
        } catch (Throwable ignored) {
            // silent by contract
        }
    }

    private CodeRunner() {
    }
}
