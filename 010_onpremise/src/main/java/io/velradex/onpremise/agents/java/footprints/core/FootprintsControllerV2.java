package io.velradex.onpremise.agents.java.footprints.core;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.java.footprints.ICodeCoverageManagerNgV1;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsController;
import io.velradex.onpremise.agents.java.footprints.codecoveragev2.api.RawFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsControllerApi;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsSettings;
import io.velradex.onpremise.agents.java.footprints.core.buffer.FootprintsRequestUtils;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

/**
 * An abstract class for FootprintsController for version 2 of the FootprintsService.
 * This class provides a general implementation for responsibilities that are common to different
 * families of footprints services.
 *
 * @param <T> configuration data type. Should be inherited from {@link ConfigurationData}.
 */
public abstract class FootprintsControllerV2<T extends ConfigurationData> implements FootprintsControllerApi<T> {

    private final Logger logger;

    protected ICodeCoverageManagerNgV1 codeCoverageManagerNgV1;
    protected RawFootprintsController rawFootprintsController;
    protected FootprintsSettings footprintsSettings;


    protected FootprintsControllerV2(Logger logger, FootprintsSettings footprintsSettings,
                                         ICodeCoverageManagerNgV1 codeCoverageManagerNgV1,
                                         RawFootprintsController rawFootprintsController) {
        this.logger = logger;
        this.footprintsSettings = footprintsSettings;
        this.codeCoverageManagerNgV1 = codeCoverageManagerNgV1;
        this.rawFootprintsController = rawFootprintsController;
    }

    /**
     * Starts the footprints controller.
     */
    @Override
    public void start() {
        logger.info("Started");

        rawFootprintsController.start();
    }


    /**
     * Stops the footprints controller.
     */
    @Override
    public void shutDown() {
        endFootprintsCollection();

        rawFootprintsController.stop();

        logger.info("Shut down");
    }

    /*
        Logic to be invoked for ending footprint collections
     */

    /**
     * Flushes the thread footprints to the buffer and returns the anonymous context footprints converted to final.
     * Method invoked when the lastRawFootprintsRequest (the one in anonymous context after ending execution) is not ignored,
     * and it needs to be added as final data.
     *
     * @param lastRawFootprintsRequest          - the raw footprints request from the anonymous context when the execution was closed.
     *                                          (the close of the execution is the last action that trigger this flow, thus the anonymous context)
     * @param threadRawFootprintsRequests - the raw footprints of all threads
     */
    private RawFootprintsRequest flushFootprintsAndMarkAsFinalNonThreadFootprints(RawFootprintsRequest lastRawFootprintsRequest, List<RawFootprintsRequest> threadRawFootprintsRequests) {
        // Thread requests are buffered before the anonymous request is returned as final, so the
        // final-marked request is added last.
        threadRawFootprintsRequests.forEach(this::addDataToFootprintsBuffer);

        return FootprintsRequestUtils.convertToFinal(lastRawFootprintsRequest);
    }

    /**
     * Flushes the footprints and marks only the last one as final. Send them to the buffer. <br>
     * This method is executed when the lastRawFootprintsRequest (the one in anonymous context after ending execution) is being ignored.
     * Therefore, it forces a final flag on the last non-ignored thread footprints.
     *
     * @param lastRawFootprintsRequest        - the raw footprints request from the anonymous context when the execution was closed. It's ignored because of some reason.
     *
     * @param threadRawFootprintsRequests - the raw footprints of all threads
     */
    private RawFootprintsRequest flushFootprintsAndMarkAsFinalLastThreadFootprints(RawFootprintsRequest lastRawFootprintsRequest, List<RawFootprintsRequest> threadRawFootprintsRequests) {
        // we only need to handle the thread raw footprints if we ignore the application services raw footprints
        Deque<RawFootprintsRequest> noIgnoredThreadRfrs = getNoIgnoredRawFootprintsRequests(threadRawFootprintsRequests);

        // if no-ignored footprints were not found, return null
        if (noIgnoredThreadRfrs.isEmpty()) {
            // Everything was ignored: the caller passes null to addDataToFootprintsBuffer, which
            // drops it, so no final request is sent at all.
            return null;
        }

        // take the last element for final processing
        RawFootprintsRequest lastThreadRawFootprintsRequest = noIgnoredThreadRfrs.removeLast();

        // flush non-final data
        noIgnoredThreadRfrs.forEach(this::addDataToFootprintsBuffer);
        // flush the rest non-final data
        addDataToFootprintsBuffer(lastRawFootprintsRequest);

        // return the rfr that has the final flag to be flushed.
        return FootprintsRequestUtils.convertToFinal(lastThreadRawFootprintsRequest);
    }

    /**
     * Logic to be invoked for ending footprint collections.
     * Retrieve the raw footprints from the anonymous context and the thread footprints
     *
     */
    @Override
    public synchronized void endFootprintsCollection() {
        // Synchronized so the final collection cannot interleave with subclass flushes that hold
        // the same lock.
        logger.info("end footprints collection");

        // at the end - get the footprints from the anonymous context
        RawFootprintsRequest lastRawFootprintsRequest = codeCoverageManagerNgV1.getRawFootprintsRequestAndResetToAnonymousContext();
        // Both sources are read and cleared up front; the branch below only decides which request
        // carries the final flag.
        List<RawFootprintsRequest> threadRawFootprintsRequests = codeCoverageManagerNgV1.getAllThreadRawFootprintsRequestAndCleanMap();

        RawFootprintsRequest finalRawFootprintsRequest;

        // When the anonymous request counts (non-null, has hits, not a disallowed init request) it
        // is the final one; otherwise the last usable thread request is.
        if (!isIgnored(lastRawFootprintsRequest)) {
            finalRawFootprintsRequest = flushFootprintsAndMarkAsFinalNonThreadFootprints(lastRawFootprintsRequest, threadRawFootprintsRequests);
        } else {
            finalRawFootprintsRequest = flushFootprintsAndMarkAsFinalLastThreadFootprints(lastRawFootprintsRequest, threadRawFootprintsRequests);
        }
        // May be null; it is then dropped, and only the non-final requests already added were
        // buffered.
        addDataToFootprintsBuffer(finalRawFootprintsRequest);

        logger.info("finalRawFootprintsRequest: {}", finalRawFootprintsRequest);

    }

    protected void addDataToFootprintsBuffer(RawFootprintsRequest rawFootprintsRequest) {
        // Single filter for every buffered request: nulls, disallowed init requests and requests
        // without hits never reach the raw controller.
        if (isIgnored(rawFootprintsRequest)) {
            return;
        }
        rawFootprintsController.addRawFootprintsRequest(rawFootprintsRequest);
    }

    private boolean isIgnored(RawFootprintsRequest rawFootprintsRequest) {
        if (rawFootprintsRequest == null) {
            logger.debug("ignore rawFootprintsRequest with null value");
            return true;
        }
        // Init footprints are sent only when the current settings allow it; the settings may
        // change at runtime through updateConfiguration.
        if (rawFootprintsRequest.isInitFootprints() && !footprintsSettings.isSendInitFootprints()) {
            logger.info("ignore init rawFootprintsRequest because footprintsSettings.isSendInitFootprints=false");
            return true;
        }
        if (rawFootprintsRequest.isHitsEmpty()) {
            logger.debug("ignore rawFootprintsRequest with empty hits ({})", rawFootprintsRequest);
            return true;
        }

        return false;
    }

    private Deque<RawFootprintsRequest> getNoIgnoredRawFootprintsRequests(List<RawFootprintsRequest> unfilteredRawFootprintsRequests) {
        // A deque keeps the input order and gives removeLast to pick the last usable request as
        // final.
        Deque<RawFootprintsRequest> deque = new LinkedList<>();
        unfilteredRawFootprintsRequests.stream()
                .filter(rfr -> !isIgnored(rfr))
                .forEach(deque::add);

        return deque;
    }

    protected void updateConfiguration(FootprintsSettings footprintsSettings) {
        this.footprintsSettings = footprintsSettings;
    }

    @Override
    public void onConfigurationChanged(T configuration) {
        // A null configuration leaves both settings and raw controller unchanged.
        if (configuration == null) {
            return;
        }
        FootprintsSettings newFootprintsSettings = configuration.getFootprintsSettings();

        // The subclass hook runs before the raw controller is updated;
        // ApplicationServerFootprintsController reloads its timer here.
        updateConfiguration(newFootprintsSettings);
        rawFootprintsController.updateConfiguration(configuration);
    }
}
