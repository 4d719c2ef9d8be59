/*
 * Writes every system property whose name starts with "sl." into a new properties file, removing
 * wrapping quotes from the values. The target must not already exist; it is created first, and the
 * properties are then stored into it. When no such property is set, no file is created.
 */
package io.velradex.onpremise.agents.commons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.util.Properties;

public class PropertiesFileUtils {

    public void createPropertiesFileFromSLSysProps(String propsFileTarget) throws IOException {

        // 1. fetch just the velradex system props
        Properties slProps = createVelradexPropsObjectFromSysProps();

        // Because this check comes before validation, an existing target file is an error only
        // when there is something to write.
        if (!slProps.isEmpty()) {
            File slPropsFile = validatePropsFileTarget(propsFileTarget);
    
            // 2. store to file
            storePropsFile(slProps, slPropsFile);
        }
    }

    private void storePropsFile(Properties slProps, File slPropsFile) throws IOException {
        FileOutputStream fileOut = null;

        try {
            fileOut = new FileOutputStream(slPropsFile);
            // Properties.store writes the given comment line and a timestamp line before the
            // escaped entries.
            slProps.store(fileOut, "Velradex configuration properties");
            fileOut.close();
        }
        catch(IOException e){
            // Wraps the failure with the absolute path so the message names the file.
            throw new IOException("Unable store properties at file '"+slPropsFile.getAbsolutePath()+"'", e);
        } finally {
            if (fileOut != null) {
                try { fileOut.close(); } catch (IOException e) {e.printStackTrace();}
            }
        }
    }

    private Properties createVelradexPropsObjectFromSysProps() {

        Properties slProps = new Properties();

        // fetch velradex props from the system properties, store them in a new properties object
        Properties sysProps = System.getProperties();
        for (String property : sysProps.stringPropertyNames()) {
            // Only names that start with lowercase "sl." are copied. For example, "sl.token" is
            // kept and "SL.token" is not.
            if (property.startsWith("sl.")) {
                String value = sysProps.getProperty(property);

                value = StringUtils.removeWrappingQuotes(value);

                slProps.put(property, value);
            }
        }

        return slProps;
    }

    private File validatePropsFileTarget(String targetPropertiesFile) throws IOException {
        boolean isCreatedFile;

        File slPropsFile = new File(targetPropertiesFile);
        if (slPropsFile.exists()) {
            // Refuses to overwrite. FileAlreadyExistsException is an IOException, so callers
            // handle it like the other failures.
            throw new FileAlreadyExistsException("file '" + targetPropertiesFile + "' already exist.");
        }

        try {
            // createNewFile returns false if the file appeared between the existence check and
            // this call, and that case is treated as a failure too.
            isCreatedFile = slPropsFile.createNewFile();
        } catch (IOException e) {
            throw new IOException("Unable to create properties file at '" + targetPropertiesFile + "'", e);
        }
        if (!isCreatedFile)
            throw new IOException("Unable to create properties file at '" + targetPropertiesFile + "'");
        return slPropsFile;
    }

}
