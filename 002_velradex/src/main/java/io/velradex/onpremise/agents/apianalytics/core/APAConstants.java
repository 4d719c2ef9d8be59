/*
 * Shared names for the console log marker and a thread label.
 */
package io.velradex.onpremise.agents.apianalytics.core;

public final class APAConstants  {

    public static final String APP_MARKER = "Velradex Test Listener";
    public static String APA_FRS_THREAD = "apa-frs";

    private APAConstants() {
    }
}
