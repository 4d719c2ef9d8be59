package io.velradex.onpremise.agents.logs;

import static org.junit.Assert.assertTrue;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.logs.service.proxy.api.SubmitLogsRequest;

import org.junit.Test;

/**
 * The body of a log submission as the HTTP client writes it.
 */
public class SubmitLogsRequestTest {

    @Test
    public void theSubmittedLogsCarryTheirCreationTime() {
        String json = JsonObjectMapper.toJson(new SubmitLogsRequest("acme", "shop", "lab-1", null));

        // createdAt is written as a "year-month-day hour:minute:second" string, not a number. The
        // \w+ accepts the month as digits or as a name.
        assertTrue(json, json.matches(".*\"createdAt\":\"\\d{4}-\\w+-\\d{2} \\d{2}:\\d{2}:\\d{2}\".*"));
    }
}
