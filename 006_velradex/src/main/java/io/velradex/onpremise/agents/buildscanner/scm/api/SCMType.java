/*
 * Supported source-control kinds; valuesToString yields "[git, none]" for messages.
 */
package io.velradex.onpremise.agents.buildscanner.scm.api;

import java.util.Arrays;

public enum SCMType {
    git,
    none; //null object


    public static String valuesToString() {
        return Arrays.toString(SCMType.values());
    }
}
