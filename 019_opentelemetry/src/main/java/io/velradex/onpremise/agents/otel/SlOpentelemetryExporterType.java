/*
 * Maps an exporter name to an exporter type case-insensitively; null or empty means GRPC, and an
 * unknown name makes valueOf throw IllegalArgumentException.
 */
package io.velradex.onpremise.agents.otel;

import java.util.Locale;

public enum SlOpentelemetryExporterType {
    HTTP, GRPC, LOGGING, NONE;

    public static SlOpentelemetryExporterType get (String exporterName) {
        if (exporterName == null || exporterName.length() == 0){
            exporterName = GRPC.name();
        }
        SlOpentelemetryExporterType exporterType = SlOpentelemetryExporterType.valueOf(exporterName.toUpperCase(Locale.ROOT));
        return exporterType;
    }
}
