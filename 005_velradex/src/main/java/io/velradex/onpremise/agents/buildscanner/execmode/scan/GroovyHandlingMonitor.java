package io.velradex.onpremise.agents.buildscanner.execmode.scan;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

/**
 * Follows how the Groovy classes of a scan were matched with their sources, and reports it once
 * when the scan ends.
 */
public enum GroovyHandlingMonitor {
    /**
     * One shared instance; nothing here resets its fields.
     */
    INSTANCE;

    private static final Logger LOG = LogFactory.getLogger(GroovyHandlingMonitor.class);

    private boolean groovyDetected;
    private boolean sourcesMatch;
    private String sourcesError;

    public void notifyGroovyDetected() {
        groovyDetected = true;
    }

    public void setSourcesMatch(boolean sourcesMatch) {
        this.sourcesMatch = sourcesMatch;
    }

    public void setFolderNotExistsError(String sourcesDir) {
        // Only the last sources error set is kept.
        sourcesError = String.format("sources folder '%s' does not exist", sourcesDir);
    }

    public void setCannotReadError(String sourcesDir) {
        sourcesError = String.format("sources folder '%s' cannot be read", sourcesDir);
    }

    /**
     * Warns when the scan found Groovy classes whose sources could not be read.
     */
    public void notifySourcesStatus() {
        // Nothing is reported when no Groovy class was seen and no sources error was set.
        if (!groovyDetected && sourcesError == null) {
            return;
        }
        // A sources error warns even without Groovy classes; sourcesMatch starts false, so Groovy
        // seen without setSourcesMatch(true) also warns.
        if (sourcesError != null || !sourcesMatch) {
            String msg = "Groovy classes were scanned without their sources" + (sourcesError == null ? "" : ": " + sourcesError);
            LOG.warn(msg);
            AgentLifeCycle.notifyWarningMsg(msg);
        } else {
            LOG.info("Groovy classes were matched with their sources");
        }
    }
}
