/*
 * Provides helpers that fetch a class's bytes or an ASM ClassReader from class-path resources, and
 * that define classes from raw bytecode. Lookups first try one source, either the given loader or
 * this class's own resources, and then fall back to the system class loader. Each resource stream
 * is closed in a finally block before the method returns. Every defineClass call builds a fresh
 * TestClassLoader, so the same bytes can be defined again without clashing with an earlier
 * definition.
 */
package io.velradex.onpremise.agents.commons.instrument.classloader;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.ClassLoaderPrinter;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import lombok.experimental.UtilityClass;

@UtilityClass
public class ClassLoadUtils {

	private static Logger LOG = LogFactory.getLogger(ClassLoadUtils.class);
	
	private static final String DOT_CLASS = ".class";

	/**
	 * Unchecked, so createClassReader can report a missing class without adding a checked
	 * exception to its signature. The message names the class and the loader as printed by
	 * ClassLoaderPrinter.
	 */
	public static class ClassNotSupportedByLoaderException extends RuntimeException {
		public ClassNotSupportedByLoaderException(String className, ClassLoader classLoader) {
			super(String.format("class '%s' cannot be loaded by %s", className, ClassLoaderPrinter.toString(classLoader)));
		}
	}

	public static class TestClassLoader extends ClassLoader
	{
		public TestClassLoader() {
			// The no-argument ClassLoader constructor makes the system class loader the parent.
			super();
		}

		public TestClassLoader(ClassLoader parent) {
			super(parent);
		}

		public Class<?> defineClass(byte[] bytecode) {
			// Passing null as the name lets the JVM take the class name from the bytecode itself.
			return defineClass(null, bytecode, 0, bytecode.length);
		}
	}

	public static Class<?> defineClass(byte[] bytecode) throws IOException {
		return new TestClassLoader().defineClass(bytecode);
	}
	
	public static Class<?> defineClass(byte[] bytecode, ClassLoader parentLoader) throws IOException {
		return new TestClassLoader(parentLoader).defineClass(bytecode);
	}
	
	public static ClassReader createClassReader(ClassLoader classLoader, String className) throws Exception {
		InputStream in = null;
		try {
			// A null loader skips straight to the system-loader fallback.
			if(classLoader != null) {
				in = classLoader.getResourceAsStream(className + DOT_CLASS);
				if (in != null) {
					// ClassReader reads the whole stream here, so closing it in the finally block
					// afterwards is safe.
					return new ClassReader(in);
				}
			}
			/*
			 * Not available from the given class loader, fall back to the system class loader
			 */
			try {
				return new ClassReader(className);
			} catch (IOException e) {
				throw new ClassNotSupportedByLoaderException(className, classLoader);
			}
		}
		finally {
			if (in!= null) {
				in.close();
			}
		}
	}
	
	public static byte[] getClassBytecode(String className) throws ClassNotFoundException {
		InputStream stream = null;
		byte[] clsBytecode = null;
		try {
			// Class.getResourceAsStream resolves a name without a leading "/" relative to this
			// class's package, so callers must pass a leading-slash path such as "/a/b/C", which
			// looks up "/a/b/C.class".
			stream = ClassLoadUtils.class.getResourceAsStream(className + DOT_CLASS);
			clsBytecode = readByteCode(stream);
			
			if(clsBytecode != null) {
				return clsBytecode;
			}
			
			// The first stream has already been closed by readByteCode, because closing its
			// DataInputStream wrapper closes the wrapped stream; the finally block closes only
			// this second stream.
			stream = ClassLoader.getSystemResourceAsStream(className + DOT_CLASS);
			clsBytecode = readByteCode(stream);
			
			if(clsBytecode == null) {
				LOG.error("Failed to read class '{}'", className);
				throw new ClassNotFoundException(className);
			}
			return clsBytecode;
		}
		finally {
			tryClose(stream);
		}
	}
	
	/**
	 * Returns null only when the stream is null. The array is sized from available(). On any
	 * exception it returns whatever array was already allocated, which is null if available()
	 * itself failed.
	 */
	private static byte[] readByteCode(InputStream stream) {
		byte[] clsBytecode = null;
		DataInputStream in = null;
		if(stream != null) {
			try {
				int size = stream.available();
				clsBytecode = new byte[size];
				in = new DataInputStream(stream);
				in.readFully(clsBytecode);
				in.close();
			}
			catch(Exception e) {
				return clsBytecode;
			}
			finally {
				tryClose(in);
			}
		}
		return clsBytecode;
	}
	
	private static void tryClose(InputStream in) {
		if(in != null) {
			try {
				in.close();
			} catch (IOException e) {
				// Safely ignore
			}
		}
	}
}
