/*
 * Converts a DebugClassSignatureInfo into an immutable form for JSON output, turning the loader
 * and redefined class into their text and wrapping both signature snapshots in
 * DebugCockpitSignatureInfo.
 */
package io.velradex.onpremise.agents.testlistener.debug.models;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import lombok.Value;

@Value
public class DebugCockpitClassSignatureInfo {
	String className;
	String classLoaderName;
	String classBeingRedefined;
	DebugCockpitSignatureInfo before;
	DebugCockpitSignatureInfo after;

	public DebugCockpitClassSignatureInfo(DebugClassSignatureInfo debugClassSignatureInfo) {
		this.className = debugClassSignatureInfo.getClassName();
		// String.valueOf turns a null loader or class into the text "null" instead of throwing, so
		// a missing value can still be serialized.
		this.classLoaderName = String.valueOf(debugClassSignatureInfo.getClassLoader());
		this.classBeingRedefined = String.valueOf(debugClassSignatureInfo.getClassBeingRedefined());
		this.before = new DebugCockpitSignatureInfo(debugClassSignatureInfo.getDataBefore());
		this.after = new DebugCockpitSignatureInfo(debugClassSignatureInfo.getDataAfter());
	}

	public String asJsonString() {
		return JsonObjectMapper.toJson(this, false);
	}
}
