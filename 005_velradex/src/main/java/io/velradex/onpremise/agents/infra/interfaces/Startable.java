/*
 * A single-method contract: implementers supply start(), taking and returning nothing.
 */
package io.velradex.onpremise.agents.infra.interfaces;

public interface Startable {
    void start();
}
