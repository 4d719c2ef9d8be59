/*
 * Gathers, for one application module in one build, the method and line footprints taken from one
 * or more chunks, plus descriptive fields and thread to test maps. Each add call appends a chunk's
 * items and adds its estimated size to a running total, which ExecutionFootprints later sums
 * across apps. equals and hashCode compare every field, including the running size and both lists,
 * so two objects are equal only when all collected data and metadata match.
 */
package io.velradex.onpremise.agents.testlistener.codecoverage.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuildFootprints{
	private String appName;
	private String moduleName;
	private String uniqueModuleId;
	private String build;
	private String branch;
	private String buildSessionId;
	/**
	 * Running byte estimate, raised by each add call by the chunk's own estimate and not
	 * recomputed from the lists.
	 */
	private int estimatedSize;

	private ArrayList<Footprint> footprints;
	private List<LineData> lineFootprints;
	private Map<Long, String> threadIdToTestIdentifier;
	private Map<String, Long> testIdentifierToThreadId;

	/**
	 * The first chunk's list is kept as is rather than copied, so later chunks are appended into
	 * that same list object. The cast needs the chunk to hold an ArrayList, or a
	 * ClassCastException is thrown. With two chunks estimated at 120 and 80, estimatedSize becomes
	 * 200.
	 */
	public void addFootprints(FootprintsChunk chunkData) {
		ArrayList<Footprint> newFootprints = (ArrayList<Footprint>) chunkData.getFootprints();
		if (footprints == null) {
			footprints = newFootprints;
		} else {
			footprints.addAll(newFootprints);
		}
		estimatedSize = estimatedSize + chunkData.getEstimatedSize();
	}
	/**
	 * Works like addFootprints but for line data: the first list is adopted, later ones appended,
	 * and the chunk's line estimate added to the total.
	 */
	public void addLineFootprints(LineFootprintsChunk lineFootprints) {
		ArrayList<LineData> newLineFootprints = (ArrayList<LineData>) lineFootprints.getLineFootprintsList();
		if (this.lineFootprints == null) {
			this.lineFootprints = newLineFootprints;
		} else {
			this.lineFootprints.addAll(newLineFootprints);
		}
		estimatedSize = estimatedSize + lineFootprints.getEstimatedSize();
	}

    @Override
    public String toString() {
        // buildSessionId is not part of this text, though equals and hashCode use it.
        return String.format("(appName=%s, moduleName=%s, uniqueModuleId=%s, build=%s, branch=%s, estimatedSize=%s, footprints=%s, lineFootprints=%s, threadIdToTestIdentifier=%s, testIdentifierToThreadId=%s)", appName, moduleName, uniqueModuleId, build, branch, estimatedSize, footprints, lineFootprints, threadIdToTestIdentifier, testIdentifierToThreadId);
    }

	public String getAppName() {
		return this.appName;
	}

	public String getModuleName() {
		return this.moduleName;
	}

	public String getUniqueModuleId() {
		return this.uniqueModuleId;
	}

	public String getBuild() {
		return this.build;
	}

	public String getBranch() {
		return this.branch;
	}

	public String getBuildSessionId() {
		return this.buildSessionId;
	}

	public int getEstimatedSize() {
		return this.estimatedSize;
	}

	public ArrayList<Footprint> getFootprints() {
		return this.footprints;
	}

	public List<LineData> getLineFootprints() {
		return this.lineFootprints;
	}

	public Map<Long, String> getThreadIdToTestIdentifier() {
		return this.threadIdToTestIdentifier;
	}

	public Map<String, Long> getTestIdentifierToThreadId() {
		return this.testIdentifierToThreadId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setUniqueModuleId(String uniqueModuleId) {
		this.uniqueModuleId = uniqueModuleId;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public void setBuildSessionId(String buildSessionId) {
		this.buildSessionId = buildSessionId;
	}

	public void setEstimatedSize(int estimatedSize) {
		this.estimatedSize = estimatedSize;
	}

	public void setFootprints(ArrayList<Footprint> footprints) {
		this.footprints = footprints;
	}

	public void setLineFootprints(List<LineData> lineFootprints) {
		this.lineFootprints = lineFootprints;
	}

	public void setThreadIdToTestIdentifier(Map<Long, String> threadIdToTestIdentifier) {
		this.threadIdToTestIdentifier = threadIdToTestIdentifier;
	}

	public void setTestIdentifierToThreadId(Map<String, Long> testIdentifierToThreadId) {
		this.testIdentifierToThreadId = testIdentifierToThreadId;
	}

	/**
	 * Fields are compared in declaration order and the first difference returns false; two null
	 * values count as equal, and a null against a non-null value does not.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof BuildFootprints)) return false;
		final BuildFootprints other = (BuildFootprints) o;
		// Asking the other object whether it accepts this one keeps equality symmetric when a
		// subclass overrides canEqual.
		if (!other.canEqual((Object) this)) return false;
		final Object this$appName = this.getAppName();
		final Object other$appName = other.getAppName();
		if (this$appName == null ? other$appName != null : !this$appName.equals(other$appName)) return false;
		final Object this$moduleName = this.getModuleName();
		final Object other$moduleName = other.getModuleName();
		if (this$moduleName == null ? other$moduleName != null : !this$moduleName.equals(other$moduleName))
			return false;
		final Object this$uniqueModuleId = this.getUniqueModuleId();
		final Object other$uniqueModuleId = other.getUniqueModuleId();
		if (this$uniqueModuleId == null ? other$uniqueModuleId != null : !this$uniqueModuleId.equals(other$uniqueModuleId))
			return false;
		final Object this$build = this.getBuild();
		final Object other$build = other.getBuild();
		if (this$build == null ? other$build != null : !this$build.equals(other$build)) return false;
		final Object this$branch = this.getBranch();
		final Object other$branch = other.getBranch();
		if (this$branch == null ? other$branch != null : !this$branch.equals(other$branch)) return false;
		final Object this$buildSessionId = this.getBuildSessionId();
		final Object other$buildSessionId = other.getBuildSessionId();
		if (this$buildSessionId == null ? other$buildSessionId != null : !this$buildSessionId.equals(other$buildSessionId))
			return false;
		if (this.getEstimatedSize() != other.getEstimatedSize()) return false;
		final Object this$footprints = this.getFootprints();
		final Object other$footprints = other.getFootprints();
		if (this$footprints == null ? other$footprints != null : !this$footprints.equals(other$footprints))
			return false;
		final Object this$lineFootprints = this.getLineFootprints();
		final Object other$lineFootprints = other.getLineFootprints();
		if (this$lineFootprints == null ? other$lineFootprints != null : !this$lineFootprints.equals(other$lineFootprints))
			return false;
		final Object this$threadIdToTestIdentifier = this.getThreadIdToTestIdentifier();
		final Object other$threadIdToTestIdentifier = other.getThreadIdToTestIdentifier();
		if (this$threadIdToTestIdentifier == null ? other$threadIdToTestIdentifier != null : !this$threadIdToTestIdentifier.equals(other$threadIdToTestIdentifier))
			return false;
		final Object this$testIdentifierToThreadId = this.getTestIdentifierToThreadId();
		final Object other$testIdentifierToThreadId = other.getTestIdentifierToThreadId();
		if (this$testIdentifierToThreadId == null ? other$testIdentifierToThreadId != null : !this$testIdentifierToThreadId.equals(other$testIdentifierToThreadId))
			return false;
		return true;
	}

	/**
	 * A subclass that adds fields can override this to refuse equality with plain BuildFootprints
	 * instances.
	 */
	protected boolean canEqual(final Object other) {return other instanceof BuildFootprints;}

	/**
	 * Since the hash uses mutable fields, including the lists that add calls grow, an instance
	 * changed after being put in a hash set or map key is no longer found there.
	 */
	@Override
	public int hashCode() {
		// Each field folds in as result times 59 plus the field's hash, with 43 used for null; a
		// null appName alone turns the start value 1 into 59 + 43 = 102.
		final int PRIME = 59;
		int result = 1;
		final Object $appName = this.getAppName();
		result = result * PRIME + ($appName == null ? 43 : $appName.hashCode());
		final Object $moduleName = this.getModuleName();
		result = result * PRIME + ($moduleName == null ? 43 : $moduleName.hashCode());
		final Object $uniqueModuleId = this.getUniqueModuleId();
		result = result * PRIME + ($uniqueModuleId == null ? 43 : $uniqueModuleId.hashCode());
		final Object $build = this.getBuild();
		result = result * PRIME + ($build == null ? 43 : $build.hashCode());
		final Object $branch = this.getBranch();
		result = result * PRIME + ($branch == null ? 43 : $branch.hashCode());
		final Object $buildSessionId = this.getBuildSessionId();
		result = result * PRIME + ($buildSessionId == null ? 43 : $buildSessionId.hashCode());
		result = result * PRIME + this.getEstimatedSize();
		final Object $footprints = this.getFootprints();
		result = result * PRIME + ($footprints == null ? 43 : $footprints.hashCode());
		final Object $lineFootprints = this.getLineFootprints();
		result = result * PRIME + ($lineFootprints == null ? 43 : $lineFootprints.hashCode());
		final Object $threadIdToTestIdentifier = this.getThreadIdToTestIdentifier();
		result = result * PRIME + ($threadIdToTestIdentifier == null ? 43 : $threadIdToTestIdentifier.hashCode());
		final Object $testIdentifierToThreadId = this.getTestIdentifierToThreadId();
		result = result * PRIME + ($testIdentifierToThreadId == null ? 43 : $testIdentifierToThreadId.hashCode());
		return result;
	}
}
