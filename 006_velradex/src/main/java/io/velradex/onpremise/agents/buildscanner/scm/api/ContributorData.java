/*
 * Pairs a contributor name with an email, with Lombok-generated accessors and equality; toString
 * prints both fields inside braces.
 */
package io.velradex.onpremise.agents.buildscanner.scm.api;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ContributorData {
    private String contributorName;
    private String contributorEmail;

    @Override
    public String toString() {
        return String.format("{contributorName='%s', contributorEmail='%s'}", contributorName, contributorEmail);
    }
}
