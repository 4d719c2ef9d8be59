/*
 * Turns a class's transformed bytecode into a readable ASM text listing and writes it to the log
 * at info level, framed by a banner line. Any failure while reading or printing is logged and
 * swallowed, so the caller is never interrupted by the dump.
 */
package io.velradex.onpremise.agents.testlistener.utils;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.util.TraceClassVisitor;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ClassDumper {
    private static Logger LOG = LogFactory.getLogger(ClassDumper.class);

    public static void dumpClass(String className, byte[] bytesAfterTransformation) {
        try {
            LOG.info("***************************************************************************");
            LOG.info("Post-transformation byte-code for class '{}'", className);
            LOG.info("");

            StringWriter sw = new StringWriter();
            PrintWriter printWriter = new PrintWriter(sw);
            ClassReader reader = new ClassReader(bytesAfterTransformation);
            TraceClassVisitor visitor = new TraceClassVisitor(printWriter);
            // SKIP_FRAMES leaves stack map frames out of the listing, which keeps the output
            // shorter.
            reader.accept(visitor, ClassReader.SKIP_FRAMES);
            // The flush makes sure everything the visitor printed has reached the StringWriter
            // before its text is read.
            printWriter.flush();

            LOG.info(sw.toString());
        } catch (Exception e) {
            LOG.error("Class dump failed:");
            LOG.error(e.toString());
        }
    }
}
