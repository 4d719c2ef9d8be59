package io.velradex.dependencies.org.slf4j;

import javax.annotation.Nonnull;

/**
 *
 * The back-end logging subsystem in use by slf4j, be it log4j or JUL, return Logger instances by
 * way of this interface.
 *
 */
public interface ILoggerFactory {

    /**
     * Return an appropriate {@link Logger} instance by name.
     */
    @Nonnull
    Logger getLogger(@Nonnull String name);
}
