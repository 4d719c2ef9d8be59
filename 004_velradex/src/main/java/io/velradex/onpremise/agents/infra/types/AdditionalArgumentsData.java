/*
 * Holds six optional string filters for a build session: included and excluded packages,
 * namespaces and file patterns. Lombok supplies accessors, equals/hashCode and the no-arg and
 * six-argument constructors, and Jackson skips unknown JSON properties when reading it.
 */
package io.velradex.onpremise.agents.infra.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties( ignoreUnknown = true )
public class AdditionalArgumentsData {
    
    private String packagesIncluded;
    private String packagesExcluded;
    private String includedNamespaces;
    private String excludedNamespaces;
    private String includedFilePatterns;
    private String excludedFilePatterns;

    /**
     * Sets only the two package filters, so the namespace and file-pattern fields stay null.
     */
    public AdditionalArgumentsData(String packagesIncluded, String packagesExcluded){
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
    }

    /**
     * Replaces Lombok's toString, and String.format prints any unset field as "null".
     */
    @Override
    public String toString() {
        return String.format("(packagesIncluded=%s, packagesExcluded=%s, includedNamespaces=%s, " +
                        "excludedNamespaces=%s, includedFilePatterns=%s, excludedFilePatterns=%s)",
                packagesIncluded, packagesExcluded, includedNamespaces, excludedNamespaces, includedFilePatterns, excludedFilePatterns);
    }
}
