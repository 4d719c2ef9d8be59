/*
 * Declares dispose, for objects that release what they hold.
 */
package io.velradex.onpremise.agents.commons;

public interface IDisposable {
    void dispose();
}
