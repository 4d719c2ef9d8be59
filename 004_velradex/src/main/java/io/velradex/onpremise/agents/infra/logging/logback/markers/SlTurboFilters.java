package io.velradex.onpremise.agents.infra.logging.logback.markers;

import io.velradex.dependencies.ch.qos.logback.classic.Level;
import io.velradex.dependencies.ch.qos.logback.classic.Logger;
import io.velradex.dependencies.ch.qos.logback.classic.turbo.TurboFilter;
import io.velradex.dependencies.ch.qos.logback.core.spi.FilterReply;

import io.velradex.dependencies.org.slf4j.Marker;

/**
 *
 * The class could be used for control whether log message should
 * be printed or not
 *
 */
public class SlTurboFilters {
    /**
     *
     * The class should be used when some specific message
     * should be printed in any case
     *
     */
    public static class AlwaysPrintTurboFilter extends TurboFilter {

        @Override
        public FilterReply decide(Marker marker, Logger logger, Level level, String format, Object[] params, Throwable t) {
            // ACCEPT here lets marked messages through regardless of the logger's level. NEUTRAL
            // leaves every other message, including one with a null marker, to the usual level
            // checks and later filters.
            if (SlMarkers.ALWAYS_PRINT.equals(marker)) {
                return FilterReply.ACCEPT;
            }
            return FilterReply.NEUTRAL;
        }
    }
}
