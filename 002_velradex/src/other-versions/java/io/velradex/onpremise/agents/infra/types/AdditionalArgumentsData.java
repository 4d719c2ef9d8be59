/*
 * Carries optional include and exclude filters for packages, namespaces and file patterns as plain
 * strings. Lombok supplies accessors, equality and the no-argument and all-argument constructors,
 * and Jackson ignores unknown JSON properties. The two-argument constructor sets only the package
 * filters and leaves the other four null.
 */
package io.velradex.onpremise.agents.infra.types;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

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


    public AdditionalArgumentsData(String packagesIncluded, String packagesExcluded){
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
    }

    @Override
    public String toString() {
       // Lists all six fields and prints null for any that is unset.
       return String.format("(packagesIncluded=%s, packagesExcluded=%s, includedNamespaces=%s, excludedNamespaces=%s, includedFilePatterns=%s, excludedFilePatterns=%s)",
               packagesIncluded, packagesExcluded, includedNamespaces, excludedNamespaces, includedFilePatterns, excludedFilePatterns);
    }
}
