/*
 * Wraps one footprints container, created at construction, and forwards registration, hits and
 * flushes to it. addMethod returns the zero-based slot that applyMethodHit later takes.
 * flushFootprints returns copies of the methods that were hit and resets their counts. The static
 * handlers log failures to report a hit and never rethrow.
 */
package io.velradex.onpremise.agents.commons.footprints;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

public abstract class MethFootprintsCollector<T extends MethFootprintsContainer<D>, D extends MethFootprint> {

    private static Logger LOG = LogFactory.getLogger(MethFootprintsCollector.class);

    protected T footprintsContainer;


    /**
     * createFootprintContainer runs from this constructor, before a subclass's own field
     * initializers, so implementations must not depend on fields of the subclass.
     */
    public MethFootprintsCollector() {
        footprintsContainer = createFootprintContainer();
    }


    public List<D> flushFootprints() {
        return footprintsContainer.flushFootprints();
    }

    public int addMethod(D methodData) {
        LOG.debug("Adding method {}", methodData);
        return footprintsContainer.addMethod(methodData);
    }

    public D[] getAllFootprints() {
        return footprintsContainer.getMethodFootprintArray();
    }

    public void applyMethodHit(int methodId) {
        footprintsContainer.reportMethodHit(methodId);
    }

    protected static void handleHitException(Exception e, String hitName) {
        // Any NullPointerException, subclasses included, goes to the log that names the class
        // loader instead of the generic error log.
        if (e instanceof NullPointerException) {
            handleHitNullPointerException((NullPointerException) e, hitName);
            return;
        }

        LOG.error("Failed to report " + hitName + " hit. Error: ", e);
    }

    protected static void handleHitNullPointerException(NullPointerException e, String hitName) {
        ClassLoader classLoader = MethFootprintsCollector.class.getClassLoader();

        LOG.error("Failed to report " + hitName + " hit due to null pointer exception. It might be due to different class loader. Class Loader: '{}' Error: ",
                classLoader,
                e);
    }

    protected abstract T createFootprintContainer();
}
