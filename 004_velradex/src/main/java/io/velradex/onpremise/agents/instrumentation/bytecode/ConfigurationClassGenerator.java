/*
 * Generates, at build time, a class file for a public class that extends Object and implements the
 * spi Configuration interface. Each of its getters returns a string literal taken from
 * BuildConfiguration when the class is generated. ConfigurationProperty supplies the getter names,
 * and the bytes are written to the Configuration.class path under a target directory.
 */
package io.velradex.onpremise.agents.instrumentation.bytecode;

import io.velradex.bytecode.generate.ClassGenerator;
import io.velradex.bytecode.instructions.Returns;
import io.velradex.bytecode.model.ClassCharacteristic;
import io.velradex.bytecode.model.SpecificMethod;
import io.velradex.onpremise.agents.instrumentation.configuration.BuildConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationClassGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationClassGenerator.class);

    public static final String CONFIGURATION_CLASS_NAME = "io.velradex.onpremise.agents.instrumentation.Configuration";
    /**
     * Uses the platform separator, so on Windows the slashes become backslashes before the path is
     * joined to the target directory.
     */
    public static final String CONFIGURATION_TARGET_FILE_PATH = normalizePath("io/velradex/onpremise/agents/instrumentation/Configuration.class");
    static final String CONFIGURATION_SPI_INTERFACE = "io.velradex.onpremise.agents.instrumentation.spi.Configuration";

    // access flag 1 = public
    private ClassCharacteristic configurationClassCharacteristic = ClassCharacteristic.builder()
            .accessFlag(1)
            .name(CONFIGURATION_CLASS_NAME)
            .superName(Object.class.getName())
            .iface(CONFIGURATION_SPI_INTERFACE)
            .build();

    private final ClassGenerator classGenerator;
    private final BuildConfiguration buildConfiguration;

    public ConfigurationClassGenerator(BuildConfiguration buildConfiguration) {
        this.buildConfiguration = buildConfiguration;
        this.classGenerator = new ClassGenerator();
    }

    /**
     * One getter per ConfigurationProperty, twelve in all; a new enum constant also needs a line
     * here or the generated class will not have that getter. The values are read from
     * buildConfiguration once, at this call, and fixed into the bytecode.
     */
    public void generateConfigClassFile(File targetDir) throws IOException {
        LOGGER.debug("generating configuration class target dir = {}", targetDir.getAbsolutePath());
        SpecificMethod[] methods = {
                createMethod(ConfigurationProperty.BUILD_SESSION_ID, buildConfiguration.getBuildSessionId()),
                createMethod(ConfigurationProperty.APP_NAME, buildConfiguration.getAppName()),
                createMethod(ConfigurationProperty.BRANCH_NAME, buildConfiguration.getBranchName()),
                createMethod(ConfigurationProperty.BUILD_NAME, buildConfiguration.getBuildName()),
                createMethod(ConfigurationProperty.LAB_ID, buildConfiguration.getLabId()),
                createMethod(ConfigurationProperty.SERVER, buildConfiguration.getServer()),
                createMethod(ConfigurationProperty.TOKEN, buildConfiguration.getToken()),
                createMethod(ConfigurationProperty.TOKEN_FILE, buildConfiguration.getTokenFile()),
                createMethod(ConfigurationProperty.CUSTOMER_ID, buildConfiguration.getCustomerId()),
                createMethod(ConfigurationProperty.MODULE_NAME, buildConfiguration.getModuleName()),
                createMethod(ConfigurationProperty.CONFIGURATION_FILE, buildConfiguration.getConfigurationFile()),
                createMethod(ConfigurationProperty.STATIC_PARAMS, buildConfiguration.getStaticParams()),
        };
        // The same configurationClassCharacteristic is reused on every call, so repeated calls
        // produce the same class name and interface, differing only in the returned values.
        byte[] bytecode = classGenerator.generate(configurationClassCharacteristic, methods);
        Path destination = Paths.get(targetDir.getAbsolutePath(), CONFIGURATION_TARGET_FILE_PATH);
        LOGGER.trace("generated configuration class bytecode {}", destination);
        // The package directories may not exist yet, and Files.write does not create parent
        // directories; it also replaces an existing Configuration.class with default options.
        Files.createDirectories(destination.getParent());
        Files.write(destination, bytecode);
        LOGGER.debug("saved configuration class {}", destination);
    }

    /**
     * The getter name comes from the enum; e.g. LAB_ID yields a public String method getLabId
     * whose body returns the given lab id value.
     */
    private SpecificMethod createMethod(ConfigurationProperty property, String returnValue) {
        return SpecificMethod.builder()
                .accessFlag(1)
                .name(property.getSpiMethodName())
                .returnType(String.class)
                .instruction(Returns.returnString(returnValue))
                .build();
    }

    /**
     * Converts a forward-slash relative path to the default file system's separator.
     */
    private static String normalizePath(String path) {
        return path.replace("/", FileSystems.getDefault().getSeparator());
    }
}
