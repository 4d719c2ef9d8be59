/*
 * Pairs an annotation's descriptor, fixed by the constructor, with its attribute list, which
 * starts empty and can be replaced through the Lombok setter.
 */
package io.velradex.onpremise.agents.testlistener.debug.models;

import lombok.Data;
import lombok.RequiredArgsConstructor;

import java.util.ArrayList;
import java.util.List;

@Data
@RequiredArgsConstructor
public class DebugAnnotationInfo {
	private final String descriptor;
	private List<DebugAnnotationAttrInfo> annotationAttrInfos = new ArrayList<>();

}
