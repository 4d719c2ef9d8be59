/*
 * Holds the shared constant for a test with no external id.
 */
package io.velradex.onpremise.agents.integrations.core;

public interface ExternalTestId {
	String NONE = null;
}
