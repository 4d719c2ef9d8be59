/*
 * Holds optional filter strings for a build session: included and excluded packages, namespaces
 * and file patterns. Lombok generates accessors, equals, hashCode and both all-field and
 * no-argument constructors, while toString is written out by hand. Unknown JSON properties are
 * skipped when Jackson reads this type.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdditionalArgumentsData {
	private String packagesIncluded;
	private String packagesExcluded;

	private String includedNamespaces;
	private String excludedNamespaces;
	
	private String includedFilePatterns;
	private String excludedFilePatterns;
		
	/**
	 * The remaining four fields stay null.
	 */
	public AdditionalArgumentsData(String packagesIncluded, String packagesExcluded) {
		this.packagesIncluded = packagesIncluded;
		this.packagesExcluded = packagesExcluded;
	}

	@Override
	public String toString() {
		// Prints every field, including those that are null.
		return String.format("(packagesIncluded=%s, packagesExcluded=%s, includedNamespaces=%s, excludedNamespaces=%s, includedFilePatterns=%s, excludedFilePatterns=%s)", packagesIncluded, packagesExcluded, includedNamespaces, excludedNamespaces, includedFilePatterns, excludedFilePatterns);
	}
}
