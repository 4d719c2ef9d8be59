/*
 * A single-method contract: implementers supply reload(), taking and returning nothing.
 */
package io.velradex.onpremise.agents.infra.interfaces;

public interface Reloadable {
    void reload();
}
