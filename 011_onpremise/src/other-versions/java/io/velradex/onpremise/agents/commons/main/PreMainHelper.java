/*
 * Bootstrap helpers for a Java agent. They extract an embedded core jar to a file, append it to a
 * class loader's classpath by reflection, and look up premain, agentmain or main methods by
 * reflection. addCoreJarToClasspath chains the first two steps. A failure to create the jar
 * throws, while failures while adding it are swallowed. Method lookups work either through a given
 * class loader or through a new child URLClassLoader built over one jar. They load and initialize
 * the named class first, and let ClassNotFoundException and NoSuchMethodException reach the
 * caller.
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

@UtilityClass
public class PreMainHelper {

    private static final String PREMAIN_METHOD = "premain";
    private static final String AGENTMAIN_METHOD = "agentmain";
    private static final String MAIN_METHOD = "main";
    private static final String ADD_URL_METHOD = "addURL";
    private static final String APPEND_TO_CLASS_PATH_JAVA9 = "appendToClassPathForInstrumentation";

    /**
     * Add core jar to the classpath.
     * @param classLoader
     * @param preMainClass
     * @param coreJarName
     */
    public static void addCoreJarToClasspath(ClassLoader classLoader, Class<?> preMainClass, String coreJarName) throws Exception {
        // A null file means extraction failed. The agent cannot work without the core classes, so
        // this fails hard instead of continuing.
        File coreJar = createTempCoreJarFile(preMainClass, coreJarName);
        if (coreJar == null) {
            throw new RuntimeException("Failed to create temporary core jar, Velradex will not run");
        }
        tryAddJarToClasspath(coreJar, classLoader);
    }

    /**
     * Before Java 9 the method uses "addURL", on Java 9 and up it uses "appendToClassPathForInstrumentation".
     * Any failure is silently ignored.
     *
     * @param jar
     * @param classLoader
     */
    public static void tryAddJarToClasspath(final File jar, final ClassLoader classLoader) {
        CodeRunner.executeWithSilentException(new CodeRunner.CodeWithException() {

            @Override
            public void run() throws Throwable {
                // A null loader leaves the classpath unchanged and raises no error.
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

    private void addJarToClassPathPreJava9(final Class<?> clazz, final File jar, final ClassLoader classLoader) throws Exception {
        // Looks in the loader's direct superclass, which works when the loader class extends
        // URLClassLoader, since that class declares the protected addURL. setAccessible is needed
        // because addURL is protected.
        Method method = clazz.getSuperclass().getDeclaredMethod(ADD_URL_METHOD, URL.class);
        method.setAccessible(true);
        method.invoke(classLoader, jar.toURI().toURL());
    }

    private void addJarToClassPathPostJava9(final Class<?> clazz, final File jar, final ClassLoader classLoader) throws Exception {
        // Looks on the loader's own class. The JDK 9+ built-in application loader declares this
        // method and takes a path string, not a URL.
        Method method = clazz.getDeclaredMethod(APPEND_TO_CLASS_PATH_JAVA9, String.class);
        method.setAccessible(true);

        method.invoke(classLoader, jar.getAbsolutePath());
    }

    /**
     * Create temp core jar file, that will be added to the classpath.
     */
    static public File createTempCoreJarFile(Class<?> preMainClass, String coreJarName) throws Exception {
        String version = DefaultEnvironmentInfo.getAgentVersion();
        // Name and version are joined with no separator. For example, "core-" and "X" give
        // "core-X".
        String jarNameWithoutExtension = coreJarName + version;

        // The storage directory comes from the sl.fileStorage system property.
        return EmbeddedJarUtils.loadEmbeddedJarFile(jarNameWithoutExtension, System.getProperty("sl.fileStorage"));
    }

    /*
        get Main class methods
            - from specific jar
            - from a given classLoader
     */

    public static Method getPremainMethod(ClassLoader classLoader, String className) throws ClassNotFoundException, NoSuchMethodException {
        // Matches the standard java.lang.instrument signature premain(String, Instrumentation),
        // which agentmain shares.
        Class<?>[] argumentTypes = new Class<?>[]{String.class, Instrumentation.class};

        return getMethod(className, PREMAIN_METHOD, classLoader, argumentTypes);
    }

    public static Method getAgentmainMethod(ClassLoader classLoader, String className) throws ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = new Class<?>[]{String.class, Instrumentation.class};

        return getMethod(className, AGENTMAIN_METHOD, classLoader, argumentTypes);
    }

    public static Method getMainMethod(ClassLoader classLoader, String className) throws ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = new Class<?>[]{String[].class};
        return getMethod(className, MAIN_METHOD, classLoader, argumentTypes);
    }

    public static Method getMainMethodOfClassInJar(File jar, ClassLoader classLoader, String className) throws MalformedURLException,
            ClassNotFoundException, NoSuchMethodException {
        Class<?>[] argumentTypes = new Class<?>[]{String[].class};
        return getMethodOfClassInJar(jar, classLoader, className, MAIN_METHOD, argumentTypes);
    }

    public static Method getMethod(String className, String methodName, ClassLoader child,
                                          Class<?>[] argTypes) throws ClassNotFoundException, NoSuchMethodException {

        // Passing true runs the class's static initializers in the given loader before the lookup.
        Class<?> classToLoad = Class.forName(className, true, child);

        // getDeclaredMethod finds methods of any access declared on this exact class, but not
        // inherited ones.
        return classToLoad.getDeclaredMethod(methodName, argTypes);
    }

    public static Method getMethodOfClassInJar(File jar, ClassLoader classLoader, String className, String methodName,
                                               Class<?>[] methodArgs) throws MalformedURLException,
            ClassNotFoundException, NoSuchMethodException {

        URL[] urls = new URL[1];
        urls[0] = jar.toURI().toURL();
        // URLClassLoader asks its parent first, so a class the parent can already see is loaded
        // from the parent and not from the jar.
        URLClassLoader child = new URLClassLoader(urls, classLoader);

        return getMethod(className, methodName, child, methodArgs);
    }


}
