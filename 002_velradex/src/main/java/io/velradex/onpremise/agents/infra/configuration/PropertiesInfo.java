/*
 * Records one property's name with its old and new value, set only through the all-arguments
 * constructor.
 */
package io.velradex.onpremise.agents.infra.configuration;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class PropertiesInfo {

    private String propertyName;
    private String oldValue;
    private String newValue;
}
