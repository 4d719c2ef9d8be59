/*
 * Builds the agent-instance record sent when an agent starts. The constructor seeds the record
 * with the agent type and version. fillData then copies descriptor fields, adds the config with
 * tokens masked and any tool info, and adds tags from the sl.tags property. It also records the
 * process id and architecture, the working directory, and the masked command-line and JVM
 * arguments. Last, fetchSystemEnv feeds each environment variable back through consume, which
 * keeps only selected lowercased names and blanks sensitive values.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.engine.AgentInputRequests;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.env.JvmProcessIdInfo;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.onpremise.agents.infra.utils.jvm.JvmUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class AgentInstanceInfoBuilder extends InfoBuilder<AgentStartInfo.AgentInstanceInfo> implements InfoBuilder.SysEnvConsumer {

    private static final String TAGS_SEPARATOR = ",";
    private static final String JVM_ARGS_SEPARATOR = " ";
    /**
     * The constants are lowercased because consume lowercases each key before comparing, so
     * "SL_TOKEN", "Sl_Token" and "sl_token" all match the same way.
     */
    private static final String SL_ENV_VAR = "SL_".toLowerCase();
    private static final String PATH_ENV_VAR = "PATH".toLowerCase();
    private static final String TOKEN_ENV_VAR = "SL_TOKEN".toLowerCase();
    /**
     * Read once when the builder is created, defaulting to false. It controls only the optional
     * masking of the listed CI URL variables, not the token.
     */
    boolean maskSensitiveData = SystemPropertiesHelper.getBoolProperty("sl.maskData", false);

    private AgentInputRequests.AgentStartRequest agentRequest;

    AgentInstanceInfoBuilder(AgentInputRequests.AgentStartRequest agentRequest) {
        this.agentRequest = agentRequest;
        // data is the record held by the base class. getEmptyData hands back this same instance,
        // so the type and version set here stay in the record that fillData fills.
        this.data = new AgentStartInfo.AgentInstanceInfo(agentRequest.getAgentType(),
                agentRequest.getAgentDescriptor().getAgentVersion());
    }

    @Override
    protected AgentStartInfo.AgentInstanceInfo getEmptyData() {
        return data;
    }

    @Override
    protected void fillData() {

        data.setBuildSessionId(agentRequest.getAgentDescriptor().getBuildSessionId());
        data.setAppName(agentRequest.getAgentDescriptor().getAppName());
        data.setSendsPing(agentRequest.getAgentDescriptor().isSendsPing());
        data.setUniqueModuleId(agentRequest.getAgentDescriptor().getModuleName());
        data.setLabId(agentRequest.getAgentDescriptor().getLabId());

        if (agentRequest.getConfigProperties() != null) {
            // Tokens are masked before the config map is stored. A request without config
            // properties leaves the record's agentConfig untouched.
            data.setAgentConfig(CredentialsMaskFormatter.maskTokenInMapValues(agentRequest.getConfigProperties()));
        }

        if (agentRequest.getToolInfo() != null) {
            data.getTools().add(agentRequest.getToolInfo());
        }

        // Environment variables are read last, after tags, process details and arguments have been
        // filled.
        fillTags();

        fillProccessInfo();

        fillRunInfo();

        fetchSystemEnv(this);

        AgentStartInfoBuilder.LOG.debug("created {}", data);
    }

    private void fillTags() {
        // The value is split on commas with no trimming: "a,b" gives tags "a" and "b", while "a,
        // b" gives "a" and " b". An unset or empty property adds no tags.
        String tagsPropValue = System.getProperty("sl.tags");

        if (StringUtils.isNotEmpty(tagsPropValue)) {
            String[] tags = tagsPropValue.split(TAGS_SEPARATOR);

            for (String tag : tags) {
                data.addTag(new AgentStartInfo.TagInfo(tag));
            }
        }

    }

    private void fillProccessInfo() {

        data.setProcessId(JvmProcessIdInfo.get());

        String arch = System.getenv("PROCESSOR_ARCHITECTURE");
        String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

        // && binds tighter than ||, so the result is "x64" if either variable ends in "64". For
        // example, PROCESSOR_ARCHITECTURE=x86 with PROCESSOR_ARCHITEW6432=AMD64 gives "x64". When
        // neither variable is set, the result is "x32".
        String realArch = arch != null && arch.endsWith("64") || wow64Arch != null && wow64Arch.endsWith("64") ? "x64" : "x32";

        data.setProcessArch(realArch);
    }

    protected void fillCmdLineArgs() {
        String runCmd = JvmUtils.getRunCommand();
        if (runCmd != null) {
            // The run command is split on single spaces, and the whole list is masked together. A
            // run command containing a quoted path with spaces therefore becomes several argv
            // entries. When getRunCommand returns null, nothing is added.
            List<String> maskedArguments = CredentialsMaskFormatter.maskSimpleListArguments(Arrays.asList(runCmd.split(JVM_ARGS_SEPARATOR)));
            data.getArgv().addAll(maskedArguments);
        }
    }

    protected void fillJvmArgs() {
        RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
        // JVM input arguments are appended after the command-line entries and masked one at a
        // time, so argv lists the command line first and JVM options second.
        addArguments(runtimeMxBean.getInputArguments());
    }

    private void addArguments(List<String> args) {
        for (String argv : args) {
            data.getArgv().add(CredentialsMaskFormatter.maskArgValue(argv));
        }
    }

    private void fillRunInfo() {
        // Runs after process info has been filled. The order of the two calls below sets the order
        // of entries in argv.
        data.setCwd(DefaultDirs.WORKING_DIR);

        fillCmdLineArgs();
        fillJvmArgs();
    }

    @Override
    public void consume(String key, String value) {
        // Keys are stored lowercased, and matching is case-insensitive. Prefix matching on "path"
        // also admits names such as PATHEXT. The CI list needs an exact match, so "BUILD_NUMBER"
        // is kept but "BUILD_NUMBER_2" is not. For example, SL_TOKEN=abc is kept as "sl_token"
        // through the "sl_" prefix, and maskSensitiveValues stores it with an empty value.
        String lowCaseKey = key.toLowerCase();
        if (lowCaseKey.startsWith(SL_ENV_VAR) || lowCaseKey.startsWith(PATH_ENV_VAR) || CI_ENVIRONMENT_NAMES.contains(lowCaseKey)) {
            data.getEnvVars().put(lowCaseKey, maskSensitiveValues(lowCaseKey, value));
        }
    }

    private String maskSensitiveValues(String variableName, String value) {
        // Masking keeps the key but replaces the value with an empty string. The token variable is
        // always masked; the listed variables only when sl.maskData is true. Masked variables are
        // still reported, with empty values.
        return TOKEN_ENV_VAR.equals(variableName) || maskSensitiveData && VARIABLES_TO_MASK.contains(variableName) ? "" : value;
    }


    /**
     * Every name here is also in CI_ENVIRONMENT_NAMES, so each one passes the filter in consume
     * and is then blanked only when sl.maskData is true.
     */
    private static final Set<String> VARIABLES_TO_MASK = new HashSet<>(Arrays.asList("ci_dependency_proxy_server", "ci_environment_url", "ci_server_url"
            , "ci_server_host", "ci_server_name", "circle_repository_url", "jenkins_url", "git_url"));

    /**
     * Names must be lowercase, because consume compares them against the lowercased key by exact
     * set membership.
     */
    private static final Set<String> CI_ENVIRONMENT_NAMES = new HashSet<>(Arrays.asList(
            "build_number",
            "build_id",
            "build_url",
            "node_name",
            "job_name",
            "build_tag",
            "jenkins_url",
            "workspace",
            "git_commit",
            "git_url",
            "git_branch",
            "circle_branch",
            "circle_build_num",
            "circle_build_url",
            "circle_job",
            "circle_node_index",
            "circle_node_total",
            "circle_pr_number",
            "circle_pr_reponame",
            "circle_previous_build_num",
            "circle_project_reponame",
            "circle_pull_request",
            "circle_repository_url",
            "circle_sha1",
            "circle_tag",
            "circle_workflow_id",
            "circle_workflow_job_id",
            "circle_workflow_workspace_id",
            "circle_working_directory",
            "teamcity_version",
            "teamcity_project_name",
            "teamcity_buildconf_name",
            "build_is_personal",
            "ci_builds_dir",
            "ci_commit_author",
            "ci_commit_before_sha",
            "ci_commit_branch",
            "ci_commit_description",
            "ci_commit_message",
            "ci_commit_ref_name",
            "ci_commit_ref_slug",
            "ci_commit_sha",
            "ci_commit_short_sha",
            "ci_commit_tag",
            "ci_commit_timestamp",
            "ci_commit_title",
            "ci_concurrent_id",
            "ci_concurrent_project_id",
            "ci_config_path",
            "ci_default_branch",
            "ci_dependency_proxy_server",
            "ci_disposable_environment",
            "ci_environment_name",
            "ci_environment_slug",
            "ci_environment_url",
            "ci_environment_action",
            "ci_environment_tier",
            "ci_job_id",
            "ci_job_image",
            "ci_job_name",
            "ci_job_stage",
            "ci_job_url",
            "ci_job_started_at",
            "ci_kubernetes_active",
            "ci_node_index",
            "ci_node_total",
            "ci_pipeline_url",
            "ci_project_dir",
            "ci_project_name",
            "ci_project_namespace",
            "ci_project_path_slug",
            "ci_project_path",
            "ci_project_repository_languages",
            "ci_project_root_namespace",
            "ci_project_title",
            "ci_project_description",
            "ci_project_url",
            "ci_registry_image",
            "ci_repository_url",
            "ci_server_host",
            "ci_server_name",
            "ci_server_url",
            "ci_server_version_major",
            "ci_server_version_minor",
            "ci_server_version_patch",
            "ci_server_version",
            "gitlab_ci",
            "ci_merge_request_approved",
            "ci_merge_request_assignees",
            "ci_merge_request_id",
            "ci_merge_request_iid",
            "ci_merge_request_labels",
            "ci_merge_request_milestone",
            "ci_merge_request_project_id",
            "ci_merge_request_project_path",
            "ci_merge_request_project_url",
            "ci_merge_request_ref_path",
            "ci_merge_request_source_branch_name",
            "ci_merge_request_source_branch_sha",
            "ci_merge_request_source_project_id",
            "ci_merge_request_source_project_path",
            "ci_merge_request_source_project_url",
            "ci_merge_request_target_branch_name",
            "ci_merge_request_target_branch_sha",
            "ci_merge_request_title",
            "ci_merge_request_event_type",
            "ci_merge_request_diff_id",
            "ci_merge_request_diff_base_sha",
            "ci_external_pull_request_iid",
            "ci_external_pull_request_source_repository",
            "ci_external_pull_request_target_repository",
            "ci_external_pull_request_source_branch_name",
            "ci_external_pull_request_source_branch_sha",
            "ci_external_pull_request_target_branch_name",
            "ci_external_pull_request_target_branch_sha",
            "github_action",
            "github_action_path",
            "github_action_repository",
            "github_base_ref",
            "github_env",
            "github_head_ref",
            "github_job",
            "github_path",
            "github_ref",
            "github_ref_name",
            "github_ref_type",
            "github_repository",
            "github_repository_owner",
            "github_sha",
            "github_step_summary",
            "github_workflow",
            "github_workspace",
            "runner_arch",
            "runner_name",
            "runner_os",
            "runner_temp",
            "runner_tool_cache"));


}
