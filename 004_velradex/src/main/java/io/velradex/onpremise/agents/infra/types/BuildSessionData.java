/*
 * Adds to the four identity fields of BuildSessionDescriptor the filter arguments, a customer id,
 * a session type and pull-request parameters. The constructors fix the type: BUILD for the
 * five-argument one, PULLREQUEST for the two that take PullRequestParams. Equality includes the
 * inherited fields, and makeBuildSessionDescriptor strips an instance back to those four fields.
 */
package io.velradex.onpremise.agents.infra.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@JsonIgnoreProperties( ignoreUnknown = true )
@EqualsAndHashCode(callSuper = true)
@Data
@NoArgsConstructor
public class BuildSessionData extends BuildSessionDescriptor{
    
    /**
     * Starts as an empty instance so the package-string constructor can call its setters directly,
     * while the other two constructors replace it with their argument, which may be null.
     */
    private AdditionalArgumentsData additionalParams = new AdditionalArgumentsData();
    private String customerId = null;
    /**
     * Stays null after the no-arg constructor unless a setter or deserialization fills it.
     */
    private BuildSessionType buildSessionType;
    private PullRequestParams pullRequestParams;

    /**
     * Takes buildName before branchName, unlike the other constructors, and passes them to super
     * in the descriptor's branch-then-build order.
     */
    public BuildSessionData(String appName, String buildName, String branchName, String buildSessionId, AdditionalArgumentsData additionalParams){
        super(appName, branchName,buildName,buildSessionId);
        buildSessionType = BuildSessionType.BUILD;
        this.additionalParams = additionalParams;
    }

    public BuildSessionData(String appName, String branchName, String buildName, String buildSessionId, PullRequestParams pullRequestParams, AdditionalArgumentsData additionalParams){
        super(appName, branchName,buildName,buildSessionId);
        buildSessionType = BuildSessionType.PULLREQUEST;
        this.pullRequestParams = pullRequestParams;
        this.additionalParams = additionalParams;
    }

    /**
     * Writes both package strings into the default AdditionalArgumentsData rather than creating a
     * new one, so its namespace and file-pattern fields remain null.
     */
    public BuildSessionData(String appName, String branchName, String buildName, String buildSessionId,
                            PullRequestParams pullRequestParams, String packagesIncluded, String packagesExcluded){
        super(appName, branchName,buildName,buildSessionId);
        buildSessionType = BuildSessionType.PULLREQUEST;
        this.pullRequestParams = pullRequestParams;
        getAdditionalParams().setPackagesIncluded(packagesIncluded);
        getAdditionalParams().setPackagesExcluded(packagesExcluded);
    }

    /**
     * Returns a new plain descriptor, dropping the type, filters, pull-request parameters and
     * customer id.
     */
    public BuildSessionDescriptor makeBuildSessionDescriptor() {
        return new BuildSessionDescriptor(getAppName(), getBranchName(), getBuildName(), getBuildSessionId());
    }

    @Override
    public String toString() {
        return String.format("%s", toStringData());
    }

    /**
     * Nested values are rendered by their own toString, so additionalParams appears as its
     * bracketed six-field form.
     */
    public String toStringData() {
        return String.format("(type:%s, appName:%s, branchName:%s, buildName:%s, buildSessionId:%s, additionalParams:%s, pullRequestParams:%s, customerId:%s)",
                buildSessionType, getAppName(), getBranchName(), getBuildName(), getBuildSessionId(),
                additionalParams, pullRequestParams, customerId);
    }

    public enum BuildSessionType{
        BUILD,
        PULLREQUEST
    }

}
