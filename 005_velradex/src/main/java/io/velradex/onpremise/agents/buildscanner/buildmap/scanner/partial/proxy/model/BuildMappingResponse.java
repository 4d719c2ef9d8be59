package io.velradex.onpremise.agents.buildscanner.buildmap.scanner.partial.proxy.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * The server's answer to a build map part; the scanner reads only its status code.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BuildMappingResponse {
}
