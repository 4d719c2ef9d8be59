/*
 * Lists the SCM kinds, git or none; valuesToString formats them for messages.
 */
package io.velradex.onpremise.agents.infra.git.configuration;

import java.util.Arrays;

public enum SCMType {
    git,
    none;
    
    public static String valuesToString() {
        return Arrays.toString(SCMType.values());
    }
    
}
