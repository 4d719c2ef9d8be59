package io.velradex.onpremise.agents.testlistener.service.proxy.footprints;

import io.velradex.onpremise.agents.testlistener.codecoverage.api.ExecutionFootprints;

import java.util.List;

/**
 * Supplies the footprints to be sent in one submission.
 */
public interface FootprintsSendPreprocessor {

    /**
     * @return a list of the relevant footprints.
     */
    List<ExecutionFootprints> prepareFootprints();

}
