/*
 * Test outcomes whose toString gives the lowercase text that test end events carry as their
 * result.
 */
package io.velradex.onpremise.agents.testlistener.rest.api;

public enum TestResult {
    FAILED("failed"),
    PASSED("passed"),
    SKIPPED("skipped");

    private final String name;

    private TestResult(String result){
        name = result;
    }

    public String toString(){
        return name;
    }

}
