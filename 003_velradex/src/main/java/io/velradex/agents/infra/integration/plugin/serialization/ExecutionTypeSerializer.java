/*
 * Renders an ExecutionType as one or two build script assignments for Groovy, Kotlin or sbt,
 * chosen by the factory used. Each factory builds its own lookup map. serialize writes the mapped
 * text raw with a trailing newline, so Jackson adds no quoting. FULL sets both the scan-only and
 * test-only flags to false, while SCAN_ONLY and TESTS_ONLY each set just their own flag to true.
 */
package io.velradex.agents.infra.integration.plugin.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import io.velradex.agents.infra.integration.enums.ExecutionType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ExecutionTypeSerializer extends StdSerializer<ExecutionType> {

    private final Map<ExecutionType, String> executionTypeStringMap;

    private ExecutionTypeSerializer(Map<ExecutionType, String> executionTypeStringMap) {
        super(ExecutionType.class);
        this.executionTypeStringMap = executionTypeStringMap;
    }

    @Override
    public void serialize(ExecutionType value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // A value with no entry in the map produces empty raw output rather than an error, so no
        // assignment line appears.
        if (!executionTypeStringMap.containsKey(value)) {
            gen.writeRawValue("");
            return;
        }
        gen.writeRawValue(executionTypeStringMap.get(value) + "\n");
    }

    /**
     * The constructor is private, so these factories are the only way to pick a dialect.
     */
    public static ExecutionTypeSerializer forGroovy() {
        return new ExecutionTypeSerializer(executionTypeToGroovyAssignment());
    }

    public static ExecutionTypeSerializer forKotlin() {
        return new ExecutionTypeSerializer(executionTypeToKotlinAssignment());
    }

    public static ExecutionTypeSerializer forSbt() {
        return new ExecutionTypeSerializer(executionTypeToSbtAssignment());
    }

    private static Map<ExecutionType, String> executionTypeToGroovyAssignment() {
        Map<ExecutionType, String> mapping = new HashMap<>();
        // FULL gives "runScanOnly=false\nrunTestOnly=false", and serialize appends one more
        // newline after it.
        mapping.put(ExecutionType.FULL, groovyScanOnly(false) + "\n" + groovyTestOnly(false));
        mapping.put(ExecutionType.SCAN_ONLY, groovyScanOnly(true));
        mapping.put(ExecutionType.TESTS_ONLY, groovyTestOnly(true));
        return mapping;
    }

    /**
     * Kotlin keys carry an "is" prefix, so SCAN_ONLY gives "isRunScanOnly=true".
     */
    private static Map<ExecutionType, String> executionTypeToKotlinAssignment() {
        Map<ExecutionType, String> mapping = new HashMap<>();
        mapping.put(ExecutionType.FULL, kotlinScanOnly(false) + "\n" + kotlinTestOnly(false));
        mapping.put(ExecutionType.SCAN_ONLY, kotlinScanOnly(true));
        mapping.put(ExecutionType.TESTS_ONLY, kotlinTestOnly(true));
        return mapping;
    }

    private static Map<ExecutionType, String> executionTypeToSbtAssignment() {
        Map<ExecutionType, String> mapping = new HashMap<>();
        // Output is "ThisBuild / velradexRunScanOnly:=Some(false)" followed by the matching
        // test-only line.
        mapping.put(ExecutionType.FULL, sbtScanOnly(false) + "\n" + sbtTestOnly(false));
        mapping.put(ExecutionType.SCAN_ONLY, sbtScanOnly(true));
        mapping.put(ExecutionType.TESTS_ONLY, sbtTestOnly(true));
        return mapping;
    }


    /**
     * Concatenating a boolean prints "true" or "false", so groovyScanOnly(true) is
     * "runScanOnly=true".
     */
    private static String groovyScanOnly(boolean setting) {
        return "runScanOnly=" + setting;
    }

    private static String groovyTestOnly(boolean setting) {
        return "runTestOnly=" + setting;
    }

    private static String kotlinScanOnly(boolean setting) {
        return "isRunScanOnly=" + setting;
    }

    private static String kotlinTestOnly(boolean setting) {
        return "isRunTestOnly=" + setting;
    }

    /**
     * The flag is wrapped in an sbt Option, so true becomes "Some(true)".
     */
    private static String sbtScanOnly(boolean setting) {
        return "ThisBuild / velradexRunScanOnly:=Some(" + setting + ")";
    }

    private static String sbtTestOnly(boolean setting) {
        return "ThisBuild / velradexRunTestOnly:=Some(" + setting + ")";
    }

}
