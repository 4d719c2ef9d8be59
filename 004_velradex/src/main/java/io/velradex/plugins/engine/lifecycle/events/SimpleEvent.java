/*
 * Represents one timed event with a type, free-form metadata, a millisecond timestamp and the id
 * of the thread that created it, serialized by Jackson under the names type, timestamp, meta and
 * threadId. Both constructors take the thread id from the calling thread, and only the second lets
 * the caller supply the timestamp.
 */
package io.velradex.plugins.engine.lifecycle.events;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.EventTypes;

import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;

@Data
public class SimpleEvent {
    @JsonProperty("type")
    @Getter(AccessLevel.PUBLIC)
    EventTypes eventType;

    @JsonProperty("timestamp")
    @Getter(AccessLevel.PUBLIC)
    private long timestamp;

    @JsonProperty("meta")
    @Getter(AccessLevel.PUBLIC)
    private Map<String, Object> meta;

    @JsonProperty("threadId")
    @Getter(AccessLevel.PUBLIC)
    private Long threadId;

    public SimpleEvent(EventTypes eventType, Map<String,Object> meta) {
        this.eventType = eventType;
        this.meta = meta;
        // Epoch milliseconds read from the wall clock at construction.
        this.timestamp = System.currentTimeMillis();
        this.threadId = Thread.currentThread().getId();
    }

    /**
     * The timestamp is stored exactly as given, with no check against the clock.
     */
    public SimpleEvent(EventTypes eventType, Map<String,Object> meta, long currentTimeMs) {
        this.eventType = eventType;
        this.meta = meta;
        this.timestamp = currentTimeMs;
        this.threadId = Thread.currentThread().getId();
    }

    @Override
    public String toString(){
        // Ends with a line separator, and the metadata block adds one line per entry, so the
        // result spans several lines.
        return String.format("eventType=%s, timestamp=%s, threadId=%s, %s%n", eventType, timestamp, threadId, toString(meta));
    }

    private String toString(Map<String, Object> meta) {
        final StringBuilder buf = new StringBuilder("metadata:\n");
        // Null and empty metadata print the same word, so the two cases look identical in logs.
        if (meta==null || meta.isEmpty()){
            buf.append("empty");
        }
        else {
            for (String key : meta.keySet()) {
                // Keys are left-aligned and padded to 20 characters inside brackets; longer keys
                // are printed in full, not cut.
                buf.append(String.format("\t[%-20s] : %s%n", key, meta.get(key)));
            }
        }

        return buf.toString();
    }
}
