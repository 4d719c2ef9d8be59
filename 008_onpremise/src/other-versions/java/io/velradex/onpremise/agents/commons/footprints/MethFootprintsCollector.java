/*
 * Thin abstract front end over a footprints container that a subclass supplies through
 * createFootprintContainer. addMethod registers a footprint and returns its index, which callers
 * later pass to applyMethodHit; flushFootprints and getAllFootprints read the container back, and
 * the static handlers log failures from hit reporting.
 */
package io.velradex.onpremise.agents.commons.footprints;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

public abstract class MethFootprintsCollector<T extends MethFootprintsContainer<D>, D extends MethFootprint> {

    private static Logger LOG = LogFactory.getLogger(MethFootprintsCollector.class);

    /**
     * Initialized while the base constructor runs, before subclass field initializers, so
     * createFootprintContainer must not rely on subclass instance fields.
     */
    protected T footprintsContainer = createFootprintContainer();

    public List<D> flushFootprints()
    {
        // thread safe is handled in the container level
        return footprintsContainer.flushFootprints();
    }

    public int addMethod(D methodData)
    {
        LOG.debug("Adding method {}", methodData);
        return footprintsContainer.addMethod(methodData);
    }

    public D[] getAllFootprints()
    {
        return footprintsContainer.getMethodFootprintArray();
    }

    public void applyMethodHit(int methodId)
    {
        footprintsContainer.reportMethodHit(methodId);
    }

    protected static void handleHitException(Exception e, String hitName)
    {
        // A NullPointerException gets its own message that also logs this class's class loader;
        // any other exception gets the generic error below.
        if (e instanceof NullPointerException)
        {
            handleHitNullPointerException((NullPointerException)e, hitName);
            return;
        }

        LOG.error("Failed to report " + hitName + " hit. Error: ", e);
    }

    protected static void handleHitNullPointerException(NullPointerException e, String hitName)
    {
        ClassLoader classLoader = MethFootprintsCollector.class.getClassLoader();
        LOG.error("Failed to report " + hitName + " hit due to null pointer exception. " +
                "It might be due to different class loader. Class Loader: '{}' Error: ",
                classLoader, e);
    }

    protected abstract T createFootprintContainer();
}
