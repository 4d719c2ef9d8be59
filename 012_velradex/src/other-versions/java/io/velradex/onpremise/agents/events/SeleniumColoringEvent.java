/*
 * Immutable internal event recording which coloring method was used, browser agent script or HTTP
 * cookie; Lombok supplies the constructor, getters and equality.
 */
package io.velradex.onpremise.agents.events;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
@Getter
public final class SeleniumColoringEvent implements AgentInternalEvent {

    public enum ColoringMethod {
        BROWSER_AGENT_SCRIPT, HTTP_COOKIE;
    }

    private final ColoringMethod coloringMethod;
}
