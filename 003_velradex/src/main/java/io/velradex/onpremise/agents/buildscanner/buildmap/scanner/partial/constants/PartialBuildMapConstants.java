/*
 * Holds one shared constant: the poison-pill marker text for partial scans.
 */
package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.constants;

public class PartialBuildMapConstants {
    public static final String SCAN_POISON_PILL_TEXT = "PoisonPill";
}
