/*
 * Counts hits on API handler methods: the static entry point takes the called object and a method
 * id, looks up that method's footprint index under the object's runtime class name, and records a
 * hit there. On a miss, the class is analyzed for Spring request mappings, the routes found are
 * added to the container, and the lookup is tried once more. The constructor puts the newest
 * collector in a static field, so the static entry point works only after a collector exists. Any
 * exception on this path goes to handleHitException and does not reach the caller.
 */
package io.velradex.onpremise.agents.apianalytics.footprints;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.apianalytics.instrument.ClassDiscoveryDTO;
import io.velradex.onpremise.agents.apianalytics.instrument.spring.SpringRequestMappingAnalyzer;
import io.velradex.onpremise.agents.commons.footprints.MethFootprintsCollector;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public class APAFootprintsCollector extends MethFootprintsCollector<APAFootprintsContainer, APAMethodFootprint>  {

    private static Logger LOG = LogFactory.getLogger(APAFootprintsCollector.class);

    /**
     * Set by each constructor call, so static hits go to the most recently built collector.
     */
    private static APAFootprintsCollector instance;

    public APAFootprintsCollector() {
        super();
        instance = this;
    }

    public static void exploreAndReportHit(Object apiCall, String methodId) {
        try {
            instance.discoverClassRoutesAndHitMethod(apiCall, methodId);
        }
        catch (Exception e) {
            handleHitException(e, "method");
        }
    }

    protected void discoverClassRoutesAndHitMethod(Object apiCall, String methodId) {
        String className = apiCall.getClass().getName();

        // Fast path: once a class's routes are registered, a hit costs one lookup and no class
        // analysis.
        if (applyMethodHitById(className, methodId)) {
            return; // exit quickly - no methodFootprints exploring needed.
        }

        LOG.info("Detecting api routes of '{}'", className);

        // explore class methods and add them to footprintsContainer
        ClassDiscoveryDTO dto = new ClassDiscoveryDTO(apiCall.getClass());
        exploreSpringMapping(dto, methodId);
    }

    protected void exploreSpringMapping(ClassDiscoveryDTO dto, String methodId) {
        SpringRequestMappingAnalyzer explorer = new SpringRequestMappingAnalyzer(dto);

        // The analyzer's result replaces the argument, so the checks below use the explored
        // routes.
        dto = explorer.execute();

        // An empty result registers nothing, so the next hit on the same class misses again and
        // repeats the exploration.
        if (!dto.isEmpty()) {
            footprintsContainer.addClassMethods(dto);

            // Retry after registration; it fails only when the analyzer produced no route with
            // this methodId.
            if (!applyMethodHitById(dto.getClassName(), methodId)) {
                LOG.error("The methodId='{}' not found in routingInfo of class:'{}' - cannot report hit", methodId, dto.getClassName());
            }
        }

        LOG.debug("Class '{}': routes were added to footprints container", dto.getClassName());
    }

    /**
     * Returns true only when the pair was found and its hit was applied; callers use false to
     * decide whether to explore.
     */
    protected boolean applyMethodHitById(String className, String methodId) {
        int methodIndex = footprintsContainer.getMethodIndex(className, methodId);
        if (methodIndex != APAFootprintsContainer.METHOD_ID_NOT_EXISTS) {
            applyMethodHit(methodIndex);
            return true;
        }

        LOG.info("Not found methodId:'{}' of class '{}'", methodId, className);
        return false;
    }

    /**
     * Supplies the container type whose getMethodIndex and addClassMethods this collector calls on
     * footprintsContainer.
     */
    @Override
    protected APAFootprintsContainer createFootprintContainer() {
        return new APAFootprintsContainer();
    }
}
