/*
 * Extends the build session descriptor with extra filter arguments and a customer id.
 * makeBuildSessionDescriptor splits the descriptor part back out, and toString and toStringData
 * print every field. Lombok's equality also includes the superclass fields.
 */
package io.velradex.onpremise.agents.infra.types;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class BuildSessionData extends BuildSessionDescriptor {
    @Getter
    @Setter
    private AdditionalArgumentsData additionalParams                = new AdditionalArgumentsData();

    @Getter
    @Setter
    private String customerId                                       = null;

    public BuildSessionData(String appName, String buildName, String branchName, String buildSessionId, AdditionalArgumentsData additionalParams) {
        // The superclass takes the branch before the build, so buildName and branchName swap
        // places here compared with this constructor's parameter order.
        super(appName, branchName, buildName, buildSessionId);
        this.additionalParams = additionalParams;
    }

    public BuildSessionDescriptor makeBuildSessionDescriptor()
    {
        // Builds a new plain descriptor from the same four values, dropping additionalParams and
        // customerId.
        return new BuildSessionDescriptor(getAppName(), getBranchName(), getBuildName(), getBuildSessionId());
    }

    @Override
    public String toString() {
        return String.format("BuildSessionData %s", toStringData());
    }

    public String toStringData() {
        return String.format("(appName=%s, branchName=%s, buildName=%s, buildSessionId=%s, additionalParams=%s, customerId=%s)",
                getAppName(), getBranchName(), getBuildName(), getBuildSessionId(), additionalParams, customerId);
    }

}
