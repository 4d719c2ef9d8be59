/*
 * Helps a Java agent's bootstrap load its core code. It extracts an embedded jar, named by
 * coreJarName plus the agent version, into the directory given by the sl.sfileStorage property,
 * then adds it to a class loader by reflection. Before Java 9 this calls the protected addURL
 * found on the loader's superclass; from Java 9 on it calls appendToClassPathForInstrumentation
 * declared on the loader's own class. Other helpers look up premain, agentmain or main methods
 * reflectively, either through a given loader or through a new URLClassLoader over a jar.
 * buildAgentVersionMessage formats a message with the agent id and version.
 */
package io.velradex.onpremise.agents.commons.main;

import io.velradex.onpremise.agents.commons.EmbeddedJarUtils;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;
import io.velradex.onpremise.agents.infra.environment.DefaultEnvironmentInfo;
import io.velradex.onpremise.agents.infra.utils.jvm.CodeRunner;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import lombok.experimental.UtilityClass;

@UtilityClass
public class PreMainHelper {

    private static final String AGENTMAIN_METHOD = "agentmain";
    private static final String MAIN_METHOD = "main";
    private static final String ADD_URL_METHOD = "addURL";

    /**
     * The method name is looked up on the loader's own class from Java 9 on.
     */
    private static final String APPEND_TO_CLASS_PATH_JAVA9 = "appendToClassPathForInstrumentation";

    /*
     * Adds coreJarName jar file to the class path of the given class loader
     */
    public static void addCoreJarToClasspath(ClassLoader classLoader, Class<?> preMainClass, String coreJarName) throws Exception {
        File coreJar = createTempCoreJarFile(preMainClass, coreJarName);
        // Only the creation step can fail this method; the class path step runs inside
        // CodeRunner.executeWithSilentException and declares no checked exception.
        if (coreJar == null) {
            throw new RuntimeException("Failed to create temporary core jar, Velradex will not run");
        }
        tryAddJarToClasspath(coreJar, classLoader);
    }

    public static void tryAddJarToClasspath(final File jar, final ClassLoader classLoader) {
        CodeRunner.executeWithSilentException(new CodeRunner.CodeWithException() {
            public void run() throws Throwable {

                // A null loader means there is nothing to add to, so the jar is skipped.
                if (classLoader == null) {
                    return;
                }

                Class<?> clazz = classLoader.getClass();

                if (JvmEnvInfoCollector.isPreJava9()) {
                    PreMainHelper.addJarToClassPathPreJava9(clazz, jar, classLoader);
                } else {
                    PreMainHelper.addJarToClassPathPostJava9(clazz, jar, classLoader);
                }


            }
        });
    }

    private static void addJarToClassPathPreJava9(final Class<?> clazz, final File jar, ClassLoader classLoader) throws Exception {
        // Looked up on the direct superclass only, which fits a loader one level below
        // URLClassLoader, such as the Java 8 application loader; setAccessible is required because
        // addURL is protected.
        Method method = clazz.getSuperclass().getDeclaredMethod(ADD_URL_METHOD, URL.class);
        method.setAccessible(true);
        method.invoke(classLoader, jar.toURI().toURL());
    }

    private static void addJarToClassPathPostJava9(Class<?> clazz, File jar, ClassLoader classLoader) throws Exception {
        // getDeclaredMethod searches only the loader's own class, not its superclasses, and this
        // variant passes the absolute path as a String rather than a URL.
        Method method = clazz.getDeclaredMethod(APPEND_TO_CLASS_PATH_JAVA9, String.class);
        method.setAccessible(true);
        method.invoke(classLoader, jar.getAbsolutePath());
    }

    public static File createTempCoreJarFile(Class<?> preMainClass, String coreJarName)
            throws Exception {
        String version = DefaultEnvironmentInfo.getAgentVersion();

        // The version is appended without a separator, so "core" and "1.2.3" give "core1.2.3".
        String jarNameWithoutExtension = coreJarName + version;
        return EmbeddedJarUtils.loadEmbeddedJarFile(jarNameWithoutExtension, System.getProperty("sl.fileStorage"));
    }

    /* *********************************
     *  Reflection methods begin !
     ***********************************/
    public static Method getPremainMethod(ClassLoader classLoader, String className)
            throws ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = {String.class, Instrumentation.class};
        return getMethod(className, "premain", classLoader, argumentTypes);
    }

    public static Method getAgentmainMethod(ClassLoader classLoader, String className)
            throws ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = {String.class, Instrumentation.class};
        return getMethod(className, AGENTMAIN_METHOD, classLoader, argumentTypes);
    }

    public static Method getMainMethod(ClassLoader classLoader, String className)
            throws ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = {String[].class};
        return getMethod(className, MAIN_METHOD, classLoader, argumentTypes);
    }

    public static Method getMainMethodOfClassInJar(File jar, ClassLoader classLoader, String className)
            throws MalformedURLException, ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = {String[].class};
        return getMethodOfClassInJar(jar, classLoader, className, MAIN_METHOD, argumentTypes);
    }


    public static Method getMethod(String className, String methodName, ClassLoader child, Class<?>[] argTypes)
            throws ClassNotFoundException, NoSuchMethodException {
        // Initialization is requested, so the class's static initializers run during this lookup.
        Class<?> classToLoad = Class.forName(className, true, child);

        // Only methods declared on the class itself are found, of any access level; inherited
        // methods cause NoSuchMethodException.
        return classToLoad.getDeclaredMethod(methodName, argTypes);
    }

    public static Method getMethodOfClassInJar(File jar,
                                               ClassLoader classLoader,
                                               String className,
                                               String methodName,
                                               Class<?>[] methodArgs)
            throws MalformedURLException, ClassNotFoundException, NoSuchMethodException {

        URL[] urls = {jar.toURI().toURL()};
        // Each call makes a new loader with the given one as parent, so a class the parent can
        // already see is loaded from there and not from the jar.
        URLClassLoader child = new URLClassLoader(urls, classLoader);

        return getMethod(className, methodName, child, methodArgs);
    }

    /**
     * Build formatted version string from message, agentId and version
     *
     * @param message: Custom message to display in the agent-version string. See example below.
     * @return version string in a format like "String the message agentID: '59a658f6-4ed6-4f3c-879f-2128ec7bc777', version:'1.2.3'"
     */
    public static String buildAgentVersionMessage(String message) {
        return String.format("%s agentID: '%s', version:'%s'", message, AgentId.getAgentId(), DefaultEnvironmentInfo.getAgentVersion());
    }


}
