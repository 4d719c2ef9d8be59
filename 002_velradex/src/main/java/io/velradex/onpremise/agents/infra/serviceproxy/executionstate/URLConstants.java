/*
 * Holds shared string constants, two path segments and three query parameter names; the private
 * constructor throws, so no instance can be created.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.executionstate;

public final class URLConstants {

	public static final String V3 = "v3";
    public static final String TEST_EXECUTION = "testExecution";
    public static final String CUSTOMERID_PARAM = "customerId";
    public static final String LABID_PARAM = "labId";
    public static final String EXECUTIONID_PARAM = "executionId";

    private URLConstants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
