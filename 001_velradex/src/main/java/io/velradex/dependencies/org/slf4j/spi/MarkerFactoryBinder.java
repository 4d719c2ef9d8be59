package io.velradex.dependencies.org.slf4j.spi;

import io.velradex.dependencies.org.slf4j.IMarkerFactory;

/**
 * The binding of {@link io.velradex.dependencies.org.slf4j.MarkerFactory MarkerFactory} class with an actual instance of
 * {@link io.velradex.dependencies.org.slf4j.IMarkerFactory IMarkerFactory} is performed using information returned by this interface.
 *
 */
public interface MarkerFactoryBinder {

    /**
     * Return the instance of {@link io.velradex.dependencies.org.slf4j.IMarkerFactory IMarkerFactory} that
     * {@link io.velradex.dependencies.org.slf4j.MarkerFactory MarkerFactory} class should bind to.
     *
     * @return the instance of {@link io.velradex.dependencies.org.slf4j.IMarkerFactory IMarkerFactory} that
     *         {@link io.velradex.dependencies.org.slf4j.MarkerFactory MarkerFactory} class should bind to.
     */
    IMarkerFactory getMarkerFactory();

    /**
     * The String form of the {@link io.velradex.dependencies.org.slf4j.IMarkerFactory IMarkerFactory} object that this
     * <code>MarkerFactoryBinder</code> is intended to return.
     *
     * <p>This method allows the developer to interrogate about the underlying
     * <code>MarkerFactory</code>.
     * </p>
     *
     * @return the class name of the intended {@link io.velradex.dependencies.org.slf4j.IMarkerFactory IMarkerFactory} instance
     */
    String getMarkerFactoryClassStr();
}
