/*
 * Describes a build session as the base descriptor's identifiers plus extra arguments, a customer
 * id and either build or pull-request details, with Lombok supplying accessors, a no-arg
 * constructor and equals/hashCode that include the base fields. Jackson ignores unknown JSON
 * properties when reading it. Each argument constructor sets buildSessionType, and
 * makeBuildSessionDescriptor strips the subclass fields back off.
 */
package io.velradex.onpremise.agents.infra.types;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuildSessionData extends BuildSessionDescriptor {


    /**
     * Starts as an empty instance for the no-arg constructor; both other constructors replace it
     * with whatever they are given, null included.
     */
    private AdditionalArgumentsData additionalParams  = new AdditionalArgumentsData();

    private String customerId = null;

    /**
     * Stays null after the no-arg constructor unless set or deserialized.
     */
    private BuildSessionType buildSessionType;

    private PullRequestParams pullRequestParams;

    public enum BuildSessionType {
        BUILD, PULLREQUEST
    }

    public BuildSessionData(String appName, String buildName, String branchName,
                            String buildSessionId, AdditionalArgumentsData additionalParams) {
        super(appName, branchName, buildName, buildSessionId);
        buildSessionType = BuildSessionType.BUILD;
        this.additionalParams = additionalParams;
    }

    /**
     * Sets only the app name and session id, so branch and build names keep whatever the base
     * no-arg constructor gives them.
     */
    public BuildSessionData(String appName, String buildSessionId, PullRequestParams pullRequestParams,
                            AdditionalArgumentsData additionalParams)
    {
        this.buildSessionType = BuildSessionType.PULLREQUEST;
        this.setAppName(appName);
        this.setBuildSessionId(buildSessionId);
        this.pullRequestParams = pullRequestParams;
        this.additionalParams = additionalParams;
    }

    /**
     * Copies only the four base fields into a new base instance, so type, customer id and
     * parameters are dropped.
     */
    public BuildSessionDescriptor makeBuildSessionDescriptor() {
        return new BuildSessionDescriptor(this.getAppName(), this.getBranchName(), this.getBuildName(), this.getBuildSessionId());
    }


    @Override
    public String toString()
    {
        return String.format("%s", this.toStringData());
    }

    public String toStringData()
    {
        return String.format("(type:%s, appName:%s, branchName:%s, buildName:%s, buildSessionId:%s, additionalParams:%s, pullRequestParams:%s, customerId:%s)",
                buildSessionType,
                this.getAppName(),
                this.getBranchName(),
                this.getBuildName(),
                this.getBuildSessionId(),
                additionalParams,
                pullRequestParams,
                customerId);
    }
}
