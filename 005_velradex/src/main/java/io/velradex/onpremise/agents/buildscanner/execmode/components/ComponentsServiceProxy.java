/*
 * Contract for sending component update or delete requests for one build session id; each call
 * returns a success flag.
 */
package io.velradex.onpremise.agents.buildscanner.execmode.components;

public interface ComponentsServiceProxy {

    boolean updateComponents(String bsId, ComponentsRequest request);

    public boolean deleteComponents(String bsId, ComponentsRequest request);
}
