/*
 * Holds the input for creating a pull-request build session: the app name, the included and
 * excluded package strings, and a nested PullRequestParams with repository URL, pull-request
 * number, latest commit and target branch. Lombok generates the accessors, equals/hashCode and
 * both constructors, and Jackson skips unknown JSON properties when reading either class.
 */
package io.velradex.onpremise.agents.infra.serviceproxy.buildsession;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class PullRequestBuildSessionCreateData {
    @Getter
    @Setter
    private String appName;
    @Getter
    @Setter
    private String packagesIncluded;
    @Getter
    @Setter
    private String packagesExcluded;

    @Getter
    @Setter
    private PullRequestParams pullRequestParams;

    /**
     * Prints every field, with the nested params rendered by their own toString inside
     * parentheses.
     */
    @Override
    public String toString() {
        return String.format("PullRequestBuildSessionCreateData [appName=%s, packagesIncluded=%s, packagesExcluded=%s, pullRequestParams=%s]",
                appName, packagesIncluded, packagesExcluded, pullRequestParams);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @EqualsAndHashCode
    @AllArgsConstructor
    @NoArgsConstructor
    public static class PullRequestParams {
        @Getter
        @Setter
        private String repositoryUrl;

        /**
         * This is a primitive int, so an instance built with the no-args constructor holds 0 until
         * it is set.
         */
        @Getter
        @Setter
        private int pullRequestNumber;

        @Getter
        @Setter
        private String latestCommit;

        @Getter
        @Setter
        private String targetBranch;

        @Override
        public String toString() {
            return String.format("(repositoryUrl=%s, pullRequestNumber=%s, latestCommit=%s, targetBranch=%s)",
                    repositoryUrl, pullRequestNumber, latestCommit, targetBranch);
        }
    }
}
