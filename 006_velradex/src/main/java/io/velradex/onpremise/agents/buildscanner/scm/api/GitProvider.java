package io.velradex.onpremise.agents.buildscanner.scm.api;

import java.util.Arrays;

/**
 * Possible values for git provider data.<br>
 **/
public enum GitProvider {
    /**
     * The lowercase constant names are the exact strings that valueOf accepts and valuesToString
     * prints.
     */
    github,
    bitbucket,
    gitlab,
    none;

    /**
     * Produces "[github, bitbucket, gitlab, none]", in declaration order.
     */
    public static String valuesToString(){
        return Arrays.toString(GitProvider.values());
    }
}
