/*
 * Lists the hosting providers an SCM setting may name, with none as the fallback.
 */
package io.velradex.onpremise.agents.infra.git.configuration;

import java.util.Arrays;

public enum GitProvider {
    github,
    bitbucket,
    gitlab,
    none;
    
    public static String valuesToString() {
        return Arrays.toString(GitProvider.values());
    }
}
