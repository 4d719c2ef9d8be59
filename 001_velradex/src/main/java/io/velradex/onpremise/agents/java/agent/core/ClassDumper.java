/*
 * Renders transformed class bytes as a textual ASM listing and writes it both to the logger at
 * info level and to standard output, with header lines at debug level. Failures are logged and not
 * rethrown.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.util.TraceClassVisitor;
import io.velradex.onpremise.agents.commons.logging.ILogger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ClassDumper {

	public static void dumpClass(String className, byte[] bytesAfterTransformation, ILogger log)
	{
		try {
			log.debug("***************************************************************************");
			log.debug("Post-transformation Byte-code for class " + className);
			log.debug("");

			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			ClassReader classReader = new ClassReader(bytesAfterTransformation);
			TraceClassVisitor traceVisitor = new TraceClassVisitor(printWriter);
			// EXPAND_FRAMES makes ASM expand stack map frames before visiting, so the listing
			// shows frames in full.
			classReader.accept(traceVisitor, ClassReader.EXPAND_FRAMES);

			printWriter.flush();
			log.info(stringWriter.toString());
			System.out.println(stringWriter.toString());
			System.out.println("Done dumpin'");
		}
		catch(Exception e)
		{
			// The error is logged only as its toString, without the stack trace.
			log.error("Class dump failed:");
			log.error(e.toString());
		}
		finally {
			// Printed on success and on failure alike.
			System.out.println("Finally dumped it all");
		}
	}
	
}
