package io.velradex.onpremise.agents.instrumentation.bytecode;

import java.nio.file.Path;

public interface BytecodeTransformer {

    /**
     * Returns the rewritten class bytes; classPath identifies where the class came from.
     */
    byte[] transform(Path classPath, byte[] bytes);
}
