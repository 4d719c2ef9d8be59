/*
 * Gets a core jar file from EmbeddedJarUtils, appends it to a class loader's search path by
 * reflection, and looks up premain, agentmain or main methods by name so a caller can invoke them
 * in that loader. addCoreJarToClasspath chains createTempCoreJarFile with tryAddJarToClasspath,
 * which picks a pre-Java-9 or Java 9+ reflective route from the running JVM. The jar has to be
 * appended before its classes are looked up through getMethod, because Class.forName resolves
 * names only through the loader it is given.
 */
package io.velradex.onpremise.agents.commons.main;

import io.velradex.onpremise.agents.commons.EmbeddedJarUtils;
import io.velradex.onpremise.agents.commons.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;
import io.velradex.onpremise.agents.infra.utils.jvm.CodeRunner;
import lombok.experimental.UtilityClass;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Helper code that is invoked pre main.
 */
@UtilityClass
public class PreMainHelper {
    
    private static final String PREMAIN_METHOD = "premain";
    private static final String AGENTMAIN_METHOD = "agentmain";
    private static final String MAIN_METHOD = "main";
    private static final String ADD_URL_METHOD = "addURL";
    private static final String APPEND_TO_CLASS_PATH_JAVA9 = "appendToClassPathForInstrumentation";


    /**
     * Throws a RuntimeException when no jar file comes back; checked failures of the reflective
     * append are handed to CodeRunner.executeWithSilentException instead of being declared here.
     */
    public static void addCoreJarToClasspath(ClassLoader classLoader, Class<?> preMainClass, String coreJarName) throws Exception {
        final File coreJar = createTempCoreJarFile(preMainClass, coreJarName);
        if (coreJar == null) {
            throw new RuntimeException("Failed to create temporary core jar, Velradex will not run");
        }
        tryAddJarToClasspath(coreJar, classLoader);
    }

    public static void tryAddJarToClasspath(final File jar, final ClassLoader classLoader) {
        CodeRunner.executeWithSilentException(new CodeRunner.CodeWithException() {
            @Override
            public void run() throws Throwable {
                // A null loader, which Class.getClassLoader returns for the bootstrap loader, is
                // left unchanged.
                if (classLoader == null) {
                    return;
                }
                Class<?> clazz = classLoader.getClass();

                if (JvmEnvInfoCollector.isPreJava9()) {
                    addJarToClassPathPreJava9(clazz, jar, classLoader);
                } else {
                    addJarToClassPathPostJava9(clazz, jar, classLoader);
                }
            }
        });
    }


    /**
     * Looks up addURL(URL) on the loader class's direct superclass, which fits a loader that
     * directly extends URLClassLoader, and opens it with setAccessible because it is protected;
     * the jar goes in as a file URL.
     */
    private static void addJarToClassPathPreJava9(Class<?> clazz, File jar, ClassLoader classLoader) throws Exception {
        Method method = clazz.getSuperclass().getDeclaredMethod(ADD_URL_METHOD, URL.class);
        method.setAccessible(true);
        method.invoke(classLoader, jar.toURI().toURL());
    }


    /**
     * On Java 9 and later the method is looked up on the loader's own class and takes the absolute
     * path string; getDeclaredMethod ignores inherited methods, so a loader class that only
     * inherits it gives NoSuchMethodException.
     */
    private static void addJarToClassPathPostJava9(Class<?> clazz, File jar, ClassLoader classLoader) throws Exception {
        Method method = clazz.getDeclaredMethod(APPEND_TO_CLASS_PATH_JAVA9, String.class);
        method.setAccessible(true);
        method.invoke(classLoader, jar.getAbsolutePath());
    }

    /**
     * Builds the jar base name by plain concatenation, e.g. "core" and version "4.2" give
     * "core4.2", and passes the sl.fileStorage system property, null when unset, as the storage
     * location.
     */
    public static File createTempCoreJarFile(Class<?> preMainClass, String coreJarName) throws Exception {
        String version = DefaultEnvironmentInfo.getAgentVersion();
        String jarNameWithoutExtension = coreJarName + version;
        return EmbeddedJarUtils.loadEmbeddedJarFile(jarNameWithoutExtension, System.getProperty("sl.fileStorage"));
    }

    /**
     * Both agent entry lookups require the (String, Instrumentation) signature; a class whose
     * method takes only a String is not found.
     */
    public static Method getPremainMethod(ClassLoader classLoader, String className) throws ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = {String.class, Instrumentation.class};
        return getMethod(className, PREMAIN_METHOD, classLoader, argumentTypes);
    }


    public static Method getAgentmainMethod(ClassLoader classLoader, String className) throws ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = {String.class, Instrumentation.class};
        return getMethod(className, AGENTMAIN_METHOD, classLoader, argumentTypes);
    }

    public static Method getMainMethod(ClassLoader classLoader, String className) throws ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = {String[].class};
        return getMethod(className, MAIN_METHOD, classLoader, argumentTypes);
    }
    
    public static Method getMainMethodOfClassInJar(File jar, ClassLoader classLoader, String className) throws MalformedURLException, ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = {String[].class};
        return getMethodOfClassInJar(jar, classLoader, className, MAIN_METHOD, argumentTypes);
    }
    

    public static Method getMethod(String className, String methodName, ClassLoader child, Class<?>[] argTypes) throws ClassNotFoundException, NoSuchMethodException {
        // With initialize set to true, the class's static initialisers run in the given loader
        // during lookup; getDeclaredMethod then finds only methods the class itself declares, at
        // any access level.
        Class<?> classToLoad = Class.forName(className, true, child);
        return classToLoad.getDeclaredMethod(methodName, argTypes);
    }
    

    public static Method getMethodOfClassInJar(final File jar, final ClassLoader classLoader, String className, String methodName, Class<?>[] methodArgs) throws MalformedURLException, ClassNotFoundException, NoSuchMethodException {
        URL[] urls = new URL[1];
        urls[0] = jar.toURI().toURL();
        // Each call makes a new URLClassLoader with the given loader as parent, so under
        // parent-first delegation a class the parent can already see is loaded from the parent
        // rather than from the jar.
        URLClassLoader child = new URLClassLoader (urls, classLoader);

        return getMethod(className, methodName, child, methodArgs);

    }


    /**
     * For example "Agent started" gives "Agent started version:'" followed by the agent version
     * and a closing quote.
     */
    public static String buildAgentVersionMessage(String message){
        return String.format("%s version:'%s'", message, DefaultEnvironmentInfo.getAgentVersion());
    }
}
