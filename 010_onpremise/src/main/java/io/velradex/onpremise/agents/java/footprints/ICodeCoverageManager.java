package io.velradex.onpremise.agents.java.footprints;

/**
 * The code coverage manager as the instrumentation sees it: files and methods are registered when
 * a class is transformed, and the instrumented code reports hits by the returned ids through the
 * static reportMethodHit / reportLineHit methods of the implementing class.
 */
public interface ICodeCoverageManager {

    /**
     * Returns the runtime id that instrumented code passes to addMethodHit.
     */
    int registerMethod(String uniqueId, String fileName);

    /**
     * Returns the runtime file id used by addLineHit.
     */
    int addFile(String fileName);

    void addMethodHit(int runtimeMethodId);

    void addLineHit(int runtimeFileId, int lineNumber);
}
