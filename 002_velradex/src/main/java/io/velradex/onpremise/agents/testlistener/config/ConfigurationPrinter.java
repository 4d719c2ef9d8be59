/*
 * Logs each getter-style method of a configuration object by reflection, one line per property,
 * between banner lines. printConfiguration builds a printer and calls print. print asks
 * getProperties for the declared methods whose names start with "get", except getSystemProperty,
 * and passes each to printProperty. printProperty invokes the method on the same object and logs
 * its name and value. A getter that throws is logged and recorded in the errors manager, and the
 * remaining properties are still printed.
 */
package io.velradex.onpremise.agents.testlistener.config;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.ListUtils;
import io.velradex.onpremise.agents.commons.functions.SingleFunction;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Prints the configuration data to your agent's logs
 */
public final class ConfigurationPrinter
{

    private static Logger LOG = LogFactory.getLogger(ConfigurationPrinter.class);

    private ConfigurationData configurationData;

    private ErrorsManager errorsManager;

    /**
     * simple way to print the configuration
     */
    public static void printConfiguration(ConfigurationData configurationData, ErrorsManager errorsManager)
    {
        ConfigurationPrinter printer = new ConfigurationPrinter(configurationData, errorsManager);

        printer.print();
    }

    /**
     * initialize a new instace of the {@link ConfigurationPrinter} class
     * 
     * @param configurationData The configuration data
     * @param errorsManager The errors manager
     */
    public ConfigurationPrinter(ConfigurationData configurationData, ErrorsManager errorsManager)
    {
        this.configurationData = configurationData;
        this.errorsManager = errorsManager;
    }

    /**
     * prints the configuration's properties
     */
    public void print()
    {
        LOG.info("*************************** Current Configuration **********************************");
        LOG.info("ConfigurationManager.printConfiguration. Got the following configuration: ");
        LOG.info("--------------------------------------------------------------------------");

        // The list keeps the order returned by getDeclaredMethods, which the JDK does not sort, so
        // the printed lines come in no guaranteed order.
        List<Method> properties = getProperties(configurationData);
        for (Method property : properties)
        {
            printProperty(property, configurationData);
        }
        LOG.info("************************************************************************************");
    }

    /**
     * Only the leading "get" is removed, so getToken is printed as "Token: '<value>'". invoke is
     * called with no arguments, so a matching method that takes parameters throws and is handled
     * by the catch block below.
     */
    private void printProperty(Method property, Object obj)
    {
        try
        {
            String propertyName = property.getName();
            if (propertyName.startsWith("get"))
            {
                propertyName = propertyName.replaceFirst("get", "");
            }

            LOG.info("{}: '{}'", propertyName, property.invoke(obj));
        }
        catch (Exception e)
        {
            LOG.error("ConfigurationManager.printConfiguration. Failed to read property. property: '{}'. Error: {}", property, e);
            errorsManager.setLastErrorAsString(e);
        }
    }

    /**
     * Uses only the methods declared on the object's runtime class, not inherited ones. Static and
     * private methods whose names start with "get" also pass the filter.
     */
    private List<Method> getProperties(Object obj)
    {
        Method[] declaredMethods = obj.getClass().getDeclaredMethods();

        List<Method> properties = ListUtils.where(declaredMethods, new SingleFunction<Method, Boolean>()
        {
            @Override
            public Boolean execute(Method method)
            {
                return method.getName().startsWith("get") && (!method.getName().equals("getSystemProperty"));
            }
        });
        return properties;
    }
}
