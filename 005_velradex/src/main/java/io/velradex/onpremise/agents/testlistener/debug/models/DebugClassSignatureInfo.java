/*
 * Holds a class name, its loader and the class being redefined, all set once by the constructor,
 * plus two mutable signature snapshots.
 */
package io.velradex.onpremise.agents.testlistener.debug.models;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class DebugClassSignatureInfo {
	private final String className;
	private final ClassLoader classLoader;
	private final Class<?> classBeingRedefined;

	private DebugSignatureInfo dataBefore = new DebugSignatureInfo();
	private DebugSignatureInfo dataAfter = new DebugSignatureInfo();
}
