/*
 * Accumulates the footprint data gathered for one application module, together with its name,
 * module id, build and branch. Chunks arrive through addFootprints and addLineFootprints. Each
 * call appends the chunk's list to a running list and adds the chunk's estimated size to a running
 * total, so getEstimatedSize reflects every chunk added unless setEstimatedSize overwrites it.
 * Both lists stay null until their first chunk arrives.
 */
package io.velradex.onpremise.agents.java.agent.core.entities.services.v1;

import io.velradex.onpremise.agents.java.agent.core.entities.FootprintData;
import io.velradex.onpremise.agents.java.agent.core.entities.FootprintsChunkData;
import io.velradex.onpremise.agents.java.agent.core.entities.LineFootprintsChunkData;
import io.velradex.onpremise.agents.java.agent.core.entities.services.v2.LineFootprints;

import java.util.ArrayList;
import java.util.List;

public class AppData{

	private String appName;
	private String moduleName;
	private String uniqueModuleId;
	private String build;
	private String branch;

	/**
	 * Sum of the estimated sizes of every chunk added through either add method; chunks of 300 and
	 * 500 give 800.
	 */
	private int estimatedSize;
	
	private ArrayList<FootprintData> footprints;
	private List<LineFootprints> lineFootprints;
	
	
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getModuleName() {
		return moduleName;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
	public String getBuild() {
		return build;
	}
	public void setBuild(String buildName) {
		build = buildName;
	}
	
	public String getBranch() {
		return branch;
	}
	public void setBranch(String branchName) {
		branch = branchName;
	}
	public ArrayList<FootprintData> getFootprints() {
		return footprints;
	}
	
	public List<LineFootprints> getLineFootprints() { return lineFootprints; }
	
	public void addFootprints(FootprintsChunkData footprints) {
		// The chunk's list must be an ArrayList or this cast throws ClassCastException; on the
		// first call the returned list itself is kept as the accumulator, and later chunks are
		// appended into it.
		ArrayList<FootprintData> newFootprints = (ArrayList<FootprintData>)footprints.getFootprintDataList();
		if (this.footprints == null) {
			this.footprints = newFootprints;
		} else {
			this.footprints.addAll(newFootprints);
		}
		
		estimatedSize += footprints.getEstimatedSize();
	}

	public void addLineFootprints(LineFootprintsChunkData lineFootprints) {
		ArrayList<LineFootprints> newLineFootprints = (ArrayList<LineFootprints>)lineFootprints.getLineFootprintsList();
		if (this.lineFootprints == null) {
			this.lineFootprints = newLineFootprints;
		} else {
			this.lineFootprints.addAll(newLineFootprints);
		}

		estimatedSize += lineFootprints.getEstimatedSize();
	}


	public int getEstimatedSize() {
		return estimatedSize;
	}
	public void setEstimatedSize(int estimatedSize) {
		this.estimatedSize = estimatedSize;
	}
	public String getUniqueModuleId() {
		return uniqueModuleId;
	}
	public void setUniqueModuleId(String uniqueModuleId) {
		this.uniqueModuleId = uniqueModuleId;
	}
}
