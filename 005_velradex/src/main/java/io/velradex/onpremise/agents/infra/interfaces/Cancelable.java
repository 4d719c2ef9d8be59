/*
 * A single-method contract: implementers supply cancel(), taking and returning nothing.
 */
package io.velradex.onpremise.agents.infra.interfaces;

public interface Cancelable {
    void cancel();
}
