/*
 * Carries six optional include and exclude filter strings, for packages, namespaces and file
 * patterns, as a JSON-mappable value. Jackson skips unknown properties when reading it. Lombok's
 * @Data supplies the accessors, equals and hashCode, and it leaves out its own toString because
 * this class declares one. @AllArgsConstructor adds a six-argument constructor that takes the
 * fields in the order they are declared.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.AllArgsConstructor;
import lombok.Data;

@JsonIgnoreProperties(
    ignoreUnknown = true
)
@Data
@AllArgsConstructor
public class AdditionalArgumentsData {
    private String packagesIncluded;
    private String packagesExcluded;
    private String includedNamespaces;
    private String excludedNamespaces;
    private String includedFilePatterns;
    private String excludedFilePatterns;

    public AdditionalArgumentsData() {
    }

    /**
     * Sets only the package filters; the namespace and file-pattern fields stay null.
     */
    public AdditionalArgumentsData(String packagesIncluded, String packagesExcluded) {
        this.packagesIncluded = packagesIncluded;
        this.packagesExcluded = packagesExcluded;
    }

    @Override
    public String toString() {
        return String.format("(packagesIncluded=%s, packagesExcluded=%s, includedNamespaces=%s, excludedNamespaces=%s, includedFilePatterns=%s, excludedFilePatterns=%s)", new Object[]{this.packagesIncluded, this.packagesExcluded, this.includedNamespaces, this.excludedNamespaces, this.includedFilePatterns, this.excludedFilePatterns});
    }
}
