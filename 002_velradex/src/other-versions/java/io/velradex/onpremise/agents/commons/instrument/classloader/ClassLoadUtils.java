/*
 * Reads class bytecode from class-path resources. createClassReader parses a class into an ASM
 * ClassReader, trying the given loader's resource first, then ASM's own lookup by name, and turns
 * a failed lookup into ClassNotSupportedByLoaderException. getClassBytecode returns raw bytes,
 * looking first relative to this class and then in the system loader, and throws
 * ClassNotFoundException when neither has the resource.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import lombok.experimental.UtilityClass;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

@UtilityClass
public final class ClassLoadUtils {

    private static Logger LOG = LogFactory.getLogger(ClassLoadUtils.class);

    /**
     * Unchecked, so createClassReader callers get it without a throws clause; the message names
     * the class and the loader as ClassLoaderPrinter renders it.
     */
    public static class ClassNotSupportedByLoaderException extends RuntimeException {

        public ClassNotSupportedByLoaderException(String className, ClassLoader classLoader) {
            super(String.format("class '%s' cannot be loaded by %s", className, ClassLoaderPrinter.toString(classLoader)));
        }
    }

    private static final String DOT_CLASS = ".class";


    /**
     * Returns a ClassReader for the parsed byte code instream of the given class name
     *
     * @param classLoader
     * @param className
     * @return a ClassReader for the parsed byte code instream of the given class name
     */
    public static ClassReader createClassReader(ClassLoader classLoader, String className) throws Exception {
        // Declared outside the try so the finally block can close a loader stream even after
        // ClassReader has consumed it.
        InputStream in = null;

        try {
            if (classLoader != null) {
                in = classLoader.getResourceAsStream(className + ".class");

                if (in != null) {
                    return new ClassReader(in);
                }
            }

            //try to read from default class loader
            try {
                // ASM's IOException is replaced by the unchecked exception that names the loader
                // that was tried first.
                return new ClassReader(className);
            } catch (IOException e) {
                throw new ClassNotSupportedByLoaderException(className, classLoader);
            }
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    public static byte[] getClassBytecode(String className) throws ClassNotFoundException {
        InputStream stream = null;
        byte[] clsBytecode = null;
        try {
            // Class.getResourceAsStream resolves a name without a leading slash relative to this
            // class's package.
            stream = ClassLoadUtils.class.getResourceAsStream(className + DOT_CLASS);
            clsBytecode = readByteCode(stream);

            if (clsBytecode != null) {
                return clsBytecode;
            }

            // The first stream was already closed inside readByteCode, so the finally block only
            // has the second one left to close.
            stream = ClassLoader.getSystemResourceAsStream(className + DOT_CLASS);
            clsBytecode = readByteCode(stream);

            if (clsBytecode == null) {
                LOG.error("Failed to read class '{}'", className);
                throw new ClassNotFoundException(className);
            }

            return clsBytecode;

        } finally {
            tryClose(stream);
        }
    }

    private static byte[] readByteCode(InputStream stream) {
        byte[] clsBytecode = null;
        DataInputStream in = null;

        if (stream != null) {
            try {
                // The array is sized from available(), and readFully fills exactly that many bytes
                // or throws.
                int size = stream.available();
                clsBytecode = new byte[size];
                in = new DataInputStream(stream);
                in.readFully(clsBytecode);
                in.close();
            } catch (Exception e) {
                // Return what was allocated so far
            } finally {
                tryClose(in);
            }
        }

        // Null only when no stream was given; when a stream existed the allocated array is
        // returned even if reading failed part way.
        return clsBytecode;
    }

    /**
     * Close failures are ignored so they cannot replace the result or an exception already being
     * thrown.
     */
    private static void tryClose(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
