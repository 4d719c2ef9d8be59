/*
 * Adapts the SLF4J Logger interface onto a Maven plugin Log, so code written against SLF4J can
 * print through the build output. Every level and overload goes into one delegate method. That
 * method drops the line unless verbose mode was requested at construction. Otherwise toMavenLog
 * picks the Maven method for the level and prefixes the plugin tag. The single enabled flag
 * answers all isXxxEnabled queries, so levels cannot be switched on one at a time.
 */
package io.velradex.onpremise.agents.plugin.logging;

import io.velradex.onpremise.agents.infra.logging.Level;
import io.velradex.onpremise.agents.infra.logging.LogFormatAdapter;

import org.apache.maven.plugin.logging.Log;
import org.slf4j.Logger;
import org.slf4j.helpers.MarkerIgnoringBase;

/**
 * SLF4J's MarkerIgnoringBase supplies the Marker-taking overloads, which discard the marker and
 * forward to the methods below.
 */
public class MavenLogWrapper extends MarkerIgnoringBase implements Logger {

    /**
     * Prefixed to every line sent to Maven. When the message itself is null, only the tag is
     * printed.
     */
    static final String PLUGIN_TAG = "[SL] [maven] ";

    private final Log log;
    /**
     * Fixed at construction; when false, every log call is a no-op at every level, errors
     * included.
     */
    private final boolean enabled;

    public MavenLogWrapper(Log log, boolean isVerbose) {
        this.log = log;
        this.enabled = isVerbose;
    }

    @Override
    public boolean isTraceEnabled() {
        // All five level checks return this same flag, so SLF4J callers that guard with
        // isXxxEnabled skip building the message when verbose is off.
        return enabled;
    }

    @Override
    public boolean isDebugEnabled() {
        return enabled;
    }

    @Override
    public boolean isInfoEnabled() {
        return enabled;
    }

    @Override
    public boolean isWarnEnabled() {
        return enabled;
    }

    @Override
    public boolean isErrorEnabled() {
        return enabled;
    }

    @Override
    public void trace(String string) {
        delegate(Level.TRACE, string);
    }

    @Override
    public void trace(String format, Object arg) {
        // Formatted calls pass the format and arguments through LogFormatAdapter.normalizedMessage
        // before delegating; the same pattern repeats for every level and arity below.
        delegate(Level.TRACE, LogFormatAdapter.normalizedMessage(format, arg));
    }

    @Override
    public void trace(String format, Object... args) {
        delegate(Level.TRACE, LogFormatAdapter.normalizedMessage(format, args));
    }

    @Override
    public void debug(String string) {
        delegate(Level.DEBUG, string);
    }

    @Override
    public void debug(String format, Object arg) {
        delegate(Level.DEBUG, LogFormatAdapter.normalizedMessage(format, arg));
    }

    @Override
    public void debug(String format, Object... args) {
        delegate(Level.DEBUG, LogFormatAdapter.normalizedMessage(format, args));
    }

    @Override
    public void info(String string) {
        delegate(Level.INFO, string);
    }

    @Override
    public void info(String format, Object arg) {
        delegate(Level.INFO, LogFormatAdapter.normalizedMessage(format, arg));
    }

    @Override
    public void info(String format, Object... args) {
        delegate(Level.INFO, LogFormatAdapter.normalizedMessage(format, args));
    }

    @Override
    public void warn(String string) {
        delegate(Level.WARN, string);
    }

    @Override
    public void warn(String format, Object arg) {
        delegate(Level.WARN, LogFormatAdapter.normalizedMessage(format, arg));
    }

    @Override
    public void warn(String format, Object... args) {
        delegate(Level.WARN, LogFormatAdapter.normalizedMessage(format, args));
    }

    @Override
    public void error(String string) {
        delegate(Level.ERROR, string);
    }

    @Override
    public void error(String format, Object arg) {
        delegate(Level.ERROR, LogFormatAdapter.normalizedMessage(format, arg));
    }

    @Override
    public void error(String format, Object... args) {
        delegate(Level.ERROR, LogFormatAdapter.normalizedMessage(format, args));
    }

    /**
     * Overloads carrying a Throwable skip formatting and hand the raw message and throwable to the
     * three-argument delegate.
     */
    @Override
    public void error(String string, Throwable e) {
        delegate(Level.ERROR, string, e);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        delegate(Level.WARN, LogFormatAdapter.normalizedMessage(format, arg1, arg2));
    }

    @Override
    public void warn(String msg, Throwable t) {
        delegate(Level.WARN, msg, t);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        delegate(Level.TRACE, LogFormatAdapter.normalizedMessage(format, arg1, arg2));
    }

    @Override
    public void trace(String msg, Throwable t) {
        delegate(Level.TRACE, msg, t);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        delegate(Level.DEBUG, LogFormatAdapter.normalizedMessage(format, arg1, arg2));
    }

    @Override
    public void debug(String msg, Throwable t) {
        delegate(Level.DEBUG, msg, t);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        delegate(Level.INFO, LogFormatAdapter.normalizedMessage(format, arg1, arg2));
    }

    @Override
    public void info(String msg, Throwable t) {
        delegate(Level.INFO, msg, t);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        delegate(Level.ERROR, LogFormatAdapter.normalizedMessage(format, arg1, arg2));
    }

    /**
     * Message-only path; the null throwable selects the single-argument Maven call in toMavenLog.
     */
    private void delegate(Level logLineLevel, CharSequence charSequence) {
        delegate(logLineLevel, charSequence, null);
    }

    private void delegate(Level logLineLevel, CharSequence charSequence, Throwable throwable) {
        // The verbose gate sits here, after callers have already formatted their message. With
        // verbose off, error("boom") still returns without Maven ever seeing it.
        if (!enabled) return;
        toMavenLog(logLineLevel, charSequence, throwable);
    }

    private void toMavenLog(Level logLineLevel, CharSequence charSequence, Throwable throwable) {
        // Maven's Log has no trace level, so TRACE falls through to DEBUG. Each level then chooses
        // among three calls according to which of message and throwable are null.
        switch (logLineLevel) {
            case TRACE:
            case DEBUG:
                // A null message prints just the tag with the throwable, which may itself be null.
                // A null throwable uses the message-only call, and otherwise both are passed. For
                // example, info("ready") with verbose on reaches log.info("[SL] [maven] ready").
                if (charSequence == null) log.debug(PLUGIN_TAG, throwable);
                else if (throwable == null) log.debug(PLUGIN_TAG + charSequence);
                else log.debug(PLUGIN_TAG + charSequence, throwable);
                break;
            case INFO:
                if (charSequence == null) log.info(PLUGIN_TAG, throwable);
                else if (throwable == null) log.info(PLUGIN_TAG + charSequence);
                else log.info(PLUGIN_TAG + charSequence, throwable);
                break;
            case WARN:
                if (charSequence == null) log.warn(PLUGIN_TAG, throwable);
                else if (throwable == null) log.warn(PLUGIN_TAG + charSequence);
                else log.warn(PLUGIN_TAG + charSequence, throwable);
                break;
            case ERROR:
                if (charSequence == null) log.error(PLUGIN_TAG, throwable);
                else if (throwable == null) log.error(PLUGIN_TAG + charSequence);
                else log.error(PLUGIN_TAG + charSequence, throwable);
                break;
        }

    }
}
