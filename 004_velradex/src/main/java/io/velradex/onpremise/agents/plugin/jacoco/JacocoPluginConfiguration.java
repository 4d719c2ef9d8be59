/*
 * Holds the property name to use, defaulting to argLine, with Lombok-generated accessors.
 */
package io.velradex.onpremise.agents.plugin.jacoco;

import lombok.Data;

@Data
public class JacocoPluginConfiguration {

    private String propertyName = "argLine";
}
