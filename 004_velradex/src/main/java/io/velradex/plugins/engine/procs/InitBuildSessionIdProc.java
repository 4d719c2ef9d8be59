/*
 * Sets up the build session for the current plugin run, either by creating a new session on the
 * server (regular or pull request) or by loading an existing one by session id or lab id. execute
 * picks the flow from two creation flags, checks the input parameters before any create call, then
 * checks what the server returns. A session that is found is stored both in the exec data and in
 * the static AgentIdentificationDataHolder, and a warning is logged for each input parameter whose
 * value the server session replaced. Every check helper records its message through setFailure and
 * returns false, and the checks are chained with &&, so the first failed check stops the chain.
 */
package io.velradex.plugins.engine.procs;

import io.velradex.onpremise.agents.infra.configuration.validation.BuildSessionFlow;
import io.velradex.onpremise.agents.infra.configuration.validation.BuildSessionIdFlowResolver;
import io.velradex.onpremise.agents.infra.configuration.validation.PackagesIncludedValidator;
import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.http.api.AgentIdentificationDataHolder;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.BuildSessionServiceProxyHandler;
import io.velradex.onpremise.agents.infra.serviceproxy.buildsession.PullRequestBuildSessionCreateData;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxy;
import io.velradex.onpremise.agents.infra.serviceproxy.labids.LabIdsServiceProxyHandler;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.infra.time.sync.utils.TimeClockDispatcher;
import io.velradex.onpremise.agents.infra.types.AdditionalArgumentsData;
import io.velradex.onpremise.agents.infra.types.BuildSessionData;
import io.velradex.onpremise.agents.infra.types.PullRequestParams;
import io.velradex.onpremise.agents.infra.utils.ArgumentFileReader;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.BuildNameResolver;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

import lombok.Data;

/**
 * Lombok generates getters and setters for the non-final fields, so the two proxies can be set
 * from outside before execute runs; initProxies builds only those still null.
 */
@Data
public class InitBuildSessionIdProc extends PluginGoalProc {
  /**
   * Parameter names used only as text in failure and warning messages.
   */
  private static final String APP_NAME = "appName";
  private static final String BUILD = "build";
  private static final String BRANCH = "branch";
  private static final String REPOSITORY_URL = "repositoryUrl";
  private static final String PULL_REQUEST_NUMBER = "pullRequestNumber";
  private static final String LATEST_COMMIT = "latestCommit";
  private static final String TARGET_BRUNCH = "targetBranch";
  private static final String PACKAGES_INCLUDED = "packagesincluded";
  private static final String CREATE_BUILD_SESSION_ID = "createBuildSessionId";
  private static final String CREATE_PR_BUILD_SESSION_ID = "createPRBuildSessionId";
  private static final String PACKAGES_INCLUDED_PARAMETER_NAME = "packagesIncluded";
  /**
   * Both proxies stay null until initProxies runs at the start of execute, unless a setter has
   * supplied them earlier.
   */
  private BuildSessionServiceProxy buildSessionIdProxy = null;
  private LabIdsServiceProxy labIdsProxy = null;
  private final PackagesIncludedValidator packagesIncludedValidator;
  private final BuildNameResolver buildNameResolver;

  /**
   * Uses a new validator and build name resolver; the three-argument constructor lets callers pass
   * their own.
   */
  public InitBuildSessionIdProc(PluginGoal goal) {
    this(goal, new PackagesIncludedValidator(), new BuildNameResolver());
  }

  public InitBuildSessionIdProc(PluginGoal goal, PackagesIncludedValidator packagesIncludedValidator, BuildNameResolver buildNameResolver) {
    super(goal);
    this.packagesIncludedValidator = packagesIncludedValidator;
    this.buildNameResolver = buildNameResolver;
  }

  /**
   * Both proxies are built from the same token, token server and proxy setting, and a proxy
   * already present is kept as it is.
   */
  private void initProxies() {
    if (buildSessionIdProxy == null)
      buildSessionIdProxy = new BuildSessionServiceProxyHandler(getExecData().getToken(), getExecData().getTokenData().getServer(), getGeneralParams().getProxy());
    if (labIdsProxy == null)
      labIdsProxy = new LabIdsServiceProxyHandler(getExecData().getToken(), getExecData().getTokenData().getServer(), getGeneralParams().getProxy());
  }

  public String getName() {
    return "InitBuildSessionId";
  }

  /**
   * Order matters: proxies must exist before any flow calls the server, and request metadata is
   * put in the holder before the flow runs.
   */
  public void execute() {
    initProxies();
    // Combines the direct id and the id-file parameters; resolveExistingBuildSession treats a null
    // result as no id given and then falls back to the lab id.
    String inputBuildSessionId = ArgumentFileReader.resolve(getGeneralParams().getBuildSessionId(), getGeneralParams().getBuildSessionIdFile());
    BuildSessionData tempBuildSessionData = null;
    setRequestMetadata();

    // The two creation flags choose the flow, and setting both flags gives the ambiguous case
    // below.
    BuildSessionFlow executionFlow = BuildSessionIdFlowResolver.resolveFlow(getGeneralParams().isCreateBuildSessionId(), getGeneralParams().isCreatePRBuildSessionId());
    switch (executionFlow) {
      case CREATE_BUILD_SESSION:
        tempBuildSessionData = createBuildSessionId(inputBuildSessionId);
        break;
      case CREATE_PR_BUILD_SESSION:
        tempBuildSessionData = createPullRequestBuildSession(inputBuildSessionId);
        break;
      case RESOLVE_EXISTING_SESSION:
        tempBuildSessionData = resolveExistingBuildSession(inputBuildSessionId);
        break;
      case ERROR_AMBIGUOUS_PARAMS:
        // Returns before anything is stored, so exec data keeps no session data.
        setFailure("Ambiguous data: " + CREATE_PR_BUILD_SESSION_ID + " = true and " +
          CREATE_BUILD_SESSION_ID + "=true, cannot create build session id.");
        return;
    }

    // A null result means a step recorded a failure or found nothing, so setSuccess is skipped and
    // nothing is stored.
    if (tempBuildSessionData != null) {
      getGoalLogger().info("Build session was initialized successfully, buildSessionId:'{}'", tempBuildSessionData.getBuildSessionId());
      getExecData().setBuildSessionData(tempBuildSessionData);
      getExecData().setBuildSessionId(tempBuildSessionData.getBuildSessionId());
      // Runs after the server data is stored, so a warning only reports input that was replaced
      // and does not change the result.
      warnIfInputOverridden(tempBuildSessionData);
      setSuccess();
      getGoalLogger().debug("Setting sl-metadata buildSessionData: '{}' '{}' '{}' '{}'", tempBuildSessionData.getAppName(), tempBuildSessionData.getBranchName(), tempBuildSessionData.getBuildName(), tempBuildSessionData.getBuildSessionId());
      AgentIdentificationDataHolder.setBuildSessionData(tempBuildSessionData);
    }
  }

  /**
   * Reads the JVM system properties sl.testProjectId and sl.prId; a missing or empty property
   * leaves the holder unchanged.
   */
  private static void setRequestMetadata() {
    String testProjectId = System.getProperty("sl.testProjectId");
    if (StringUtils.isNotEmpty(testProjectId)) {
      AgentIdentificationDataHolder.setTestProjectId(testProjectId);
    }
    String prId = System.getProperty("sl.prId");
    if (StringUtils.isNotEmpty(prId)) {
      AgentIdentificationDataHolder.setPrId(prId);
    }
  }


  /**
   * Checks the input first, so the server is never called with missing pull request fields; on a
   * failed check the result of setFailure is returned.
   */
  private BuildSessionData createPullRequestBuildSession(String tempBuildSessionId) {
    if (!isValidPullRequestBSIDCreationData()) {
      return setFailure("Invalid data, cannot create build session id.");
    }

    PullRequestBuildSessionCreateData prBuildSessionData = preparePRBuildSessionData(tempBuildSessionId);
    // The returned data, not the prepared request, is what gets checked and stored.
    BuildSessionData buildSessionData = buildSessionIdProxy.createPullRequestBuildSession(prBuildSessionData, null);

    return verifyCreateResult(buildSessionData, tempBuildSessionId);
  }

  /**
   * The pull request fields are wrapped in their own object, which is nested inside the create
   * request along with app, build, branch, package filters and customer id.
   */
  private PullRequestBuildSessionCreateData preparePRBuildSessionData(String tempBuildSessionId) {
    PullRequestParams pullRequestParams = new PullRequestParams(
      getGeneralParams().getRepositoryUrl(),
      getGeneralParams().getPullRequestNumber(),
      getGeneralParams().getLatestCommit(),
      getGeneralParams().getTargetBranch());

    return new PullRequestBuildSessionCreateData(
      getGeneralParams().getAppName(),
      getGeneralParams().getBuild(),
      getGeneralParams().getBranch(),
      tempBuildSessionId,
      getGeneralParams().getPackagesIncluded(),
      getGeneralParams().getPackagesExcluded(),
      getExecData().getCustomerId(),
      pullRequestParams);
  }

  /**
   * The given id may be null; verifyCreateResult logs the id only when one was given.
   */
  private BuildSessionData createBuildSessionId(final String tempBuildSessionId) {
    if (!isValidCreationData()) {
      return setFailure("Invalid data, cannot create build session id.");
    }
    BuildSessionData buildSessionData = prepareBuildSessionData(tempBuildSessionId);
    // The server response replaces the locally built object, and a null response becomes a failure
    // in verifyCreateResult.
    buildSessionData = buildSessionIdProxy.createBuildSession(buildSessionData, null);
    return verifyCreateResult(buildSessionData, tempBuildSessionId);
  }

  /**
   * Returns the clock value from the TimeClockDispatcher instance for this agent id, backed by a
   * time service that uses the same token, server and proxy as the other proxies.
   */
  private long syncBuildSessionData() {
    return TimeClockDispatcher.getInstance(AgentId.getAgentId(), new TimeClockServiceHandler(getExecData().getToken(), getExecData().getTokenData().getServer(), getGeneralParams().getProxy())).getTimeClock();
  }


  private BuildSessionData prepareBuildSessionData(String tempBuildSessionId) {

    BuildSessionData buildSessionData = new BuildSessionData(
      getGeneralParams().getAppName(),
      buildNameResolver.resolveBuildName(getGeneralParams().getBuild(), syncBuildSessionData()),
      getGeneralParams().getBranch(),
      tempBuildSessionId,
      new AdditionalArgumentsData(getGeneralParams().getPackagesIncluded(), getGeneralParams().getPackagesExcluded())
    );
    // The customer id is not a constructor argument, so it is set afterwards.
    buildSessionData.setCustomerId(getExecData().getCustomerId());
    return buildSessionData;
  }

  /**
   * Fails only when the server returned nothing; a non-null result is passed through without
   * checking its fields.
   */
  private BuildSessionData verifyCreateResult(BuildSessionData buildSessionData, String tempBuildSessionId) {
    if (buildSessionData == null)
      return setFailure("Failed to create build session id on server");

    if (tempBuildSessionId != null)
      getGoalLogger().info("Build session was created with provided buildSessionId:'{}'", tempBuildSessionId);
    return buildSessionData;
  }

  /**
   * An explicit session id (direct or from file) wins over the lab id; the lab id is tried only
   * when no id was resolved.
   */
  private BuildSessionData resolveExistingBuildSession(String inputBuildSessionId) {
    if (inputBuildSessionId != null) {
      return getBuildSessionDataFromServer(inputBuildSessionId);
    }

    String labId = getLabId();
    if (StringUtils.isNotEmpty(labId)) {
      return resolveBuildSessionByLabId(labId);
    }

    // The message shows the raw id and file parameters rather than the resolved value, so the user
    // can see what was actually passed.
    setFailure(String.format("cannot resolve build-session-id from provided params buildSessionId:'%s', buildSessionIdFile:'%s', labId:'%s'", getGeneralParams().getBuildSessionId(), getGeneralParams().getBuildSessionIdFile(), labId));
    return null;
  }

  /**
   * The session data comes from the lab ids service and goes through the same checks as a lookup
   * by session id.
   */
  private BuildSessionData resolveBuildSessionByLabId(String labId) {
    BuildSessionData buildSessionData = labIdsProxy.getBuildSessionData(labId);
    return validBSDataOrNull(buildSessionData);
  }

  private String getLabId() {
    return getGeneralParams().getLabId();
  }

  private BuildSessionData getBuildSessionDataFromServer(String tempBuildSessionId) {
    getGoalLogger().info("Getting provided buildSessionId:'{}' data from server", tempBuildSessionId);
    BuildSessionData buildSessionData = buildSessionIdProxy.getBuildSessionData(tempBuildSessionId);
    return validBSDataOrNull(buildSessionData);
  }

  /**
   * Server values always win; pull request fields are compared only when the session has pull
   * request params, and packages only when it has additional params.
   */
  private void warnIfInputOverridden(BuildSessionData buildSessionData) {
    warnIfInputParamOverridden(getGeneralParams().getAppName(), buildSessionData.getAppName(), APP_NAME);
    warnIfInputParamOverridden(getGeneralParams().getBuild(), buildSessionData.getBuildName(), BUILD);
    warnIfInputParamOverridden(getGeneralParams().getBranch(), buildSessionData.getBranchName(), BRANCH);
    if (buildSessionData.getPullRequestParams() != null) {
      PullRequestParams prParam = buildSessionData.getPullRequestParams();
      warnIfInputParamOverridden(getGeneralParams().getRepositoryUrl(), prParam.getRepositoryUrl(), REPOSITORY_URL);
      // The pull request number is an int, so it is compared as text; an unset number (0) is
      // passed as no input, so it never warns.
      warnIfInputParamOverridden(getGeneralParams().getPullRequestNumber() == 0 ? null : Integer.toString(getGeneralParams().getPullRequestNumber()), Integer.toString(prParam.getPullRequestNumber()), PULL_REQUEST_NUMBER);
      warnIfInputParamOverridden(getGeneralParams().getLatestCommit(), prParam.getLatestCommit(), LATEST_COMMIT);
      warnIfInputParamOverridden(getGeneralParams().getTargetBranch(), prParam.getTargetBranch(), TARGET_BRUNCH);
    }

    if (buildSessionData.getAdditionalParams() != null) {
      warnIfInputParamOverridden(getGeneralParams().getPackagesIncluded(), buildSessionData.getAdditionalParams().getPackagesIncluded(), PACKAGES_INCLUDED);
    }
  }

  /**
   * Warns only when the input is non-empty and differs; for example input branch "main" against
   * server "dev" warns, and a non-empty input against a null server value also warns.
   */
  private void warnIfInputParamOverridden(String inputParam, String buildSessionValue, String paramName) {
    if (StringUtils.isNotEmpty(inputParam) && !inputParam.equals(buildSessionValue)) {
      getGoalLogger().warn("*** build-session parameter '{}'='{}' overrides input '{}'",
        paramName, buildSessionValue, inputParam);
    }
  }

  /**
   * Because of && short-circuiting, only the first missing field is reported; for example, with
   * both appName and build empty, the failure names only appName.
   */
  private boolean isValidCreationData() {
    return assertParameterValue(getGeneralParams().getAppName(), APP_NAME, CREATE_BUILD_SESSION_ID)
      && assertParameterValue(getGeneralParams().getBuild(), BUILD, CREATE_BUILD_SESSION_ID)
      && assertParameterValue(getGeneralParams().getBranch(), BRANCH, CREATE_BUILD_SESSION_ID)
      && assertPackagesIncludedValid(getGeneralParams().getPackagesIncluded());
  }

  /**
   * A pull request number of 0 counts as not provided, and build and branch are not required in
   * this flow.
   */
  private boolean isValidPullRequestBSIDCreationData() {
    return assertParameterValue(getGeneralParams().getAppName(), APP_NAME, CREATE_PR_BUILD_SESSION_ID)
      && assertParameterValue(getGeneralParams().getRepositoryUrl(), REPOSITORY_URL, CREATE_PR_BUILD_SESSION_ID)
      && assertParameterValue(getGeneralParams().getPullRequestNumber() == 0 ? null : Integer.toString(getGeneralParams().getPullRequestNumber()), PULL_REQUEST_NUMBER, CREATE_PR_BUILD_SESSION_ID)
      && assertParameterValue(getGeneralParams().getLatestCommit(), LATEST_COMMIT, CREATE_PR_BUILD_SESSION_ID)
      && assertParameterValue(getGeneralParams().getTargetBranch(), TARGET_BRUNCH, CREATE_PR_BUILD_SESSION_ID)
      && assertPackagesIncludedValid(getGeneralParams().getPackagesIncluded());
  }

  /**
   * The scope is the flag that was set, so the message reads like "'createBuildSessionId' was set,
   * but 'build' was not provided.".
   */
  private boolean assertParameterValue(String value, String name, String scope) {
    if (StringUtils.isNullOrEmpty(value)) {
      setFailure(String.format("'%s' was set, but '%s' was not provided.", scope, name));
      return false;
    }
    return true;
  }

  /**
   * A failure message is recorded by isValidBSData before null is returned.
   */
  private BuildSessionData validBSDataOrNull(BuildSessionData buildSessionData) {
    if (isValidBSData(buildSessionData)) {
      return buildSessionData;
    } else {
      return null;
    }
  }

  /**
   * A null response is reported as a server failure before any field check.
   */
  private boolean isValidBSData(BuildSessionData buildSessionData) {
    if (buildSessionData == null) {
      setFailure("Failed to get build session data from server.");
      return false;
    }

    // relax requirements when we just want to run functional tests
    if (getGeneralParams().isRunFunctionalTests()) {
      return isValidBSDataForFunctionalTests(buildSessionData);
    } else {
      return isValidFullBSData(buildSessionData);
    }
  }

  /**
   * assertAdditionalParamsNotNull must come before the packages check, since that check
   * dereferences getAdditionalParams.
   */
  private boolean isValidFullBSData(BuildSessionData buildSessionData) {
    return assertBuildSessionDataProperty(buildSessionData.getAppName(), APP_NAME)
      && assertBuildSessionDataProperty(buildSessionData.getBuildName(), BUILD)
      && assertBuildSessionDataProperty(buildSessionData.getBranchName(), BRANCH)
      && assertAdditionalParamsNotNull(buildSessionData.getAdditionalParams())
      && assertPackagesIncludedValid(buildSessionData.getAdditionalParams().getPackagesIncluded());
  }

  private boolean assertAdditionalParamsNotNull(AdditionalArgumentsData additionalParams) {
    if (additionalParams == null) {
      setFailure("received build session data without 'packagesIncluded' ('additionalInfo'='null')");
      return false;
    }

    return true;
  }

  /**
   * The functional tests mode checks only app, build and branch; missing additional params or an
   * invalid package list are accepted.
   */
  private boolean isValidBSDataForFunctionalTests(BuildSessionData buildSessionData) {
    return assertBuildSessionDataProperty(buildSessionData.getAppName(), APP_NAME)
      && assertBuildSessionDataProperty(buildSessionData.getBuildName(), BUILD)
      && assertBuildSessionDataProperty(buildSessionData.getBranchName(), BRANCH);
  }

  /**
   * Null and empty both count as missing.
   */
  private boolean assertBuildSessionDataProperty(String value, String name) {
    if (StringUtils.isNullOrEmpty(value)) {
      setFailure(String.format("received build session data with empty value of '%s'", name));
      return false;
    } else {
      return true;
    }
  }

  /**
   * Every validator error is recorded as a failure, and the validator's own verdict decides the
   * result.
   */
  private boolean assertPackagesIncludedValid(String packagesIncluded) {
    final ValidationResult result = packagesIncludedValidator.validate(packagesIncluded);
    for (String errorMsg : result.getErrors()) {
      setFailure(errorMsg);
    }
    return result.isValid();
  }
}
