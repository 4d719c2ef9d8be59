/*
 * Holds one annotation attribute's name, descriptor and string value; code in other packages must
 * create it through the Lombok builder.
 */
package io.velradex.onpremise.agents.testlistener.debug.models;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class DebugAnnotationAttrInfo {
	private String name;
	private String descriptor;
	private String strValue;
}
