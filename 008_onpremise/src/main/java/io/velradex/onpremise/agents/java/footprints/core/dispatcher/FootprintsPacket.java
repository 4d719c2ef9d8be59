/*
 * Holds one batch of coverage footprints for serialization: top-level lists of method, branch and
 * line strings, plus per-execution hit records that carry integer lists, a test name and start/end
 * values. Lombok generates the accessors, equality and constructors. MetaData nests an Intervals
 * object holding the timed collection interval. HitData renders itself as JSON through the shared
 * mapper when converted to a string.
 */
package io.velradex.onpremise.agents.java.footprints.core.dispatcher;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import io.velradex.onpremise.agents.infra.types.BuildSessionDescriptor;
import io.velradex.onpremise.agents.infra.http.commons.JsonObjectMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a packet of footprints
 *
 */

@NoArgsConstructor
@Data
public class FootprintsPacket
{
    private static final String FORMAT_VERSION_6 = "6.0";
    /**
     * format version of the footprints
     */
    private String formatVersion = FORMAT_VERSION_6;

    private List<String> methods = new ArrayList<>();
    private List<String> branches = new ArrayList<>();
    private List<String> lines = new ArrayList<>();
    private List<ExecutionHits> executions = new ArrayList<>();

    private BuildSessionDescriptor buildSession;
    private String moduleName;

    private MetaData meta;

    /**
     * Appends without de-duplication, so adding the same execution twice yields two entries. The
     * list is created at construction, so no null check is needed unless a setter replaced it with
     * null.
     */
    public void addExecutionHits(ExecutionHits executionHits)
    {
        this.executions.add(executionHits);
    }

    @Data
    @NoArgsConstructor
    public static class MetaData
    {
        private String agentId;
        private String labId;
        private Intervals intervals = new Intervals();

        /**
         * Writes into the Intervals object made by the field initializer. The no-arg constructor
         * leaves the interval at 0.
         */
        public MetaData(String agentId, String labId, int collectIntervalSeconds)
        {
            this.agentId = agentId;
            this.labId = labId;
            this.intervals.timedFootprintsCollectionIntervalSeconds = collectIntervalSeconds;
        }
    }

    @Data
    public static class Intervals
    {
        private int timedFootprintsCollectionIntervalSeconds;
    }


    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ExecutionHits
    {
        private String executionId;
        private List<HitData> hits;
    }

    @Data
    @NoArgsConstructor
    public static class HitData
    {
        private long start;
        private long end;
        private String testName;
        private List<Integer> methods;
        private List<Integer> branches;
        private List<Integer> lines;

        /**
         * Serializes the flag under the name "isInitFootprints" rather than the field name. Both
         * flags default to false.
         */
        @JsonProperty("isInitFootprints")
        boolean initFootprints = false;
        @JsonProperty("isFinalFootprints")
        boolean finalFootprints = false;

        @Override
        public String toString()
        {
            // Logging or printing a HitData therefore shows its full JSON, including every index
            // list.
            return JsonObjectMapper.toJson(this);
        }
    }

}
