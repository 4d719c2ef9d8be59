/*
 * Loads an optional properties file into the JVM's system properties. The static entry point
 * builds a reader and runs tryRead, which takes the file path from the sl.propertiesFile system
 * property (the same key as SLProperties.PROPERTIES_FILE) and does nothing when it is unset. Each
 * key in the file is written with System.setProperty, so file values replace ones passed with -D.
 * Each key that already had a value is printed as a console warning. Failures are logged rather
 * than thrown.
 */
package io.velradex.onpremise.agents.infra.configuration;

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

    /**
     * This is the entry point callers use; it does not pass exceptions on, because tryRead catches
     * any Exception and logs it with the file path.
     */
    public static void tryReadPropertiesFile(){
        PropertiesFileReader reader = new PropertiesFileReader();
        reader.tryRead();
    }

    private void tryRead()
    {
        String propertiesPath = "";
        try{
            propertiesPath = System.getProperty("sl.propertiesFile");
            if(propertiesPath == null){
                return;
            }
            CONSOLE_LOG.info("Found properties file. Path: '" + propertiesPath + "'.");


            // All keys are applied before any warning prints. If loading fails partway, the keys
            // set so far stay in place and no warnings are shown.
            List<PropertiesInfo> overrideProps = mapFileToSystemProps(propertiesPath);
            warnForOverridingSysProperties(overrideProps);
        } catch (Exception e){
            CONSOLE_LOG.error("Failed to read properties file due to an error. File: '" +
                    propertiesPath + "', Error:", e);
        }

    }

    private static List<PropertiesInfo> mapFileToSystemProps(String propertiesFile) {
        Properties prop = new Properties();
        InputStream input = null;

        List<PropertiesInfo> overrideProps = new ArrayList<>();

        try {
            input = new FileInputStream(propertiesFile);

            // load a properties file
            prop.load(input);

            for (String property : prop.stringPropertyNames()) {
                String newValue = prop.getProperty(property);
                String oldValue = System.getProperty(property);
                // Only keys that already had a value are recorded. For example, a file line
                // sl.appName=x with -Dsl.appName=y yields the entry (sl.appName, y, x), and the
                // system property then becomes x.
                if(oldValue != null){
                    PropertiesInfo propertiesInfo = new PropertiesInfo(property, oldValue, newValue);
                    overrideProps.add(propertiesInfo);
                }

                System.setProperty(property, newValue);
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed while trying to read properties file '" + propertiesFile + "'", e);
        }
        finally
        {
            if(input != null){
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

    private void warnForOverridingSysProperties(List<PropertiesInfo> overrideProps) {
        for (PropertiesInfo propertyInfo : overrideProps){
            CONSOLE_LOG.printWarn("Overriding system property '" + propertyInfo.getPropertyName() + "' from '" + propertyInfo.getOldValue() + "' to '"+ propertyInfo.getNewValue() +"'");
        }
    }
}
