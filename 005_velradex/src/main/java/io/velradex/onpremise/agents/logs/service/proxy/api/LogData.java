package io.velradex.onpremise.agents.logs.service.proxy.api;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Log lines sent to the VelraDex server, in the order they were logged.
 */
@Data
@AllArgsConstructor
public class LogData {
	private List<String> content;
}
