/*
 * Holds build-level settings shared by the test commands: build session id or its file, lab id,
 * build name, branch and a reference to the base arguments. getLabId resolves its value from the
 * lab id field and falls back to the deprecated environment field.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.onpremise.agents.infra.utils.StringUtils;

public class CommonArguments {
    private String buildSessionId;
    private String buildSessionIdFile;
    /**
     * Read only as a fallback by resolveLabId, when no lab id was given.
     */
    @Deprecated
    private String environment;
    private String labId;
    private String buildName;
    private String branchName;

    private BaseArguments baseArguments;

    public CommonArguments(String buildSessionId, String buildSessionIdFile, String environment, String labId, String buildName, String branchName, BaseArguments baseArguments) {

        this.buildSessionId = buildSessionId;
        this.buildSessionIdFile = buildSessionIdFile;
        this.environment = environment;
        this.labId = labId;
        this.buildName = buildName;
        this.branchName = branchName;
        this.baseArguments = baseArguments;
    }

    /**
     * The shorter form leaves both environment and lab id null, so getLabId returns null for
     * objects built this way.
     */
    public CommonArguments(String buildsessionid, String buildsessionidfile, String buildname, String branchname, BaseArguments baseArguments) {
        this(buildsessionid, buildsessionidfile, null, null, buildname, branchname, baseArguments);
    }

    public String getBuildSessionId() {
        return buildSessionId;
    }

    public void setBuildSessionId(String buildSessionId) {
        this.buildSessionId = buildSessionId;
    }

    public String getBuildSessionIdFile() {
        return buildSessionIdFile;
    }

    public String getLabId() {
        return resolveLabId();
    }
    

    public String getBuildName() {
        return buildName;
    }

    public String getBranchName() {
        return branchName;
    }

    /**
     * Lab id takes priority over environment. For example, labId "lab1" with environment "qa"
     * yields "lab1"; if labId is empty by StringUtils.isNotEmpty and environment is "qa", the
     * result is "qa".
     */
    private String resolveLabId() {
        if (StringUtils.isNotEmpty(labId)) {
            return labId;
        }
        if (StringUtils.isNotEmpty(environment)) {
            return environment;
        }

        return null;
    }
}
