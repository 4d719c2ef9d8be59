package io.velradex.onpremise.agents.commons.instrument.utils;

/**
 * The line ids of the build map and the footprints, as commons.signatures gives them.
 */
public class LineNamingHelper extends io.velradex.onpremise.agents.commons.signatures.LineNamingHelper {
}
