/*
 * Null-object CommonArguments built from seven null constructor arguments, whose build session id,
 * lab id, build name and branch name getters return empty strings rather than null.
 */
package io.velradex.onpremise.agents.java.agent.core.executions.entities;

public class NullCommonArguments extends CommonArguments {

    public NullCommonArguments() {
        super(null, null, null, null, null, null, null);
    }

    @Override
    public String getBuildSessionId() {
        return "";
    }

    @Override
    public String getLabId() {
        return "";
    }

    @Override
    public String getBuildName() {
        return "";
    }

    @Override
    public String getBranchName() {
        return "";
    }


}
