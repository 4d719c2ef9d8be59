/*
 * Holds one method's details (access value, name, descriptor, signature, exceptions and
 * annotations) and is filled through the generated builder.
 */
package io.velradex.onpremise.agents.testlistener.debug.models;

import lombok.Builder;
import lombok.Data;

import java.util.List;

@Data
@Builder
public class DebugMethodInfo {
    private int access;
    private String name;
    private String descriptor;
    private String sign;
    private String[] exceptions;
    private List<DebugAnnotationInfo> annotationInfos;
}
