/*
 * Adds additional arguments and a customer id to the app, branch, build and session identity held
 * by BuildSessionDescriptor. It can reduce itself back to a plain descriptor. Equality also
 * compares the superclass fields.
 */
package io.velradex.onpremise.agents.infra.types;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import io.velradex.dependencies.lombok.Data;
import io.velradex.dependencies.lombok.EqualsAndHashCode;
import io.velradex.dependencies.lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
public class BuildSessionData extends BuildSessionDescriptor {
    /**
     * Starts as an empty AdditionalArgumentsData, so an instance made with the no-argument
     * constructor has non-null params. The five-argument constructor replaces this with whatever
     * is passed, even null.
     */
    private AdditionalArgumentsData additionalParams = new AdditionalArgumentsData();
    private String customerId = null;

    public BuildSessionData(String appName, String buildName, String branchName, String buildSessionId, AdditionalArgumentsData additionalParams) {
        // The superclass gets branchName before buildName, the same order
        // makeBuildSessionDescriptor uses, even though this constructor takes buildName first.
        super(appName, branchName, buildName, buildSessionId);
        this.additionalParams = additionalParams;
    }

    /**
     * Copies only the four inherited values into a new descriptor, dropping additionalParams and
     * customerId.
     */
    public BuildSessionDescriptor makeBuildSessionDescriptor() {
        return new BuildSessionDescriptor(getAppName(), getBranchName(), getBuildName(), getBuildSessionId());
    }

    @Override
    public String toString() {
        return String.format("BuildSessionData %s", toStringData());
    }

    /**
     * Lists every field without the class label. additionalParams prints through its own toString,
     * which gives nested parentheses.
     */
    public String toStringData() {
        return String.format("(appName=%s, branchName=%s, buildName=%s, buildSessionId=%s, additionalParams=%s, customerId=%s)", getAppName(), getBranchName(), getBuildName(), getBuildSessionId(), additionalParams, customerId);
    }

}
