/*
 * Writes a module's project metadata as a JSON file and records the file path in the shared
 * execution data. execute starts from the metadata map in the general parameters, adds the build
 * tool name and any project dependencies, and chooses a file name. It then writes the map with
 * Jackson. The path is stored and success is set only after the write succeeds, so a second run
 * for the same module finds the path and skips the write.
 */
package io.velradex.plugins.engine.procs;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.StringUtils;
import io.velradex.plugins.engine.api.PluginGoal;
import io.velradex.plugins.engine.procsexecutor.PluginGoalProc;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;

public class BuildProjectMetadataProc extends PluginGoalProc {
	
	private static final String MAVEN_DEPENDENCIES_KEY = "projectDependencies";

	private final String META_JSON_PREFIX_PATH = System.getProperty("java.io.tmpdir");
	
	private static final String METADATA_ = "metadata_";
	private static final String DOT_JSON = ".json";

	@Getter
	private Map<String, Object> metadata;

	public BuildProjectMetadataProc(PluginGoal goal) {
		super(goal);
	}

	@Override
	public String getName() {
		return "BuildProjectMetaData";
	}

	@Override
	public void execute() {

		// A recorded path means the file was already written for this module key. The step
		// succeeds without rebuilding or rewriting it.
		if (getExecData().getProjectMetaDataFilePath(getModuleKey()) != null)
		{
			this.setSuccess();
			return;
		}
		
			
		metadata = getGeneralParams().getMetadata();

		if (metadata == null) {
			metadata = new HashMap<>();
		}

		metadata.put("buildTool", getGoal().getPluginType().name());

		// The dependencies key is added only when the list has entries, so a project with no
		// dependencies has no projectDependencies entry.
		if (!getProjectDescriptor().getDependencies().isEmpty()) {
			metadata.put(MAVEN_DEPENDENCIES_KEY, getProjectDescriptor().getDependencies());
		}

		String fileName = getMetaJsonFileName();
		
		boolean isSucceed = writeToJsonFile(fileName, metadata);

		if (isSucceed) {
			getExecData().setProjectMetaDataFilePath(getModuleKey(), fileName);
			this.setSuccess();
		}

	}

	/**
	 * Checks in this order: an explicit override path, then a random metadata_<UUID>.json in the
	 * files-storage folder, then the same kind of name in the JVM temp directory.
	 */
	private String getMetaJsonFileName() {
		
		if (!StringUtils.isNullOrEmpty(getGeneralParams().getOverrideMetaJsonPath()))
		{
			return getGeneralParams().getOverrideMetaJsonPath();	
		}
		
		if (!StringUtils.isNullOrEmpty(getGeneralParams().getFilesStorage()))
		{
			return PathUtils.join(getGeneralParams().getFilesStorage(), METADATA_ + UUID.randomUUID() + DOT_JSON);	
		}
		
		return PathUtils.join(META_JSON_PREFIX_PATH, METADATA_ + UUID.randomUUID() + DOT_JSON);
		
	}

	private boolean writeToJsonFile(String fileName, Object data) {
		try {
			ObjectMapper om = new ObjectMapper();
			om.writeValue(new File(fileName), data);
			getGoalLogger().info("Created metada file '{}' for project '{}'", fileName, getModuleName());

			return true;

		} catch (Exception e) {
			setFailure("Unable to save project metadata to file'" + fileName + "'", e);
			return false;
		}

	}

}
