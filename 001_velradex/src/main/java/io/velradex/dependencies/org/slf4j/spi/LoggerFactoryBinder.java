package io.velradex.dependencies.org.slf4j.spi;

import io.velradex.dependencies.org.slf4j.ILoggerFactory;

/**
 * The binding of {@link io.velradex.dependencies.org.slf4j.LoggerFactory LoggerFactory} class with an actual instance of
 * {@link io.velradex.dependencies.org.slf4j.ILoggerFactory ILoggerFactory} is performed using information returned by this interface.
 *
 */
public interface LoggerFactoryBinder {

    /**
     * Return the instance of {@link io.velradex.dependencies.org.slf4j.ILoggerFactory ILoggerFactory} that
     * {@link io.velradex.dependencies.org.slf4j.LoggerFactory LoggerFactory} class should bind to.
     *
     * @return the instance of {@link io.velradex.dependencies.org.slf4j.ILoggerFactory ILoggerFactory} that
     *         {@link io.velradex.dependencies.org.slf4j.LoggerFactory LoggerFactory} class should bind to.
     */
    ILoggerFactory getLoggerFactory();

    /**
     * The String form of the {@link io.velradex.dependencies.org.slf4j.ILoggerFactory ILoggerFactory} object that this
     * <code>LoggerFactoryBinder</code> instance is intended to return.
     *
     * <p>This method allows the developer to interrogate this binder's intention
     * which may be different from the {@link io.velradex.dependencies.org.slf4j.ILoggerFactory ILoggerFactory} instance it is able to yield
     * in practice.</p>
     *
     * @return the class name of the intended {@link io.velradex.dependencies.org.slf4j.ILoggerFactory ILoggerFactory} instance
     */
    String getLoggerFactoryClassStr();

}
