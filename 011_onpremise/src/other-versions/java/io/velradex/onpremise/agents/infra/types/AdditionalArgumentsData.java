/*
 * Holds six optional settings for packages, namespaces and file patterns, each as a single string.
 * Lombok generates the accessors, equality, and the empty and six-argument constructors. When it
 * is read from JSON, unknown fields are ignored.
 */
package io.velradex.onpremise.agents.infra.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.lombok.AllArgsConstructor;
import io.velradex.dependencies.lombok.Data;
import io.velradex.dependencies.lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalArgumentsData {
    private String packagesIncluded;
    private String packagesExcluded;
    private String includedNamespaces;
    private String excludedNamespaces;
    private String includedFilePatterns;
    private String excludedFilePatterns;

    /**
     *
     * @param packagesIncluded - list of include packages
     * @param packagesExcluded - list of excluded packages
     */
    public AdditionalArgumentsData(String packagesIncluded, String packagesExcluded) {
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
    }
    
    @Override
    public String toString() {
        // Takes the place of Lombok's toString and prints null fields as "null". The class name is
        // left out, so the result reads as a parenthesised group when it is nested in
        // BuildSessionData's output.
        return String.format("(packagesIncluded=%s, packagesExcluded=%s, includedNamespaces=%s, excludedNamespaces=%s, includedFilePatterns=%s, excludedFilePatterns=%s)", packagesIncluded, packagesExcluded, includedNamespaces, excludedNamespaces, includedFilePatterns, excludedFilePatterns);
    }
}
