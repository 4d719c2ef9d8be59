/*
 * Builds the AgentInstanceInfo sent when an agent starts, combining the start request's descriptor
 * with facts read from the running JVM and its environment. The constructor creates the info
 * object with agent type and version, and getEmptyData hands that same instance to the InfoBuilder
 * base, so fillData only adds to it. fillData copies descriptor fields, then adds, in order, tags
 * from the sl.tags system property, process id and architecture, working directory and arguments,
 * and finally environment variables filtered by consume, which this class implements as a
 * SysEnvConsumer.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.engine.AgentInputRequests.AgentStartRequest;
import io.velradex.onpremise.agentevents.engine.builders.InfoBuilder.SysEnvConsumer;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo.AgentInstanceInfo;
import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo.TagInfo;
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

class AgentInstanceInfoBuilder extends InfoBuilder<AgentInstanceInfo> implements SysEnvConsumer
{	
	/**
	 * Tags in sl.tags are split on commas without trimming, so "a, b" yields the tags "a" and "
	 * b".
	 */
	private static final String TAGS_SEPARATOR = ",";

	/**
	 * Used only for the run command; JVM input arguments come already split from the runtime bean.
	 */
	private static final String JVM_ARGS_SEPARATOR = " ";
	
	/**
	 * Compared against keys lowercased in consume, so a variable starting with SL_, sl_ or Sl_ is
	 * kept alike.
	 */
	private static final String SL_ENV_VAR = "SL_".toLowerCase();
	
	/**
	 * Matched as a prefix, so names such as PATHEXT are kept along with PATH.
	 */
	private static final String PATH_ENV_VAR = "PATH".toLowerCase();
	
	private AgentStartRequest agentRequest;

	AgentInstanceInfoBuilder(AgentStartRequest agentRequest)
	{
		this.agentRequest = agentRequest;
		// The data object exists from construction, so getEmptyData can return it as is; agent
		// type and version are set here and nowhere else in this class.
		this.data = new AgentInstanceInfo(agentRequest.getAgentType(), agentRequest.getAgentDescriptor().getAgentVersion());
	}

	@Override
	protected AgentInstanceInfo getEmptyData()
	{
		return data;
	}

	@Override
	protected void fillData()
	{
		data.setBuildSessionId(agentRequest.getAgentDescriptor().getBuildSessionId());
		data.setAppName(agentRequest.getAgentDescriptor().getAppName());
		data.setSendsPing(agentRequest.getAgentDescriptor().isSendsPing());
		data.setUniqueModuleId(agentRequest.getAgentDescriptor().getModuleName());
		data.setLabId(agentRequest.getAgentDescriptor().getLabId());
		
		// Config properties and tool info are optional; when absent the info keeps whatever
		// AgentInstanceInfo starts with.
		if (agentRequest.getConfigProperties() != null)
		{
			data.setAgentConfig(agentRequest.getConfigProperties());
		}
		
		if (agentRequest.getToolInfo() != null)
		{
			data.getTools().add(agentRequest.getToolInfo());
		}
		
		// Environment variables are gathered last, after the arguments, and the debug line then
		// logs the finished object.
		fillTags();
		fillProccessInfo();
		fillRunInfo();
		// Passing this builder makes its consume method the filter for each environment variable
		// that fetchSystemEnv reports.
		fetchSystemEnv(this);
		
		AgentStartInfoBuilder.LOG.debug("created {}", data);
	}

	private void fillTags()
	{
		String tagsPropValue = System.getProperty("sl.tags");
		
		if (StringUtils.isNotEmpty(tagsPropValue))
		{
			// String.split keeps inner empty pieces but drops trailing ones, so "a,,b" adds an
			// empty tag between a and b while "a,b," adds only two tags.
			String[] tags = tagsPropValue.split(TAGS_SEPARATOR);
			for(String tag : tags)
			{
				data.addTag(new TagInfo(tag));
			}
		}
	}

	private void fillProccessInfo()
	{
		data.setProcessId(JvmProcessIdInfo.get());
		
		// These variables are Windows ones; where neither is set the result falls to "x32".
		String arch = System.getenv("PROCESSOR_ARCHITECTURE");
		// using WOW64, it should exist only for 32 bit process on a 64 bit machine
		String wow64Arch = System.getenv("PROCESSOR_ARCHITEW6432");

		// && binds tighter than ||, so either variable ending in 64 gives x64: arch "x86" with
		// wow64Arch "AMD64" yields x64, arch "AMD64" alone yields x64, and both null yields x32.
		String realArch = 
				arch != null && arch.endsWith("64") || wow64Arch != null && wow64Arch.endsWith("64") ? "x64" : "x32";
		
		data.setProcessArch(realArch);
	}

	protected void fillCmdLineArgs()
	{
		final String runCmd = JvmUtils.getRunCommand();
		if (runCmd != null)
		{
			// Splitting on a single space turns a quoted argument containing spaces into several
			// entries, and doubled spaces produce empty entries.
			addArguments(Arrays.asList(runCmd.split(JVM_ARGS_SEPARATOR)));
		}
	}

	protected void fillJvmArgs()
	{
		final RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();
		addArguments(runtimeMxBean.getInputArguments());
	}

	private void addArguments(List<String> args)
	{
		for (String argv : args)
		{
			// Each argument passes through CredentialsMaskFormatter.maskArgValue before it is
			// stored; command-line tokens land before JVM input arguments because fillRunInfo
			// calls the two fillers in that order.
			data.getArgv().add(CredentialsMaskFormatter.maskArgValue(argv));
		}
	}

	private void fillRunInfo()
	{
		data.setCwd(DefaultDirs.WORKING_DIR);
		fillCmdLineArgs();
		fillJvmArgs();
	}

	@Override
	public void consume(String key, String value)
	{
		String lowCaseKey = key.toLowerCase();
		
		if (lowCaseKey.startsWith(SL_ENV_VAR) || 
			lowCaseKey.startsWith(PATH_ENV_VAR) ||
			CI_ENVIRONMENT_NAMES.contains(lowCaseKey))
		{
			// The sl_token entry is recorded with an empty value instead of its real one, so its
			// presence shows but not its content.
			data.getEnvVars().put(lowCaseKey, "sl_token".equals(lowCaseKey) ? "" : value);
		}
	}
	
	/**
	 * Exact lowercase names of CI variables kept by consume; these must match in full, unlike the
	 * sl_ and path prefixes.
	 */
	private static final Set<String> CI_ENVIRONMENT_NAMES = 
			new HashSet<String>(Arrays.asList(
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
					"runner_tool_cache"
					));
}
