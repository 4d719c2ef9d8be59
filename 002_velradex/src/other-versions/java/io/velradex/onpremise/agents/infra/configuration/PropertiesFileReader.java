/*
 * Loads a properties file named by a system property, copies every entry into the JVM system
 * properties, and prints a console warning for each key it replaced. tryReadPropertiesFile is the
 * entry point. tryRead returns silently when the path property is unset. Otherwise
 * mapFileToSystemProps loads and applies the entries and returns the overridden ones, which
 * warnForOverridingSysProperties prints. Failures are logged, not thrown, and entries applied
 * before the error stay set.
 */
package io.velradex.onpremise.agents.infra.configuration;

import io.velradex.onpremise.agents.infra.constants.SLProperties;
import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PropertiesFileReader
{
    private static final ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();

    public static void tryReadPropertiesFile()
    {
        PropertiesFileReader reader = new PropertiesFileReader();
        reader.tryRead();
    }
    
    private void tryRead()
    {
        String propertiesPath = "";
        try
        {
            propertiesPath = System.getProperty(SLProperties.PROPERTIES_FILE);
            // An absent property means there is no file to read, and nothing is logged.
            if(propertiesPath == null)
            {
                return;
            }

            CONSOLE_LOG.info("Found properties file. Path: '" + propertiesPath + "'.");
            List<PropertiesInfo> overrideProps = mapFileToSystemProps(propertiesPath);
            // Warnings are printed only after all entries have been applied.
            warnForOverridingSysProperties(overrideProps);
        }
        catch(Exception e)
        {
            CONSOLE_LOG.error("Failed to read properties file due to an error. File: '" + propertiesPath + "', Error:", e);
        }
    }
    
    /**
     * Returns one PropertiesInfo for each key that already had a system property, holding the old
     * value and the value from the file. Any exception, including a missing file, is wrapped with
     * the file path.
     */
    private static List<PropertiesInfo> mapFileToSystemProps(String propertiesFile) throws Exception
    {
        Properties properties = new Properties();
        InputStream input = null;
        List<PropertiesInfo> overrideProps = new ArrayList<PropertiesInfo>();
        
        try
        {
            input = new FileInputStream(propertiesFile);

            properties.load(input);
            for(String property: properties.stringPropertyNames())
            {
                String newValue = properties.getProperty(property);
                String oldValue = System.getProperty(property);
                // Only keys that already exist are recorded, and new keys are set silently. For
                // example, if sl.server is "a" and the file says "b", the list gets (sl.server, a,
                // b) and the property becomes "b".
                if(oldValue != null)
                {
                    PropertiesInfo propertiesInfo = new PropertiesInfo(property, oldValue, newValue);
                    overrideProps.add(propertiesInfo);
                }
                
                // The file value always replaces any value already set, for example one given on
                // the command line.
                System.setProperty(property, newValue);
            }
        }
        catch(Exception e)
        {
            throw new Exception("Failed while trying to read properties file '" + propertiesFile + "'", e);
        }
        finally
        {
            // The finally block closes the stream whether loading succeeded or not, and a failure
            // to close does not replace the result.
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return overrideProps;
    }
    
    private void warnForOverridingSysProperties(List<PropertiesInfo> overrideProps)
    {
        for(PropertiesInfo propertyInfo: overrideProps)
        {
            CONSOLE_LOG.printWarn("Overriding system property '" + propertyInfo.getPropertyName() + "' from '" + propertyInfo.getOldValue() + "' to '" + propertyInfo.getNewValue() + "'");
        }
    }
}
