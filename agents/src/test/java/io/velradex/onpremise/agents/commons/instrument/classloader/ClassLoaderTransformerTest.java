/*
 * Weaves two small nested classes with agent transformers and defines the results in fresh class
 * loaders, then checks that the woven code still behaves. After the try-catch wrapper is added, a
 * method's own catch block still handles its exception. After the class-loader transformer runs, a
 * static loadClass helper still returns classes. Each test reads the class file bytes as a
 * resource, transforms them and calls the method reflectively.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.InputStream;

import io.velradex.onpremise.agents.testlistener.debug.transformer.TryCatchWrapperTransformer;
import org.apache.commons.io.IOUtils;
import org.junit.Test;

public class ClassLoaderTransformerTest {

    /** A helper with a static loadClass(String), as Jetty's Loader has. */
    public static class StaticLoader {
        public static Class<?> loadClass(String name) throws ClassNotFoundException {
            return Class.forName(name);
        }
    }

    /** A method that catches what its own try block throws. */
    public static class Recovering {
        public static int parse(String text) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    @Test
    public void theExceptionsWrapperLeavesAMethodsOwnCatchFirst() throws Exception {
        String name = Recovering.class.getName();
        byte[] original;
        // A nested class's file name uses $, and the lookup is relative to this package.
        try (InputStream in = Recovering.class.getResourceAsStream("ClassLoaderTransformerTest$Recovering.class")) {
            original = IOUtils.toByteArray(in);
        }
        // The class name is given in slash form, as a class file transformer receives it.
        byte[] woven = new TryCatchWrapperTransformer(name).transform(getClass().getClassLoader(), name.replace('.', '/'), null, null, original);

        // The woven bytes are defined directly under the original name in a child loader, so
        // reflection calls the woven parse rather than the class-path one.
        Class<?> loaded = new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass(name, woven, 0, woven.length);
            }
        }.define();
        // "x" makes parseInt throw, and -1 is returned only if the method's own catch handled the
        // NumberFormatException.
        assertEquals(-1, loaded.getMethod("parse", String.class).invoke(null, "x"));
    }

    @Test
    public void staticLoadClassStillRunsAfterTheTransform() throws Exception {
        String name = StaticLoader.class.getName();
        byte[] original;
        try (InputStream in = StaticLoader.class.getResourceAsStream("ClassLoaderTransformerTest$StaticLoader.class")) {
            original = IOUtils.toByteArray(in);
        }
        byte[] woven = new ClassLoaderTransformer().transform(getClass().getClassLoader(), name.replace('.', '/'), null, null, original);
        // A null from transform means the class is left unchanged, so the original bytes are
        // defined in that case.
        byte[] bytes = woven == null ? original : woven;

        // With a null parent only the bootstrap loader is asked first, so the unwoven StaticLoader
        // cannot come from the test's loader; findClass defines just this one name.
        ClassLoader loader = new ClassLoader(null) {
            @Override
            protected Class<?> findClass(String className) throws ClassNotFoundException {
                if (!className.equals(name)) {
                    throw new ClassNotFoundException(className);
                }
                return defineClass(className, bytes, 0, bytes.length);
            }
        };
        Class<?> loaded = loader.loadClass(name);
        assertSame(String.class, loaded.getMethod("loadClass", String.class).invoke(null, "java.lang.String"));
    }
}
