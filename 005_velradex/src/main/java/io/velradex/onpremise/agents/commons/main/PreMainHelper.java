/*
 * Loads agent code at startup: it extracts an embedded core jar named from a base name plus the
 * agent version, appends it to a class loader's search path through reflection, and resolves
 * premain, agentmain or main entry points by name. The class-path step picks one of two
 * JDK-internal hooks by Java version: addURL on the loader's superclass before Java 9,
 * appendToClassPathForInstrumentation on the loader's own class after. Entry points are found with
 * getDeclaredMethod after the class has been loaded and initialized in the given or a new child
 * loader.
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
    public static final String PREMAIN_METHOD = "premain";
    private static final String AGENTMAIN_METHOD = "agentmain";
    private static final String MAIN_METHOD = "main";
    private static final String ADD_URL_METHOD = "addURL";
    private static final String APPEND_TO_CLASS_PATH_JAVA9 = "appendToClassPathForInstrumentation";

    /**
     * Extracts the jar before touching the loader; a null file stops startup with a
     * RuntimeException, while failures inside tryAddJarToClasspath do not reach this caller.
     */
    public static void addCoreJarToClasspath(ClassLoader classLoader, Class<?> preMainClass, String coreJarName) throws Exception {
        File coreJar = createTempCoreJarFile(preMainClass, coreJarName);
        if (coreJar == null) {
            throw new RuntimeException("Failed to create temporary core jar, Velradex will not run");
        }
        tryAddJarToClasspath(coreJar, classLoader);
    }

    /**
     * The method declares no checked exceptions: the reflective work runs inside a CodeRunner
     * block whose run may throw Throwable. A null loader, which stands for the bootstrap loader,
     * returns without adding anything.
     */
    public static void tryAddJarToClasspath(File jar, ClassLoader classLoader) {
        CodeRunner.executeWithSilentException(new CodeRunner.CodeWithException() {

            @Override
            public void run() throws Throwable {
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
     * Looks up addURL on the direct superclass only, so it fits a loader whose immediate parent
     * class declares addURL(URL), as the pre-9 application loader does by extending
     * URLClassLoader.
     */
    private static void addJarToClassPathPreJava9(Class<?> clazz, File jar, ClassLoader classLoader) throws Exception {
        Method method = clazz.getSuperclass().getDeclaredMethod(ADD_URL_METHOD, URL.class);
        method.setAccessible(true);
        method.invoke(classLoader, jar.toURI().toURL());
    }

    /**
     * Looks up the method on the loader's own class, not its superclasses, and passes the jar's
     * absolute path as a String rather than a URL.
     */
    private static void addJarToClassPathPostJava9(Class<?> clazz, File jar, ClassLoader classLoader) throws Exception {
        Method method = clazz.getDeclaredMethod(APPEND_TO_CLASS_PATH_JAVA9, String.class);
        method.setAccessible(true);
        method.invoke(classLoader, jar.getAbsolutePath());
    }

    /**
     * The base name is the core jar name with the agent version appended, with no separator: with
     * coreJarName "core" and version "V" the embedded jar sought is "coreV". The storage location
     * comes from the sl.fileStorage system property and is null when that property is unset.
     */
    public static File createTempCoreJarFile(Class<?> preMainClass, String coreJarName) throws Exception {
        String version = DefaultEnvironmentInfo.getAgentVersion();
        String jarNameWithoutExtension = coreJarName + version;

        return EmbeddedJarUtils.loadEmbeddedJarFile(jarNameWithoutExtension, System.getProperty("sl.fileStorage"));
    }

    /**
     * The methods returns the premain method of the class loaded by the given class loader.
     */
    public static Method getPremainMethod(ClassLoader classLoader, String className) throws ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = new Class<?>[]{String.class, Instrumentation.class};
        return getMethod(className, PREMAIN_METHOD, classLoader, argumentTypes);
    }

    /**
     * The methods returns the agentmain method of the class loaded by the given class loader.
     */
    public static Method getAgentmainMethod(ClassLoader classLoader, String className) throws ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = new Class<?>[]{String.class, Instrumentation.class};
        return getMethod(className, AGENTMAIN_METHOD, classLoader, argumentTypes);
    }

    /**
     * The methods returns the main method of the class loaded by the given class loader.
     */
    public static Method getMainMethod(ClassLoader classLoader, String className) throws ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = new Class<?>[]{String[].class};
        return getMethod(className, MAIN_METHOD, classLoader, argumentTypes);
    }

    public static Method getMainMethodOfClassInJar(File jar, ClassLoader classLoader, String className) throws MalformedURLException, ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = new Class<?>[]{String[].class};
        return getMethodOfClassInJar(jar, classLoader, className, MAIN_METHOD, argumentTypes);
    }

    /**
     * Class.forName with initialize=true runs the class's static initializers before the method is
     * found. getDeclaredMethod sees only methods declared on that class itself, not inherited
     * ones, and the Method is not made accessible here.
     */
    public static Method getMethod(String className, String methodName, ClassLoader child, Class<?>[] argTypes) throws ClassNotFoundException, NoSuchMethodException {
        Class<?> classToLoad = Class.forName(className, true, child);
        return classToLoad.getDeclaredMethod(methodName, argTypes);
    }

    /**
     * The new URLClassLoader uses classLoader as its parent and asks it first, so a class with the
     * same name that the parent can see is loaded from the parent rather than from the jar.
     */
    public static Method getMethodOfClassInJar(File jar, ClassLoader classLoader, String className, String methodName, Class<?>[] methodArgs) throws MalformedURLException, ClassNotFoundException, NoSuchMethodException {
        URL[] urls = new URL[1];
        urls[0] = jar.toURI().toURL();
        URLClassLoader child = new URLClassLoader(urls, classLoader);

        return getMethod(className, methodName, child, methodArgs);
    }

    /**
     * With message "Started" the result reads "Started agentID: '<id>', version:'<version>'".
     */
    public static String buildAgentVersionMessage(final String message) {
        return String.format("%s agentID: '%s', version:'%s'", message, AgentId.getAgentId(), DefaultEnvironmentInfo.getAgentVersion());
    }
}
