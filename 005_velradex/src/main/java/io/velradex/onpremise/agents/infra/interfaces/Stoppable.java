/*
 * A single-method contract: implementers supply stop(), taking and returning nothing.
 */
package io.velradex.onpremise.agents.infra.interfaces;

public interface Stoppable {
    void stop();
}
