/*
 * Weaves the nested Sample class with the agent in two ways and checks that the result still runs.
 * The first test passes the class bytes to WeavingTransformer, with includes matching only Sample.
 * It then loads the woven bytes in a fresh class loader, calls twice() two times, and reads the
 * hit count back from CodeCoverageManager. The second test drives CodeCoverageClassVisitor
 * directly with an empty ClassSignature. Both tests read the class file as a resource next to the
 * test class.
 */
package io.velradex.onpremise.agents.java.agent.core;

import io.velradex.dependencies.org.objectweb.asm.ClassReader;
import io.velradex.dependencies.org.objectweb.asm.ClassWriter;
import io.velradex.onpremise.agents.commons.ErrorsManager;
import io.velradex.onpremise.agents.commons.logging.LogFactory;
import io.velradex.onpremise.agents.commons.logging.NullLogger;
import io.velradex.onpremise.agents.commons.signatures.ClassSignature;
import io.velradex.onpremise.agents.java.agent.core.entities.ConfigurationData;
import io.velradex.onpremise.agents.java.agent.core.entities.FootprintData;
import io.velradex.onpremise.agents.java.agent.core.visitors.CodeCoverageClassVisitor;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The agent's weaving of a small class: the included class gets coverage probes, and running it
 * leaves footprints with the manager; a class outside 'includes' is left as it is.
 */
public class WeavingTest {

    public static class Sample {
        public int twice(int value) {
            return value * 2;
        }
    }

    @Test
    public void includedClassReportsItsMethodHits() throws Exception {
        ConfigurationData configuration = new ConfigurationData();
        // The trailing '*' matches Sample and any name that starts with it; the nested name is
        // written in the JVM's '$' form.
        configuration.setIncludes("io.velradex.onpremise.agents.java.agent.core.WeavingTest$Sample*");
        CodeCoverageManager manager = new CodeCoverageManager(NullLogger.INSTANCE, false);
        WeavingTransformer transformer = new WeavingTransformer(configuration, LogFactory.INSTANCE, manager, ErrorsManager.getInstance());
        // transform takes the slash-separated internal name, the form in which the JVM passes
        // class names.
        String internalName = Sample.class.getName().replace('.', '/');
        byte[] original = read(Sample.class.getResourceAsStream("WeavingTest$Sample.class"));

        // For a name outside includes the transformer returns null, which leaves the class
        // unchanged.
        assertNull(transformer.transform(getClass().getClassLoader(), "com/acme/Other", null, null, original));
        byte[] woven = transformer.transform(getClass().getClassLoader(), internalName, null, null, original);

        // A new child loader defines the woven bytes under Sample's name, so they run apart from
        // the Sample already loaded by the test's own loader.
        Class<?> wovenClass = new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass(Sample.class.getName(), woven, 0, woven.length);
            }
        }.define();
        Object sample = wovenClass.getConstructor().newInstance();
        // An input of 3 still gives 6, so weaving kept the method's result; together with the call
        // below, twice runs two times.
        assertEquals(6, wovenClass.getMethod("twice", int.class).invoke(sample, 3));
        wovenClass.getMethod("twice", int.class).invoke(sample, 4);

        // Reading the footprints also clears them from the manager.
        List<FootprintData> footprints = manager.getFootprintsAndClear().getFootprintDataList();
        FootprintData twice = null;
        for (FootprintData footprint : footprints) {
            if (footprint.getName().endsWith(".twice")) {
                twice = footprint;
            }
        }
        // Two calls, with 3 and then 4, count as two hits.
        assertEquals(2, twice.getHits());
        // The id is the class name, then the method name, then its JVM descriptor: '(I)I' takes
        // one int and returns an int.
        assertEquals(Sample.class.getName() + ".twice(I)I", twice.getUniqueId());
    }

    @Test
    public void aMethodMissingFromTheClassSignatureKeepsItsCode() throws Exception {
        ClassReader reader = new ClassReader(read(Sample.class.getResourceAsStream("WeavingTest$Sample.class")));
        // Passing the reader lets the writer copy unchanged parts as they are; flag 0 asks ASM to
        // compute neither frames nor stack sizes.
        ClassWriter writer = new ClassWriter(reader, 0);
        // An empty ClassSignature lists no methods, so twice is missing from it; EXPAND_FRAMES
        // hands the visitor uncompressed frames.
        reader.accept(new CodeCoverageClassVisitor(writer, new ClassSignature(), new CodeCoverageManager(NullLogger.INSTANCE, false), false), ClassReader.EXPAND_FRAMES);
        byte[] woven = writer.toByteArray();

        Class<?> wovenClass = new ClassLoader(getClass().getClassLoader()) {
            Class<?> define() {
                return defineClass(Sample.class.getName(), woven, 0, woven.length);
            }
        }.define();
        assertEquals(6, wovenClass.getMethod("twice", int.class).invoke(wovenClass.getConstructor().newInstance(), 3));
    }

    private static byte[] read(InputStream stream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream; until then, each chunk of up to 4096 bytes is
        // copied as it arrives.
        for (int n; (n = stream.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
