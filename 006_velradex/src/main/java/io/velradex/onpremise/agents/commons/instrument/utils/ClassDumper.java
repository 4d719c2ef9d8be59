/*
 * Logs a readable disassembly of a class's bytecode. ASM's ClassReader parses the bytes and passes
 * them to a TraceClassVisitor, which writes text into an in-memory StringWriter. That text is then
 * logged in a single info call, and any failure while parsing is logged as an error and swallowed.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.util.TraceClassVisitor;
import io.velradex.dependencies.org.slf4j.Logger;

public class ClassDumper
{
    private static Logger LOG = LogFactory.getLogger(ClassDumper.class);

    public static void dumpClass(String className,byte[] bytesAfterTransformation){
        try {
            LOG.info("***************************************************************************");
            LOG.info("Byte-code of class '{}'",className);
            LOG.info("");
            StringWriter sw = new StringWriter();
            PrintWriter printWriter = new PrintWriter(sw);
            ClassReader reader    = new ClassReader(bytesAfterTransformation);
            TraceClassVisitor visitor = new TraceClassVisitor(printWriter);
            // EXPAND_FRAMES makes ASM hand the visitor uncompressed stack map frames, so the trace
            // lists each frame in full form.
            reader.accept(visitor, ClassReader.EXPAND_FRAMES);
            printWriter.flush();
            LOG.info(sw.toString());
        }catch(Exception e){
            LOG.error("Class dump failed:");
            LOG.error(e.toString());
        }
    }

}
