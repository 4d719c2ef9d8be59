/*
 * Carries one build tag as a category and value pair, with Lombok accessors and both constructors.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.buildtags;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BuildTagRequest {
    private String tagCategory;
    private String tagValue;
}
