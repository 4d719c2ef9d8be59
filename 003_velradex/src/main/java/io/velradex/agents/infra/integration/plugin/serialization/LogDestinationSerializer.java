/*
 * Renders a LogDestination as a single assignment that switches on console or file logging, in the
 * Groovy, Kotlin or sbt form picked by the factory. serialize looks the value up in its map and
 * writes the text raw, followed by a newline. Only CONSOLE and FILE are mapped, and both set their
 * flag to true; nothing here ever writes false.
 */
package io.velradex.agents.infra.integration.plugin.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import io.velradex.agents.infra.integration.enums.LogDestination;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LogDestinationSerializer extends StdSerializer<LogDestination> {

    private final Map<LogDestination, String> logDestinationAssignments;

    /**
     * The constructor is private, so instances come only from the three dialect factories.
     */
    private LogDestinationSerializer(Map<LogDestination, String> logDestinationAssignments) {
        super(LogDestination.class);
        this.logDestinationAssignments = logDestinationAssignments;
    }

    @Override
    public void serialize(LogDestination value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // Any other value writes empty raw output, so no line is produced, and there is no error.
        if (!logDestinationAssignments.containsKey(value)) {
            gen.writeRawValue("");
            return;
        }
        gen.writeRawValue(logDestinationAssignments.get(value) + "\n");
    }

    public static LogDestinationSerializer forGroovy() {
        return new LogDestinationSerializer(logDestinationToGroovyAssignment());
    }

    public static LogDestinationSerializer forKotlin() {
        return new LogDestinationSerializer(logDestinationToKotlinAssignment());
    }

    public static LogDestinationSerializer forSbt() {
        return new LogDestinationSerializer(logDestinationToSbtAssignment());
    }

    private static Map<LogDestination, String> logDestinationToGroovyAssignment() {
        Map<LogDestination, String> mapping = new HashMap<>();
        mapping.put(LogDestination.CONSOLE, "logToConsole=true");
        mapping.put(LogDestination.FILE, "logToFile=true");
        return mapping;
    }

    private static Map<LogDestination, String> logDestinationToKotlinAssignment() {
        Map<LogDestination, String> mapping = new HashMap<>();
        // These are the Groovy keys with an "is" prefix, so FILE gives "isLogToFile=true".
        mapping.put(LogDestination.CONSOLE, "isLogToConsole=true");
        mapping.put(LogDestination.FILE, "isLogToFile=true");
        return mapping;
    }

    private static Map<LogDestination, String> logDestinationToSbtAssignment() {
        Map<LogDestination, String> mapping = new HashMap<>();
        // The flag is an sbt Option, hence Some(true) rather than a bare true.
        mapping.put(LogDestination.CONSOLE, "ThisBuild / velradexLogToConsole:=Some(true)");
        mapping.put(LogDestination.FILE, "ThisBuild / velradexLogToFile:=Some(true)");
        return mapping;
    }
}
