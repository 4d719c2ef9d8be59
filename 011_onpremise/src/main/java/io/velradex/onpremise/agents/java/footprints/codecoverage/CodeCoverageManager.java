/*
 * Routes coverage recording through one manager that owns a method-hit collector and a line-hit
 * collector. Registration calls hand out integer ids, and the static report methods record hits by
 * those ids, so an id must come from addMethod or addFile before a report uses it. The constructor
 * stores itself in a static field, so the static entry points reach the manager constructed last.
 * The get methods drain the collectors, so each recorded hit is returned by at most one drain.
 */
package io.velradex.onpremise.agents.java.footprints.codecoverage;

import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManager;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.LineHitsCollector;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.LinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodHitsCollector;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodsHits;

import static java.lang.String.format;

public class CodeCoverageManager implements ICodeCoverageManager {

    private MethodHitsCollector methodHitsCollector;
    private LineHitsCollector lineHitsCollector;

    private static CodeCoverageManager instance;

    public CodeCoverageManager() {
        lineHitsCollector = new LineHitsCollector();
        methodHitsCollector = new MethodHitsCollector();
        // Each new manager replaces the static instance, and earlier managers stop receiving
        // static reports.
        instance = this;
    }

    public synchronized void clearHits() {
        methodHitsCollector.clearHits();
        lineHitsCollector.clearHits();
    }

    public synchronized MethodsHits getMethodHitsAndClear() {
        return methodHitsCollector.getFootprintsAndClear();
    }

    public synchronized LinesHits getLineHitsAndClear() {
        return lineHitsCollector.getLineFootprintsAndClear();
    }

    /**
     * Takes no manager lock; the call goes straight to the collector's unsynchronized
     * addMethodHit.
     */
    public void addMethodHit(int runtimeMethodId) {
        methodHitsCollector.addMethodHit(runtimeMethodId);
    }

    public void addLineHit(int runtimeFileId, int lineNumber) {
        lineHitsCollector.addLineHit(runtimeFileId, lineNumber);
    }

    public synchronized int addMethod(MethodData methodData) {
        return methodHitsCollector.addMethod(methodData);
    }

    @Override
    public int registerMethod(String uniqueId, String fileName) {
        // Wraps the two strings in a MethodData and registers it under the manager lock, returning
        // the id that reportMethodHit later takes.
        return addMethod(new MethodData(uniqueId, fileName));
    }

    public synchronized int addFile(String fileName) {
        return lineHitsCollector.addFile(fileName);
    }

    public MethodData[] getMethodData() {
        return methodHitsCollector.getMethodDataArray();
    }


    //This method is called on run-time
    public static void reportMethodHit(int runtimeMethodId) {
        try {
            // If no manager was constructed where this class was loaded, instance is null and the
            // NullPointerException is handled below.
            instance.addMethodHit(runtimeMethodId);
        } catch (Throwable e) {
            handleHitException(e, "method");
        }
    }

    //This method is called on run-time
    public static void reportLineHit(int runtimeFileId, int lineNumber) {
        try {
            instance.addLineHit(runtimeFileId, lineNumber);
        } catch (Throwable e) {
            handleHitException(e, "line");
        }
    }

    private static void handleHitException(Throwable e, String hitName) {
        String ERR_FMT = "Failed to report hit for '%s'";
        String NULL_PTR_EXCEPTION_ERR_FMT = "Failed to report hit for '%s'. It might be due to different class loader; the current class Loader: '%s'";

        // For a NullPointerException the message also names this class's loader, since a manager
        // created under another loader leaves this copy's instance null.
        String errMsg = (e instanceof NullPointerException)
                ? format(NULL_PTR_EXCEPTION_ERR_FMT, hitName, CodeCoverageManager.class.getClassLoader())
                : format(ERR_FMT, hitName);

        AgentLifeCycle.notifyExceptionInfo(CodeCoverageManager.class, errMsg, e);
    }

}
