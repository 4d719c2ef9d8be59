/*
 * Immutable internal event recording which coloring method was used: a browser agent script or an
 * HTTP cookie.
 */
package io.velradex.onpremise.agents.events;

import java.beans.ConstructorProperties;

import lombok.Value;

@Value
public class SeleniumColoringEvent implements AgentInternalEvent {

    public enum ColoringMethod {
        BROWSER_AGENT_SCRIPT,
        HTTP_COOKIE
    }

    /**
     * The constructor does not reject null here.
     */
    private final ColoringMethod coloringMethod;

    //--- Lifecycle ---
    @ConstructorProperties("coloringMethod")
    public SeleniumColoringEvent(ColoringMethod coloringMethod) {
        this.coloringMethod = coloringMethod;
    }

}
