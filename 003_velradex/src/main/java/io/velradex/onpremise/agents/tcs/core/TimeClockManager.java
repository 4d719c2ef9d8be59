/*
 * Applies the time-clock settings from a configuration to a time-sync service handler when the
 * manager is built. It copies the sync interval and the enabled flag, or disables the handler when
 * no settings exist.
 */
package io.velradex.onpremise.agents.tcs.core;

import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.time.sync.TimeClockServiceHandler;
import io.velradex.onpremise.agents.tcs.config.TimeClockConfiguration;
import io.velradex.onpremise.agents.tcs.config.TimeClockSettings;

import lombok.Getter;
import lombok.Setter;

import io.velradex.dependencies.org.slf4j.Logger;

public class TimeClockManager {

    private static final Logger LOG = LogFactory.getLogger(TimeClockManager.class);

    @Setter
    private TimeClockServiceHandler timeClockServiceHandler;
    @Getter @Setter
    private TimeClockConfiguration configuration;

    /**
     * The configuration must be non-null, because its settings are read at once. Absent settings
     * force the handler to be disabled.
     */
    public TimeClockManager(TimeClockConfiguration configuration, TimeClockServiceHandler timeClockServiceHandler) {
        this.configuration = configuration;
        TimeClockSettings timeClockSettings = configuration.getTimeClockSettings();
        if (null != timeClockSettings) {
            timeClockServiceHandler.setTimeSyncIntervalSec(timeClockSettings.getSyncIntervalSec());
            timeClockServiceHandler.setEnabled(timeClockSettings.getEnabled());
        } else {
            timeClockServiceHandler.setEnabled(false);
        }
    }

    /**
     * Builds a handler from the configuration's token, server and proxy, then applies the settings
     * in the same way as the main constructor.
     */
    public TimeClockManager(TimeClockConfiguration configuration) {
        this(configuration, new TimeClockServiceHandler(configuration.getToken(), configuration.getServer(), configuration.getProxy()));
    }
}
