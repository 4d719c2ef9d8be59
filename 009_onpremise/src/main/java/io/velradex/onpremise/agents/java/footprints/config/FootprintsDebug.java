/*
 * Holds the debug switches for footprint logging, footprint dumping and redefined-class bytecode
 * logging in one shared enum instance, and offers logging helpers built on them. Settings are
 * either injected through the setter or, on the first flag query, built from system properties.
 * The flag getters are synchronized, so the lazy build runs under the enum's lock. The hit-logging
 * helpers write JSON at INFO level only when footprint logging is on.
 */
package io.velradex.onpremise.agents.java.footprints.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassDumper;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.logging.JsonLogger;
import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;

public enum FootprintsDebug {

    CONFIG;

    /**
     * Null until injected or lazily built; injecting after a lazy build replaces the
     * property-derived values.
     */
    private FootprintsDebugSettings footprintsDebugSettings;
    public static final String TAG = " [FTPS-DBG] ";
    private static Logger LOG = LogFactory.getLogger(FootprintsDebug.class);

    public synchronized void setFootprintsDebugSettings(FootprintsDebugSettings footprintsDebugSettings) {
        this.footprintsDebugSettings = footprintsDebugSettings;
    }

    public synchronized boolean isLogFootprints() {
        if (footprintsDebugSettings == null) {
            initDefaultSettings();
        }
        return footprintsDebugSettings.isLogFootprints();
    }

    public synchronized boolean isDumpFootprints() {
        if (footprintsDebugSettings == null) {
            initDefaultSettings();
        }
        return footprintsDebugSettings.isDumpFootprints();
    }

    public synchronized boolean isLogRedefinedClassBytecode() {
        if (footprintsDebugSettings == null) {
            initDefaultSettings();
        }
        return footprintsDebugSettings.isLogRedefinedClassBytecode();
    }

    /**
     * Writes two JSON entries, methods first and then lines, each titled with TAG.
     */
    public void logHitsIfLogsOn(String origin, List<?> methodhits, List<?> lineHits) {
        if (isLogFootprints()) {
            logHits(origin, TAG + "methods", methodhits);
            logHits(origin, TAG + "lines", lineHits);
        }
    }

    public void logHitsIfLogsOn(String origin, String titel, List<?> hits) {
        if (isLogFootprints()) {
            logHits(origin, TAG + titel, hits);
        }
    }

    /**
     * Checks no flag itself. It prints the current stack trace before the class dump, between a
     * start line and an end line.
     */
    public void logClassBytecodeAndStacktrace(String className, byte[] classBytes) {
        LOG.info(TAG + "dump stack-trace and bytecode of class '{}'", className);
        toStringStackTrace();
        ClassDumper.dumpClass(className, classBytes);
        LOG.info(TAG + "dump end of class '{}'", className);
    }

    public void toStringStackTrace() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        StringBuilder stackTraceAsSB = new StringBuilder("current stacktrace:");
        int i = 0;
        for (StackTraceElement item : stackTraceElements) {
            // i++ > 0 drops the first element, the getStackTrace frame. Frames whose class name
            // contains this enum's simple name are dropped too, so the output starts at the
            // caller.
            if (i++ > 0 && !item.getClassName().contains(this.getClass().getSimpleName())) {
                stackTraceAsSB.append(String.format("%s\t%s", System.lineSeparator(), item));
            }
        }
        LOG.info(TAG + stackTraceAsSB.toString());
    }

    /**
     * Not synchronized itself; in this code only the synchronized getters call it, and only while
     * the settings are null.
     */
    protected void initDefaultSettings() {
        this.footprintsDebugSettings = new FootprintsDebugSettings();
        this.footprintsDebugSettings.setDumpFootprints(SystemPropertiesHelper.getBoolProperty("sl.dumpFootprints"));
        this.footprintsDebugSettings.setLogFootprints(SystemPropertiesHelper.getBoolProperty("sl.logFootprints"));
        this.footprintsDebugSettings.setLogRedefinedClassBytecode(SystemPropertiesHelper.getBoolProperty("sl.logRedefinedClassBytecode"));
    }

    private void logHits(String origin, String title, List<?> hits) {
        JsonLogger.logAsJson(origin, Level.INFO, title, hits);
    }


}
